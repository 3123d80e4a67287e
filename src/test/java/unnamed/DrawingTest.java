/*
 * Runs drawing and widget code against one GameApplet held in a Frame that all tests share. The
 * host gives fonts and a display buffer. Each test builds its own PixelBuffer, Painter or
 * WidgetManager on top of it. The tests cover a tinted additive blit, the order of ImageConsumer
 * calls, how text wraps and which widgets are marked dirty or painted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DrawingTest {
  static Frame frame;
  static GameApplet host;

  @BeforeClass
  public static void openHost() {
    frame = new Frame();
    host = new GameApplet();
    frame.add(host);
    // addNotify gives the frame and the applet native peers without showing them; AWT's
    // createImage returns null for a component that is not displayable.
    frame.addNotify();
    host.display.buffer = host.createImage(1, 1);
  }

  @AfterClass
  public static void closeHost() {
    frame.dispose();
  }

  @Test
  public void anAdditiveBlitScalesEachChannelByItsOwnTint() {
    PixelBuffer target = new PixelBuffer();
    target.setSize(1, 1);
    Painter painter = new Painter(target);
    painter.blendMode = 1;
    painter.tintEnabled = true;
    painter.setTint(java.awt.Color.red);
    painter.drawImage(new PixelBuffer(new int[] { 0xFFFFFFFF }, 1, 1), 0, 0);
    // The white source, tinted red, keeps only its red channel: 0xFF times 0xFF gives 0xFE, and
    // green and blue, each scaled by 0, give 0.
    assertEquals(0xFE0000, target.pixels[0]);
  }

  @Test
  public void anAddedConsumerGetsTheHeaderWhenProductionStarts() {
    final List<String> calls = new ArrayList<String>();
    ImageConsumer consumer = new ImageConsumer() {
      public void setDimensions(int width, int height) {
        calls.add("dimensions " + width + "x" + height);
      }

      public void setProperties(Hashtable<?, ?> props) {
      }

      public void setColorModel(ColorModel model) {
        calls.add("color model");
      }

      public void setHints(int hints) {
      }

      public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
      }

      public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        calls.add("pixels");
      }

      public void imageComplete(int status) {
      }
    };
    // A 2x1 image whose colour model has red, green and blue masks and no alpha mask.
    PixelProducer producer = new PixelProducer(2, 1, new DirectColorModel(32, 0xff0000, 0xff00, 255), new int[2]);
    producer.addConsumer(consumer);
    producer.startProduction(consumer);
    producer.resend();
    // The header appears once, so adding the consumer sends nothing and startProduction does not
    // register it twice. Then startProduction and resend each send pixels once.
    assertEquals(List.of("dimensions 2x1", "color model", "pixels", "pixels"), calls);
  }

  @Test
  public void spacesBeforeALineBreakAddNoLine() {
    Painter painter = new Painter(new PixelBuffer());
    painter.font = host.createFont(Font.SANS_SERIF, Font.PLAIN, 12);
    painter.setTint(java.awt.Color.white);
    Widget widget = new Widget();
    Rectangle box = new Rectangle(0, 0, 200, 100);
    // The two results must be equal, so the spaces before a line break must not start an extra
    // line.
    assertEquals(widget.drawWrappedText(painter, box, "one\ntwo", -1),
        widget.drawWrappedText(painter, box, "one  \ntwo", -1));
  }

  /**
   * Counts nothing but whether paint was called, so tests can see which widgets a render reached.
   */
  static class Recorder extends Widget {
    boolean painted;

    Recorder(int x, int y, int w, int h) {
      setBounds(x, y, w, h);
    }

    public void paint(Painter g) {
      painted = true;
    }
  }

  @Test
  public void aWidgetThatMovesRedrawsThoseUnderASeeThroughWidget() {
    WidgetManager manager = new WidgetManager(host, host);
    Recorder bottom = new Recorder(0, 0, 10, 10);
    Recorder seeThrough = new Recorder(0, 0, 10, 10);
    Recorder top = new Recorder(2, 2, 3, 3);
    manager.addWidget(bottom);
    manager.addWidget(seeThrough);
    manager.addWidget(top);
    // Flags are cleared after adding, so the assertion sees only what setPosition marks.
    bottom.dirty = seeThrough.dirty = top.dirty = false;
    top.setPosition(4, 4);
    // top moves from (2,2) to (4,4), inside the 10x10 widget between it and bottom, yet bottom is
    // marked dirty too.
    assertTrue(bottom.dirty);
  }

  @Test
  public void aHiddenWidgetAboveAnOverlayIsNotPainted() {
    WidgetManager manager = new WidgetManager(host, host);
    // The manager is given a 10x10 size before render, the same as both widgets.
    manager.setRequestedSize(10, 10);
    Recorder overlay = new Recorder(0, 0, 10, 10);
    overlay.overlay = true;
    Recorder hidden = new Recorder(0, 0, 10, 10);
    hidden.visible = false;
    manager.addWidget(overlay);
    manager.addWidget(hidden);
    manager.render();
    assertTrue(overlay.painted);
    // hidden is added after the overlay and covers it fully, yet is skipped because it is not
    // visible.
    assertFalse(hidden.painted);
  }
}
