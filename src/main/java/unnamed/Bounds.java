package unnamed;

// position and size of a rectangular area
public class Bounds {
  /**
   * Top-left corner. Nothing here checks that width and height are not negative.
   */
  public int x;
  public int y;
  public int width;
  public int height;
}
