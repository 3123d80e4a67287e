package unnamed;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The frame the widgets stand on. It holds the widget manager and the asset bank, loads the assets
 * and drives the widgets from AWT: a frame loop of about 50 ticks a second, the mouse and the keys.
 */
public class GameApplet extends Applet implements Runnable, MouseListener, MouseMotionListener, KeyListener {
  // the image whose Graphics the fonts are measured on
  public static class Display {
    public Image buffer;
  }

  public WidgetManager root = new WidgetManager(this, this);
  public Display display = new Display();
  public GameAssets assets;
  public Object jsWindow;
  public String title;
  public String buildDate;
  public int buildNumber;
  public int width;
  public int height;
  public Thread frameThread;
  public String category;

  public void init() {
    // The size is at least 1 by 1, so an applet that is not yet laid out still gets an image to
    // measure fonts on.
    display.buffer = createImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
    setUpApplet();
  }

  public void setUpApplet() {
  }

  public boolean assetsReady() {
    return assets != null;
  }

  // loads the assets on their own thread and starts the frame loop
  public void startApp() {
    // Loading runs beside the frame loop, so widgets may tick before the bank's ready or loaded
    // flag is set.
    new Thread(assets).start();
    frameThread = new Thread(this);
    frameThread.start();
  }

  public void run() {
    while (true) {
      synchronized (this) {
        // destroy clears frameThread, so this loop ends on its next pass; a newer startApp thread
        // also stops any older loop this way.
        if (frameThread != Thread.currentThread()) {
          return;
        }
        // width and height start at 0, so the first frame of a sized applet lays the panels out
        // too.
        if (getWidth() != width || getHeight() != height) {
          width  = getWidth();
          height = getHeight();
          root.setRequestedSize(width, height);
          layoutPanels();
        }
        // Tick, refresh and render run under the applet's lock, so another thread holding that
        // lock never sees half a frame.
        root.tickWidgets();
        refresh();
        root.render();
      }
      try {
        // The 20 ms pause is taken outside the lock, so other threads can get in; a slow frame
        // makes fewer than 50 a second.
        Thread.sleep(20);
      } catch (InterruptedException e) {
      }
    }
  }

  public void refresh() {
  }

  public void layoutPanels() {
  }

  public void cleanup() {
  }

  // stops the frame loop; a loading that has not finished is given up
  public synchronized void destroy() {
    // This runs under the same lock as a frame, so the loop is never mid-frame when it is told to
    // stop.
    frameThread = null;
    if (assets != null && !assets.loaded) {
      cleanup();
    }
  }

  /**
   * Paints straight over the old picture, without the default clearing to the background first.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    root.paint(g);
  }

  public void releaseImage(Image image) {
    image.flush();
  }

  public BitmapFont createFont(String name, int style, int size) {
    return new BitmapFont(this, new Font(name, style, size));
  }

  public void logEvent(String category, String action) {
    new JsCallTask(this, "LogEvent", new Object[] { category, action });
  }

  public void logCategory(String category) {
    this.category = category;
  }

  public void logAction(String action) {
    // category is whatever logCategory last set, and null before any call.
    logEvent(category, action);
  }

  // the right button is passed as a negative button
  public int buttonOf(MouseEvent e) {
    // Only BUTTON3 turns negative; the middle button counts as the left one.
    return e.getButton() == MouseEvent.BUTTON3 ? -1 : 1;
  }

  public void mousePressed(MouseEvent e) {
    // Taking the focus on a press lets the key listener receive the keys afterwards.
    requestFocus();
    root.handleMousePress(e.getX(), e.getY(), buttonOf(e));
  }

  public void mouseReleased(MouseEvent e) {
    root.handleMouseRelease(e.getX(), e.getY(), buttonOf(e));
  }

  public void mouseMoved(MouseEvent e) {
    root.handleMouseMove(e.getX(), e.getY());
  }

  public void mouseEntered(MouseEvent e) {
    root.handleMouseMove(e.getX(), e.getY());
  }

  public void mouseDragged(MouseEvent e) {
    root.handleMouseDrag(e.getX(), e.getY());
  }

  public void mouseExited(MouseEvent e) {
    root.handleMouseExit(e.getX(), e.getY());
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void keyPressed(KeyEvent e) {
    root.handleKeyPress(e.getKeyCode(), e.isShiftDown(), e.isControlDown());
  }

  public void keyReleased(KeyEvent e) {
    root.handleKeyRelease(e.getKeyCode(), e.isShiftDown(), e.isControlDown());
  }

  public void keyTyped(KeyEvent e) {
  }
}
