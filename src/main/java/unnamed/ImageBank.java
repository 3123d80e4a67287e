/*
 * Loads the named images and then sounds in run, on whatever thread runs the bank, and then hands
 * over to loadSprites, whose default at once marks the bank loaded. Two flags mark the stages:
 * ready once the raw files are in, and loaded once finishLoading is called. Each is set under the
 * bank's lock with notifyAll. loadProgress and loadProgressMax feed a progress bar. The pixel
 * helpers copy or combine ARGB int arrays of w by h, indexed row * w + column, and return new
 * arrays without changing their inputs.
 */
package unnamed;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.awt.image.RGBImageFilter;
import java.net.URL;

/**
 * Loads a game's images and sounds from the applet's code base, then lets the subclass build its
 * sprites from them in loadSprites. The pixel helpers work on ARGB ints, row by row, and return
 * new arrays.
 */
public abstract class ImageBank implements Runnable {
  public GameApplet gameApplet;
  public PixelBuffer[] images;
  public AudioClip[] sounds;
  public int soundCount;
  public String resourceBase = "";
  public boolean loaded;
  public boolean ready;
  /**
   * Counts the files read so far; run sets it back to 0 before loadSprites starts.
   */
  public int loadProgress;
  public int loadProgressMax;

  public ImageBank(GameApplet gameApplet) {
    this.gameApplet = gameApplet;
  }

  public abstract String[] getImageNames();

  public abstract String[] getSoundNames();

  public void run() {
    String[] imageNames = getImageNames();
    String[] soundNames = getSoundNames();
    // Set before any file is read, so a bar that divides by it sees the full count from the first
    // step.
    loadProgressMax = imageNames.length + soundNames.length;
    images = new PixelBuffer[imageNames.length];
    for (int i = 0; i < imageNames.length; i++) {
      images[i] = loadImage("images/" + imageNames[i]);
      loadProgress++;
    }
    sounds = new AudioClip[soundNames.length];
    for (int i = 0; i < soundNames.length; i++) {
      try {
        // A sound that fails to load leaves a null slot, but soundCount and loadProgress still
        // rise, so the slots stay aligned with soundNames.
        sounds[i] = gameApplet.getAudioClip(new URL(gameApplet.getCodeBase(), resourceBase + "sounds/" + soundNames[i]));
      } catch (Exception e) {
        e.printStackTrace();
      }
      soundCount++;
      loadProgress++;
    }
    // Wakes any thread waiting on the bank for ready; the sprites are not built yet at this point.
    synchronized (this) {
      ready = true;
      notifyAll();
    }
    loadProgress = 0;
    loadSprites();
  }

  /**
   * A subclass that overrides this must end by calling finishLoading, or loaded stays false and a
   * loading screen never reports itself finished.
   */
  public void loadSprites() {
    finishLoading();
  }

  public synchronized void finishLoading() {
    loaded = true;
    notifyAll();
  }

