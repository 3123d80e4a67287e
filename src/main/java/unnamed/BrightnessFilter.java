/*
 * Image filter that scales each pixel's red, green and blue by scale, truncating toward zero and
 * capping at 255 while keeping alpha: with scale 1.5, 100 becomes 150 and 200 becomes 255.
 */
package unnamed;

import java.awt.image.RGBImageFilter;

public class BrightnessFilter extends RGBImageFilter {
  public double scale;
  
  public BrightnessFilter(double scale) {
    this.scale = scale;
    this.canFilterIndexColorModel = true;
  }
  
  public int filterRGB(int x, int y, int rgb) {
    int r = (rgb >> 16) & 0xFF;
    int g = (rgb >>  8) & 0xFF;
    int b = (rgb & 0xFF);
    
    r *= scale;
    g *= scale;
    b *= scale;
    
    if (r > 255) r = 255;
    if (g > 255) g = 255;
    if (b > 255) b = 255;
    
    return (rgb & 0xFF000000) | (r << 16) | (g << 8) | b;
  }
}
