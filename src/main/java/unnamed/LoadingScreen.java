/*
 * Paints a black screen with the title and a progress bar drawn from the asset bank's counters,
 * repaints on every tick, and reports itself finished once the bank is loaded.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

// shown while the asset bank loads: the title and a bar of the bank's progress
public class LoadingScreen extends Widget {
  public String title;
  public BitmapFont font;

  public LoadingScreen(WidgetManager manager, String title) {
    super(manager);
    this.title = title;
    this.font  = manager.host.createFont("SansSerif", Font.BOLD, 24);
  }

  public void tick() {
    invalidate();
  }

  public void paint(Painter g) {
    ImageBank bank = parent.host.assets;
    g.setTint(Color.black);
    g.fillRect(0, 0, width, height);
    g.font = font;
    g.setTint(Color.white);
    drawCenteredText(g, height / 2 - 40, title);
    g.drawFrame(width / 4, height / 2, width / 2, 10);
    if (bank.loadProgressMax > 0) {
      // The guard keeps the division from running before the bank has set its count; with width
      // 400 the fill grows up to 197 pixels, and 98 at half progress.
      g.fillRect(width / 4 + 2, height / 2 + 2, (width / 2 - 3) * bank.loadProgress / bank.loadProgressMax, 7);
    }
  }

  public boolean isFinished() {
    return parent.host.assets.loaded;
  }

  public void cleanup() {
    font = null;
  }
}
