/*
 * Opens the applet in AppletHost and plays it from the test thread, calling its mouse and key
 * listener methods with built events. A static block copies console output line by line into
 * printed, where tests look for page calls. The constructor waits for sessionStarted and swaps in
 * a sound player that records the index of each clip it is given. Tests read and write game state
 * under the applet's lock, through check, waitFor and their own synchronized blocks.
 */
package atom;

import static org.junit.Assert.fail;

import java.applet.AudioClip;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AppletHost;
import unnamed.Atom;
import unnamed.AtomBoard;
import unnamed.Painter;
import unnamed.PixelBuffer;
import unnamed.SoundPlayer;
import unnamed.Widget;

// starts the game the way the host stand-in does, and plays it through the applet's AWT listeners
public class Player {
  // every line printed, page calls and shown documents among them
  public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

  static {
    final PrintStream console = System.out;
    // Every later System.out line goes both to the console and to printed; each byte is cast to a
    // char, so text outside single-byte characters is stored byte by byte.
    System.setOut(new PrintStream(new OutputStream() {
      StringBuilder line = new StringBuilder();

      public synchronized void write(int b) {
        console.write(b);
        if (b == '\n') {
          // A newline ends the line; the newline itself is not stored, and a last line without one
          // is never added.
          printed.add(line.toString());
          line.setLength(0);
        } else {
          line.append((char) b);
        }
      }
    }, true));
  }

  public final AtomzApplet applet = new AtomzApplet();
  public final AppletHost host;
  // sound numbers that playSound queued
  public final List<Integer> sounds = Collections.synchronizedList(new ArrayList<Integer>());

  public Player(String... parameters) throws Exception {
    host = AppletHost.open(applet, parameters);
    waitFor(() -> applet.sessionStarted);
    synchronized (applet) {
      // The host's sound player is stopped before the recorder takes its place.
      applet.soundManager.stop();
      applet.soundManager = new SoundPlayer() {
        public synchronized void enqueue(AudioClip clip, int action) {
          // Finds the clip by identity among the loaded sounds; a clip that is not found records
          // nothing.
          for (int i = 0; i < applet.gameData.soundCount; i++)
            if (applet.gameData.sounds[i] == clip)
              sounds.add(i);
        }
      };
    }
  }

  public void click(int x, int y) {
    // move runs first, so the hover state matches the point before the press, as it would with a
    // real mouse.
    press(x, y, MouseEvent.BUTTON1);
    applet.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1));
  }

  public void click(Widget widget) {
    // Aims at the widget's centre, with the halves rounded down.
    click(widget.left + widget.width / 2, widget.top + widget.height / 2);
  }

  public void press(int x, int y, int button) {
    move(x, y);
    applet.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, button));
  }

  public void move(int x, int y) {
    applet.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON));
  }

  // board cells: column 0..8, row 0..7
  public int cellX(int column) {
    // Adds 124 across, and nothing down in cellY, plus 16 to land inside the cell rather than on
    // its top-left corner.
    return 124 + AtomBoard.columnX(column) + 16;
  }

  public int cellY(int row) {
    return AtomBoard.rowY(row) + 16;
  }

  public void clickCell(int column, int row) {
    click(cellX(column), cellY(row));
  }

  // picks the atom up and puts it down on the target, then waits for the board to settle
  public void moveAtom(int column, int row, int toColumn, int toRow) {
    AtomBoard board = applet.gameBoard;
    // Waits for any running board mode to end, so the clicks never land in the middle of a move.
    waitFor(() -> board.mode == 0);
    clickCell(column, row);
    clickCell(toColumn, toRow);
    // A move that ends the game also counts as done.
    waitFor(() -> board.mode == 0 || board.gameOver);
  }

  public MouseEvent mouse(int id, int x, int y, int button) {
    // One click, no modifiers and no popup trigger.
    return new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, 1, false, button);
  }

  public void key(int code) {
    applet.keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  // a settled atom of the colour, as the board places one
  public Atom place(int column, int row, int color) {
    AtomBoard board = applet.gameBoard;
    // Fields left at their defaults keep mode 0 and pending false; any atom already in the cell is
    // replaced. Call it under the applet's lock.
    Atom atom = new Atom();
    atom.x = AtomBoard.columnX(column);
    atom.y = AtomBoard.rowY(row);
    atom.column = column;
    atom.row = row;
    atom.colorIndex = color;
    atom.dirty = true;
    board.cells[row][column] = atom;
    board.redrawCell(column, row);
    return atom;
  }

  // the strings the widget draws
  public List<String> textOf(Widget widget) {
    final List<String> text = new ArrayList<String>();
    PixelBuffer target = new PixelBuffer();
    // Paints into an off-screen buffer of 433 by 298; only text drawn through drawString is
    // recorded, in paint order.
    target.setSize(433, 298);
    Painter painter = new Painter(target) {
      public void drawString(String s, int x, int y) {
        text.add(s);
        super.drawString(s, x, y);
      }
    };
    synchronized (applet) {
      widget.paint(painter);
    }
    return text;
  }

  public void waitFor(BooleanSupplier condition) {
    // Gives up with fail after 15 seconds, checking every 20 ms.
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

  public void waitForLine(String line) {
    waitFor(() -> printed.contains(line));
  }

  public boolean check(BooleanSupplier condition) {
    synchronized (applet) {
      // The condition runs while holding the applet's lock, so it never reads the game between two
      // steps of code that holds the same lock.
      return condition.getAsBoolean();
    }
  }

  public void close() {
    host.close();
  }
}
