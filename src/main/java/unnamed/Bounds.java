package unnamed;

// a step of the path arrow: its offset on the board, its piece (3 straight, 4 corner, 5 head) and
// its quarter turns
public class Bounds {
  public int x;
  public int y;
  public int piece;
  public int rotation;
}
