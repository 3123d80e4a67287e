package unnamed;

// one atom on the board: its cell, where it is drawn and the state of its animations
public class Atom {
  /**
   * x and y are the drawing position of the cell, from the board's columnX and rowY of column and
   * row.
   */
  public int x, y, column, row, colorIndex, fade, frame, frameTimer, mode, originX, originY;
  public boolean held, highlighted, dirty, pending;
  public double radius, distance, angle, speed;
}
