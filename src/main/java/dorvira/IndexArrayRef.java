/*
 * Extends ItemRef with an index array that is cloned on both storing and reading.
 */
package dorvira;

public class IndexArrayRef extends ItemRef {
  private final int[] indices;
  
  public IndexArrayRef(Item item, int[] indices) {
    super(item);
    this.indices = indices.clone();
  }
  
  public int[] getIndices() {
    return indices.clone();
  } 
}
