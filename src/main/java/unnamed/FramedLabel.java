/*
 * Push-button widget that reports to a ScreenListener under its buttonId. It calls onButtonPressed
 * on press, onButtonHeld on each tick while pressed over the button, and onButtonClicked when
 * released while still hovered, and sends none of these while disabled. When neither upImage nor
 * pressedImage is set it paints a bevelled grey box with centred text. Otherwise it picks one
 * image by state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

public class FramedLabel extends Widget {
  public int buttonId;
  public boolean inverted;
  public String  label = "";
  public BitmapFont font;
  public PixelBuffer pressedImage;
  public PixelBuffer hoverImage;
  public PixelBuffer disabledImage;
  public PixelBuffer upImage;
  public ScreenListener handler;
  
  public FramedLabel(WidgetManager manager, int buttonId, ScreenListener handler) {
    super(manager);
    
    this.buttonId = buttonId;
    this.handler  = handler;
    this.font     = manager.host.createFont(Font.SANS_SERIF, Font.PLAIN, 12);
  }
  
  public void setDisabled(boolean disabled) {
    super.setDisabled(disabled);
    if (disabledImage != null) {
      invalidate();
    }
  }
  
  public void onEnter() {
    super.onEnter();
    // Calls updateZOrder only when the look can change on hover: while pressed, since the sunken
    // state depends on hovered, or when a hover image exists.
    if (pressed || hoverImage != null) {
      updateZOrder();
    }
  }
  
  public void onExit() {
    super.onExit();
    if (pressed || hoverImage != null) {
      updateZOrder();
    }
  }
  
  public void tick() {
    // Fires every tick for as long as the pointer is held down over the enabled button, so held
    // callbacks repeat at the tick rate.
    if (pressed && hovered && !disabled) {
      handler.onButtonHeld(buttonId);
    }
  }
  
  public void onPress(int buttonX, int buttonY, int buttonPressed) {
    super.onPress(buttonX, buttonY, buttonPressed);
    if (!disabled) {
      handler.onButtonPressed(buttonId);
    }
    updateZOrder();
  }
  
  public void clearPress(int buttonX, int buttonY) {
    super.clearPress(buttonX, buttonY);
    // A release away from the button, or while disabled, ends the press without a click.
    if (hovered && !disabled) {
      handler.onButtonClicked(buttonId);
    }
    updateZOrder();
  }
  
  public void paint(Painter g) {
    // The XOR lets an inverted button draw sunken at rest and raised while actively pressed.
    boolean highlighted = inverted ^ (pressed && hovered && !disabled);
    if (upImage == null && pressedImage == null) {
      g.setTint(new Color(212, 212, 212));
      g.fillRect(0, 0, width, height);
      
      g.font = font;
      
      // Centres the label, with y as the baseline: for height 24, lineHeight 14 and ascent 11, y
      // is 5 + 11 = 16.
      int x = (width - g.font.measureWidth(label)) / 2;
      int y = (height - g.font.lineHeight) / 2 + g.font.ascent;
      
      // draw border
      if (highlighted) {
        g.setTint(Color.black);
        g.fillRect(0, 0, width - 1, 1);
        g.fillRect(0, 0, 1, height - 1);
        
        g.setTint(new Color(255, 255, 255));
        g.fillRect(0, height - 1, width, 1);
        g.fillRect(width - 1, 0, 1, height);
        
        g.setTint(new Color(132, 132, 132));
        g.fillRect(1, 1, width - 3, 1);
        g.fillRect(1, 1, 1, height - 3);
        
        // draw text
        if (label != null) {
          g.setTint(Color.black);
          g.drawString(label, x + 1, y + 1);
        }
      } else {
        // The raised bevel is the mirror image: white top and left, black bottom and right, and a
        // grey inner bottom-right line.
        g.setTint(new Color(255, 255, 255));
        g.fillRect(0, 0, width - 1, 1);
        g.fillRect(0, 0, 1, height - 1);
        
        g.setTint(Color.black);
        g.fillRect(0, height - 1, width, 1);
        g.fillRect(width - 1, 0, 1, height);
        
        g.setTint(new Color(132, 132, 132));
        g.fillRect(1, height - 2, width - 2, 1);
        g.fillRect(width - 2, 1, 1, height - 2);
        
        // draw text
        if (label != null) {
          g.setTint(Color.black);
          g.drawString(label, x, y);
        }
      }
    } else {
      if (highlighted) {
        // Without a pressed image, the highlighted image is offset by one pixel to suggest the
        // press.
        if (pressedImage != null) {
          g.drawImage(pressedImage, 0, 0);
        } else if (hoverImage != null) {
          g.drawImage(hoverImage, 1, 1);
        } else {
          g.drawImage(upImage, 1, 1);
        }
      } else {
        // Disabled buttons still paint and show the disabled image when one is set.
        if (disabled && disabledImage != null) {
          g.drawImage(disabledImage, 0, 0);
        } else if ((hovered || pressed) && hoverImage != null) {
          g.drawImage(hoverImage, 0, 0);
        } else if (upImage != null) {
          g.drawImage(upImage, 0, 0);
        }
      }
    }
  }
}
