/*
 * Static tutorial page. The first paint renders the background art, the instruction text and the
 * faded icons once into a PixelBuffer sized to the widget. Every paint after that copies the
 * buffer and draws the animated lightning and a bobbing frame sprite on top with blendMode 1. tick
 * drives both animations from the inherited tickCount.
 */
package unnamed;

import atom.AtomzApplet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public class TutorialPanel extends Widget {
  public int bobOffset;
  public int bobDirection = 1;
  public int spriteIndex;
  public BitmapFont font;
  public PixelBuffer background;
  public AtomzApplet applet;
  
  public TutorialPanel(AtomzApplet applet) {
    super(applet.root);
    this.applet = applet;
    this.font   = this.applet.createFont(Font.SANS_SERIF, Font.BOLD, 11);
  }
  
  /**
   * Empty override: nothing runs when the panel is detached.
   */
  public void detach(WidgetManager manager) {
  }
  
  public void tick() {
    tickCount++;
    
    if (tickCount % 6 == 0) {
      bobOffset += bobDirection;
      // bobOffset bounces within 0 to 5 and lingers one extra step at each end: 4, 5, 5, 4, …, 1,
      // 0, 0, 1.
      if (bobOffset < 0 || bobOffset >= 6) {
        bobDirection = -bobDirection;
        bobOffset += bobDirection;
      }
      invalidate();
    }
    
    if (tickCount % 4 == 0) {
      // The lightning frame changes without an invalidate, so each new frame appears on the next
      // repaint.
      spriteIndex = (spriteIndex + 1) % 6;
    }
  }
  
  public void paint(Painter g) {
    // The cache is built only once, so later changes to size or assets are not picked up.
    if (background == null) {
      background = new PixelBuffer();
      background.setSize(width, height);
      Painter temp = new Painter(background);
      temp.drawImage(applet.assets.images[0], 0, 0);
      temp.drawImage(applet.assets.images[31], 57, 0);
      temp.drawImage(applet.assets.images[14], 9, 27);
      
      Rectangle bounds = new Rectangle(32, 193, width - 32 - 32, 64);
      temp.font = font;
      temp.setTint(new Color(7, 154, 7));
      drawWrappedText(temp, bounds, "Complete 2 or more molecules in a row to score big combo bonuses!",  11, -1);
      temp.drawImage(applet.assets.fadedIcons[0][0], 20, 36);
      temp.drawImage(applet.assets.fadedIcons[0][0], 52, 36);
      temp.drawImage(applet.assets.fadedIcons[0][0], 52, 68);
      // Blend mode 1 applies only to the halo and is then reset, so the icon drawn over it renders
      // normally.
      temp.blendMode = 1;
      temp.drawImage(applet.assets.haloSprites[0], 17, 116);
      temp.blendMode = 0;
      temp.drawImage(applet.assets.fadedIcons[0][0], 24, 123);
      temp.drawImage(applet.assets.fadedIcons[0][0], 119, 36);
      temp.drawImage(applet.assets.fadedIcons[0][0], 119, 68);
      temp.drawImage(applet.assets.fadedIcons[0][0], 151, 36);
      temp.drawImage(applet.assets.fadedIcons[0][0], 151, 68);
    }
    
    g.drawImage(background, 0, 0);
    g.blendMode = 1;
    g.drawImage(applet.assets.lightningSprites[0][0][spriteIndex], 146, 50);
    g.drawImage(applet.assets.lightningSprites[0][0][spriteIndex], 146, 82);
    g.drawImage(applet.assets.lightningSprites[1][0][spriteIndex], 133, 62);
    g.drawImage(applet.assets.lightningSprites[1][0][spriteIndex], 165, 62);
    g.drawImage(applet.assets.frameSprites[0][bobOffset], 236, 66);
    g.blendMode = 0;
  }
}
