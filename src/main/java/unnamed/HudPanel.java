/*
 * Side-panel widget that animates three random flash strips, a timed sprite sequence, a combo
 * banner and a score counter that climbs toward the board's score. tick advances every timer and
 * invalidates when something visible changes. paint reads the same fields and shows one frame of
 * each strip image by clipping to a single frame and shifting the image up.
 */
package unnamed;

import atom.AtomzApplet;

import java.awt.Font;

public class HudPanel extends Widget {
  public int displayedScore;
  public int tick;
  /**
   * These three arrays are parallel, one slot per flash strip: ticks left, current frame (-1 hides
   * the strip) and the number of frames in the strip.
   */
  public int[] flashTimers;
  public int[] flashFrames;
  public int[] flashFrameCounts;
  public AtomzApplet applet;
  public BitmapFont font;
  
  public int activeSequence = -1;
  public int stepTimer;
  public int sequenceIndex;
  public int currentSprite;
  public int animFrame;
  public int comboIndex = -1;
  public int comboTimer;
  
  public void tick() {
    tick++;
    
    for (int i = 0; i < 3; i++) {
      // Each strip has a 0.1% chance per tick to start and then runs for 80 ticks; a trigger
      // during a running flash restarts it at frame 0.
      if (Math.random() <= 0.001) {
        flashTimers[i] = 80;
        flashFrames[i] = 0;
      }
      
      if (flashTimers[i] > 0) {
        flashTimers[i]--;
        if (flashTimers[i] > 0) {
          if (tick % 4 == 0) {
            flashFrames[i] = (flashFrames[i] + 1) % flashFrameCounts[i];
            invalidate();
          }
        } else {
          flashFrames[i] = -1;
          invalidate();
        }
      }
    }
    
    if (comboIndex != -1) {
      if (--comboTimer <= 0) {
        comboIndex = -1;
        invalidate();
      }
    }
    
    if (activeSequence != -1) {
      stepTimer++;
      // Each sequence row holds sprite and duration pairs. With pairs 2,10,3,5, sprite 2 shows for
      // 10 ticks and sprite 3 for 5, then the sequence ends and currentSprite returns to 0.
      if (stepTimer >= GameAssets.frameCounts[activeSequence][sequenceIndex * 2 + 1]) {
        sequenceIndex++;
        if (sequenceIndex * 2 < GameAssets.frameCounts[activeSequence].length) {
          stepTimer = 0;
          currentSprite = GameAssets.frameCounts[activeSequence][sequenceIndex * 2];
        } else {
          activeSequence = -1;
          currentSprite = 0;
        }
        
        invalidate();
      }
    }
    
    if (tick % 16 == 0) {
      animFrame = (animFrame + 1) % 52;
      invalidate();
    }
    
    int targetScore = 0;
    if (applet.gameBoard != null) {
      targetScore = applet.gameBoard.score;
    }
    
    // The shown score climbs by 8 per tick and is clamped to the target, so 100 heading for 110
    // goes to 108 and then 110. A lower target, including 0 when there is no board, snaps down at
    // once.
    if (displayedScore != targetScore) {
      invalidate();
      if (displayedScore < targetScore) {
        displayedScore += 8;
      }
      
      if (displayedScore > targetScore) {
        displayedScore = targetScore;
      }
    }
  }
  
  public void paint(Painter g) {
    g.drawImage(applet.assets.images[1], 0, 0);
    
    if (flashFrames[0] != -1) {
      Painter subG = new Painter(g);
      subG.setClip(6, 183, 42, 13);
      // Frame n of the strip sits n*13 rows down, so shifting the image up by that amount under a
      // one-frame clip shows only that frame.
      subG.drawImage(applet.assets.images[27], 6, 183 -(flashFrames[0] * 13));
    }
    
    if (flashFrames[1] != -1) {
      Painter subG = new Painter(g);
      subG.setClip(21, 71, 77, 5);
      subG.drawImage(applet.assets.images[28], 21, 71 -(flashFrames[1] * 5));
    }
    
    if (flashFrames[2] != -1) {
      Painter subG = new Painter(g);
      subG.setClip(114, 109, 9, 41);
      subG.drawImage(applet.assets.images[29], 114, 109 -(flashFrames[2] * 41));
    }
    
    if (currentSprite < 5) {
      g.drawImage(applet.assets.images[19], 14, 196);
      Painter subG = new Painter(g);
      subG.setClip(41, 254, 29, 24);
      subG.drawImage(applet.assets.images[20], 41 - (currentSprite * 29), 254);
    } else {
      g.drawImage(applet.assets.images[18], 14, 196);
    }
    
    if (comboIndex > -1) {
      Painter subG = new Painter(g);
      subG.setClip(6, 183, 124, 15);
      subG.drawImage(applet.assets.images[22], 6, 183 - (comboIndex * 15));
    }
    
    int length = countDigits(displayedScore);
    // Digits are 12 wide with 1-pixel gaps and are centred on x 60: three digits take 38 pixels,
    // so x = 60 - 19 = 41.
    int x = 60 - (12 * length + length - 1) / 2;
    drawNumber(g, displayedScore, x, 49, applet.assets.images[17], 1);
  }
  
  public HudPanel(AtomzApplet applet) {
    super(applet.root);
    
    flashTimers = new int[3];
    flashFrames = new int[3];
    flashFrameCounts = new int[] { 4, 3, 3 };
    
    for (int i = 0; i < 3; i++) {
      flashFrames[i] = -1;
    }
    
    this.applet = applet;
    this.font   = this.applet.createFont("SansSerif", Font.BOLD, 20);
  }
  
  public void setSequence(int index) {
    if (index >= GameAssets.frameCounts.length) {
      index = GameAssets.frameCounts.length - 1;
    }
    
    activeSequence = index;
    sequenceIndex = 0;
    stepTimer = 0;
    currentSprite = GameAssets.frameCounts[activeSequence][0];
    invalidate();
  }
}
