package atom;

import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import host.AppletHost;

// starts the game the way the host stand-in does, and plays it through the applet's AWT listeners
public class Player {
  public final AtomzApplet applet = new AtomzApplet();
  public final AppletHost host;

  public Player(String... parameters) throws Exception {
    host = AppletHost.open(applet, parameters);
    waitFor(() -> applet.sessionStarted);
  }

  public void click(int x, int y) {
    press(x, y, MouseEvent.BUTTON1);
    applet.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1));
  }

  public void press(int x, int y, int button) {
    applet.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON));
    applet.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, button));
  }

  // a click on a board cell: column 0..8, row 0..7
  public void clickCell(int column, int row) {
    click(124 + 9 + column * 32 + 16, 25 + row * 32 + 16);
  }

  public MouseEvent mouse(int id, int x, int y, int button) {
    return new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, 1, false, button);
  }

  public void key(int code) {
    applet.keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  public void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!check(condition)) {
      if (System.currentTimeMillis() > end)
        fail("timed out");
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
      }
    }
  }

  public boolean check(BooleanSupplier condition) {
    synchronized (applet) {
      return condition.getAsBoolean();
    }
  }

  public void close() {
    host.close();
  }
}
