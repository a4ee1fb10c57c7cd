package dorvira;

/**
 * Base of the template and palette writers.
 */
public class TemplateWriteBase {

    protected static String escapeXml(String s) {
        return XmlEscaper.escape(s);
    }
}
