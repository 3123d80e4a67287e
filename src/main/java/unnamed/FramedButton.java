/*
 * Flat, palette-coloured button that fills its area with a colour chosen by state, centres wrapped
 * text vertically and draws borderWidth nested one-pixel frames. Palette slots are 0 border, 1
 * idle fill, 2 pressed or hovered, 3 pressed and hovered, and 4 text, with optional 5 and 6 as
 * text colours for the two active states.
 */
package unnamed;

import java.awt.Font;
import java.awt.Rectangle;

public class FramedButton extends FramedLabel {
  public static final int[][] COLORS = new int[][] {
    new int[] { 192, 192, 192 },
    new int[] { 0, 0, 0 },
    new int[] { 64, 64, 64 },
    new int[] { 128, 128, 128 },
    new int[] { 255, 255, 255 },
   };
  
  public boolean hideBackground;
  public int borderWidth = 2;
  public int highlightIndex = -1;
  
  public FramedButton(WidgetManager manager, int buttonId, ScreenListener handler) {
    super(manager, buttonId, handler);
    
    setPalette(COLORS);
    this.font = manager.host.createFont(Font.SANS_SERIF, Font.BOLD, 14);
  }
  
  /**
   * Calls updateZOrder on every hover change, unlike the parent, which does so only when pressed
   * or holding a hover image, because the fill colour here follows hover.
   */
  public void onEnter() {
    super.onEnter();
    updateZOrder();
  }
  
  public void onExit() {
    super.onExit();
    updateZOrder();
  }
  
  public void paint(Painter g) {
    g.font = font;
    
    // draw background
    if (!hideBackground) {
      if (pressed && hovered) {
        g.tint = palette[3];
      } else if (pressed || hovered) {
        g.tint = palette[2];
      } else {
        g.tint = palette[1];
      }
    
      g.fillRect(0, 0, width, height);
    }
    
    // pick the text colour
    if (pressed && hovered && palette.length > 6) {
      g.tint = palette[6];
    } else if ((pressed || hovered) && palette.length > 5) {
      g.tint = palette[5];
    } else {
      g.tint = palette[4];
    }
    
    if (label != null) {
      Rectangle bounds = new Rectangle(0, 0, width, height);
      // The local height shadows the field. The first call gives the wrapped text height, which
      // centres the text: a widget 40 high with 16 pixels of text starts at 12.
      int height = drawWrappedText(g, bounds, label, highlightIndex);
      bounds.y      = (this.height - height) / 2;
      bounds.height = height;
      drawWrappedText(g, bounds, label, highlightIndex, 0);
    }
    
    g.tint = palette[0];
    for (int i = 0; i < borderWidth; i++) {
      g.drawFrame(i, i, width - i * 2 - 1, height - i * 2 - 1);
    }
  }
}
