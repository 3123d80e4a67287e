/*
 * Image filter that scales each channel by its own factor, in 256ths, then caps it at 255, leaving
 * alpha unchanged.
 */
package unnamed;

import java.awt.image.RGBImageFilter;

public class TintFilter extends RGBImageFilter {
  public int redScale;
  public int greenScale;
  public int blueScale;
  
  public TintFilter(int redScale, int greenScale, int blueScale) {
    this.redScale   = redScale;
    this.greenScale = greenScale;
    this.blueScale  = blueScale;
    this.canFilterIndexColorModel = true;
  }
  
  public int filterRGB(int x, int y, int rgb) {
    int r = (rgb >> 16) & 0xFF;
    int g = (rgb >>  8) & 0xFF;
    int b = (rgb & 0xFF);
    
    // The multiplication binds before the shift: red 200 with redScale 384 gives 76800 >> 8 = 300,
    // capped to 255, while a scale of 256 leaves a channel as it is.
    r = r * redScale   >> 8;
    g = g * greenScale >> 8;
    b = b * blueScale  >> 8;
    
    if (r > 255) r = 255;
    if (g > 255) g = 255;
    if (b > 255) b = 255;
    
    return (rgb & 0xFF000000) | (r << 16) | (g << 8) | b;
  }
}