  // the image at resourceBase + path, read before this returns; finished is set when it failed
  public PixelBuffer loadImage(String path) {
    PixelBuffer buffer = new PixelBuffer();
    try {
      Image image = gameApplet.getImage(new URL(gameApplet.getCodeBase(), resourceBase + path));
      buffer.setSource(this, image, null);
      // Width and height of -1 grab the whole image, and true asks for default ARGB ints;
      // grabPixels blocks until the image is read.
      PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
      if (grabber.grabPixels()) {
        buffer.width  = grabber.getWidth();
        buffer.height = grabber.getHeight();
        buffer.pixels = (int[]) grabber.getPixels();
        buffer.invalidate();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    buffer.finished = !buffer.hasPixels();
    return buffer;
  }

  public void unloadImages() {
    // While images is still null the loop runs zero times; only the AWT images are flushed and
    // dropped, and the pixel arrays stay.
    for (int i = 0; images != null && i < images.length; i++) {
      if (images[i] != null && images[i].image != null) {
        images[i].image.flush();
        images[i].image = null;
      }
    }
  }

  public void dispose() {
    unloadImages();
    images = null;
    sounds = null;
    soundCount = 0;
  }

  public int[] getPixels(PixelBuffer source) {
    return cropPixels(source, 0, 0, source.getWidth(), source.getHeight());
  }

  // pixels outside the source stay 0, fully transparent
  public int[] cropPixels(PixelBuffer source, int x, int y, int w, int h) {
    // Example: x = -2 and w = 4 on a source 3 wide copy source columns 0 and 1 into result columns
    // 2 and 3, and result columns 0 and 1 stay 0. w * h sizes the array, so w and h must not be
    // negative.
    int sourceWidth = source.getWidth();
    int sourceHeight = source.getHeight();
    int[] result = new int[w * h];
    for (int row = 0; row < h; row++) {
      for (int col = 0; col < w; col++) {
        if (x + col >= 0 && x + col < sourceWidth && y + row >= 0 && y + row < sourceHeight) {
          result[row * w + col] = source.pixels[(y + row) * sourceWidth + x + col];
        }
      }
    }
    return result;
  }

  public PixelBuffer cropImage(PixelBuffer source, int x, int y, int w, int h, RGBImageFilter filter) {
    int[] pixels = cropPixels(source, x, y, w, h);
    if (filter != null) {
      pixels = tint(pixels, w, h, filter);
    }
    return new PixelBuffer(pixels, w, h);
  }

  public int[] tint(int[] pixels, int w, int h, RGBImageFilter filter) {
    int[] result = new int[w * h];
    for (int i = 0; i < w * h; i++) {
      // Each pixel reaches the filter with its own coordinates: with w = 4, i = 9 passes x = 1 and
      // y = 2.
      result[i] = filter.filterRGB(i % w, i / w, pixels[i]);
    }
    return result;
  }

  public PixelBuffer tintImage(PixelBuffer source, RGBImageFilter filter) {
    // A full-size crop through the filter, so the result is a new buffer and the source is left as
    // it is.
    return cropImage(source, 0, 0, source.getWidth(), source.getHeight(), filter);
  }

  public PixelBuffer applyBrightness(PixelBuffer source, BrightnessFilter filter) {
    return tintImage(source, filter);
  }

  // each channel, alpha too, is a weighted mix: f of b and the rest of a
  public int[] blend(int[] a, int[] b, int w, int h, double f) {
    int[] result = new int[w * h];
    for (int i = 0; i < w * h; i++) {
      // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha; the cast truncates, so f = 0.25 on
      // 200 and 40 gives 150 + 10 = 160.
      for (int shift = 0; shift < 32; shift += 8) {
        result[i] |= (int) ((a[i] >>> shift & 0xFF) * (1 - f) + (b[i] >>> shift & 0xFF) * f) << shift;
      }
    }
    return result;
  }

  public int[] fade(int[] pixels, int w, int h, double f) {
    int[] result = new int[w * h];
    for (int i = 0; i < w * h; i++) {
      // Only alpha is scaled and truncated: f = 0.5 turns 255 into 127, and the colour bits pass
      // unchanged.
      result[i] = (int) ((pixels[i] >>> 24) * f) << 24 | pixels[i] & 0xFFFFFF;
    }
    return result;
  }

  // the image's brightness becomes the alpha of a white pixel
  public int[] extractMask(PixelBuffer source) {
    int[] pixels = getPixels(source);
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      // Example: red 90, green 120 and blue 150 average to 120, and at alpha 255 the mask alpha is
      // 120 * 255 / 255 = 120.
      int gray = ((p >> 16 & 0xFF) + (p >> 8 & 0xFF) + (p & 0xFF)) / 3;
      pixels[i] = gray * (p >>> 24) / 255 << 24 | 0xFFFFFF;
    }
    return pixels;
  }

  public int[] applyMask(int[] pixels, int[] mask, int w, int h) {
    int[] result = new int[w * h];
    for (int i = 0; i < w * h; i++) {
      // The two alphas multiply on the 0..255 scale, so 200 under a mask alpha of 128 becomes 100;
      // the mask's colour bits are ignored.
      result[i] = (pixels[i] >>> 24) * (mask[i] >>> 24) / 255 << 24 | pixels[i] & 0xFFFFFF;
    }
    return result;
  }

  // top drawn over base by its alpha
  public int[] overlay(int[] base, int[] top, int w, int h) {
    int[] result = new int[w * h];
    for (int i = 0; i < w * h; i++) {
      int topAlpha = top[i] >>> 24;
      // The base shows through only where top is not opaque: top alpha 128 over an opaque base
      // gives baseWeight 255 * 127 / 255 = 127 and outAlpha 255.
      int baseWeight = (base[i] >>> 24) * (255 - topAlpha) / 255;
      int outAlpha = topAlpha + baseWeight;
      if (outAlpha == 0) {
        // Both inputs are fully transparent here; the pixel stays 0, which also keeps the division
        // below from seeing outAlpha 0.
        continue;
      }
      result[i] = outAlpha << 24;
      for (int shift = 0; shift < 24; shift += 8) {
        // Each channel is the alpha-weighted mean, so in that example a channel is (top * 128 +
        // base * 127) / 255.
        result[i] |= ((top[i] >> shift & 0xFF) * topAlpha + (base[i] >> shift & 0xFF) * baseWeight) / outAlpha << shift;
      }
    }
    return result;
  }

  public int[] overlayMasked(int[] base, int[] top, int[] mask, int w, int h) {
    return overlay(base, applyMask(top, mask, w, h), w, h);
  }

  // a quarter turn clockwise: w by h becomes h by w
  public int[] rotate(int[] pixels, int w, int h) {
    int[] result = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // Pixel (x, y) lands in row x, column h - 1 - y of an image h wide: with w = 3 and h = 2
        // the top-left pixel becomes the top-right one.
        result[x * h + h - 1 - y] = pixels[y * w + x];
      }
    }
    return result;
  }
}
