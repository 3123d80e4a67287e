package unnamed;

// a colour with its alpha, as painters and widgets use it
public class Region {
  public int red;
  public int green;
  public int blue;
  public int alpha;

  public Region(int red, int green, int blue) {
    this(red, green, blue, 255);
  }

  public Region(int red, int green, int blue, int alpha) {
    this.red   = red;
    this.green = green;
    this.blue  = blue;
    this.alpha = alpha;
  }

  public int toArgb() {
    // Channels are not masked, so each must be within 0 to 255; alpha above 127 gives a negative
    // int.
    return alpha << 24 | red << 16 | green << 8 | blue;
  }
}
