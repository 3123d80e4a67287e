package atom;

import org.junit.After;
import org.junit.Before;

// each test plays a game started anew
public abstract class Playing {
  Player player;
  AtomzApplet applet;

  @Before
  public void start() throws Exception {
    player = new Player();
    applet = player.applet;
  }

  /**
   * Runs after a failing test too, so every player a test opens is closed.
   */
  @After
  public void close() {
    player.close();
  }
}
