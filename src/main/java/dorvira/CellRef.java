/*
 * Extends ItemRef with a row and a column index, both set by the constructor and read back through
 * getters.
 */
package dorvira;

public class CellRef extends ItemRef {
  private int row = -1;
  private int column = -1;

  public CellRef(Item item, int row, int column) {
    super(item);
    this.row = row;
    this.column = column;
  }
  
  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }
}
