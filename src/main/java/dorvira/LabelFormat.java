package dorvira;

/**
 * What a curve label made from a column shows.
 */
public enum LabelFormat {
    TABLE_NAME_AND_COLUMN_NAME,
    TABLE_NAME
}
