/*
 * Opens the applet through a Player and checks its state once start-up is over: assets loaded,
 * both panels under the root, the labels of both start buttons and no loading screen left. The
 * finally block closes the player even when an assertion fails.
 */
package atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void loadsTheAssetsAndBuildsTheMainMenu() throws Exception {
    Player player = new Player();
    try {
      AtomzApplet applet = player.applet;
      assertTrue(applet.gameData.loaded);
      assertTrue(applet.root.widgets.contains(applet.sidePanel));
      assertTrue(applet.root.widgets.contains(applet.tutorialPanel));
      assertEquals("Pick a Skill Level or Click Here to Start", applet.startButton.label);
      assertEquals("Click Here to Play the TUTORIAL!", applet.tutorialStartButton.label);
      assertEquals(null, applet.loadingScreen);
      // the side panel's New Game button answers the pointer
      applet.mouseMoved(player.mouse(java.awt.event.MouseEvent.MOUSE_MOVED, 60, 94, 0));
      // Moving the pointer is enough here, with no click: the move event alone sets
      // root.hoveredWidget.
      assertEquals(0, ((unnamed.FramedLabel) applet.root.hoveredWidget).buttonId);
    } finally {
      player.close();
    }
  }
}
