/*
 * Drives time-trial games through the Player that Playing creates anew for each test. Clicks, keys
 * and atom moves go through the Player. State that is hard to reach by playing, such as bar
 * position, score or frame, is written straight into the board while the test holds the applet's
 * monitor. The tests check the overlay and its start button, what ends a trial, pausing, icons,
 * which board gets keys, and how score fills the bar.
 */
package atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.Test;

import unnamed.AtomBoard;

public class TimeTrialTest extends Playing {

  /**
   * Clicks the side-panel point that opens the time-trial overlay, then presses its start button.
   * waitFor polls until each field is set, so the helper returns only once the board exists.
   */
  AtomBoard timeTrial() {
    player.click(60, 170);
    player.waitFor(() -> applet.timeTrialStartButton != null);
    player.click(applet.timeTrialStartButton);
    player.waitFor(() -> applet.gameBoard != null);
    return applet.gameBoard;
  }

  @Test
  public void theTimeTrialRunsUntilItsBarIsEmpty() {
    player.click(60, 170);
    player.waitFor(() -> applet.timeTrialStartButton != null);
    assertTrue(player.textOf(applet.timeTrialOverlay).contains("TIME TRIAL"));
    assertEquals("START TIME TRIAL!", applet.timeTrialStartButton.label);
    // The expert skill button shows inverted while the trial is offered, and no board exists until
    // START is pressed.
    assertTrue(applet.expertButton.inverted);
    assertNull(applet.gameBoard);

    player.click(applet.timeTrialStartButton);
    AtomBoard board = applet.gameBoard;
    assertTrue(board.timeTrial);
    assertNull(applet.timeTrialOverlay);
    // A time trial starts at level 2 whatever skill was picked before.
    assertEquals(2, board.level);

    synchronized (applet) {
      // Setting barPos to barMax leaves the bar empty, and that alone must end the game.
      board.barPos = board.barMax;
    }
    player.waitFor(() -> applet.gameOverScreen != null);
    List<String> text = player.textOf(applet.gameOverScreen);
    assertTrue(text.contains("GAME OVER"));
    // The game-over text of a time trial leaves out the level line that other games show.
    assertFalse(text.contains("Level Reached:"));
  }

  @Test
  public void duringAGameTheTimeTrialAsksFirst() {
    // tutorialSeen is set before Start is clicked, and one atom is placed on a cleared board and
    // moved, so the time-trial click comes mid-game.
    synchronized (applet) {
      applet.tutorialSeen = true;
    }
    player.click(applet.startButton);
    AtomBoard board = applet.gameBoard;
    synchronized (applet) {
      board.clearBoard();
      player.place(0, 0, 0);
    }
    player.moveAtom(0, 0, 4, 0);
    player.click(60, 170);
    assertEquals("Time Trial", applet.messageDialog.message);
    assertEquals("You must end this game to", applet.messageDialog.lines[0]);
    player.click(applet.messageDialog.primaryButton);
    assertEquals("START TIME TRIAL!", applet.timeTrialStartButton.label);
  }

  @Test
  public void spacePausesAndAClickResumes() {
    AtomBoard board = timeTrial();
    player.key(KeyEvent.VK_SPACE);
    assertTrue(board.paused);
    assertTrue(player.textOf(board).contains("** Game Paused **"));
    player.key(KeyEvent.VK_SPACE);
    assertFalse(board.paused);

    // After a third press the game is paused again, and a click on a cell resumes it.
    player.key(KeyEvent.VK_SPACE);
    player.clickCell(4, 4);
    assertFalse(board.paused);
  }

  @Test
  public void cTogglesTheColourIcons() {
    AtomBoard board = timeTrial();
    player.key(KeyEvent.VK_C);
    assertTrue(board.showIcons);
    player.key(KeyEvent.VK_C);
    assertFalse(board.showIcons);
  }

  @Test
  public void keysReachOnlyTheCurrentBoard() {
    AtomBoard first = timeTrial();
    // A second trial replaces the first board, and only the new board may react to C.
    player.click(60, 170);
    player.click(applet.messageDialog.primaryButton);
    AtomBoard second = applet.gameBoard;
    player.key(KeyEvent.VK_C);
    assertTrue(second.showIcons);
    assertFalse(first.showIcons);

    player.click(60, 94);
    assertEquals("Restart?", applet.messageDialog.message);
    // With the Restart? dialog open, C must not reach the board, so second.showIcons keeps the
    // true it got from the earlier press.
    player.key(KeyEvent.VK_C);
    assertTrue(second.showIcons);
  }

  @Test
  public void scoreFillsTheBarAndItsOverflowIsBonus() {
    AtomBoard board = timeTrial();
    synchronized (applet) {
      board.barDelay = 1000;
      board.score = 1000;
      board.tick();
      // three quarters full: from yellow towards green
      assertEquals(0, board.popTarget);
      assertEquals(127, board.barLight.getRed());
      assertEquals(255, board.barLight.getGreen());

      // full at score - barPos + barMax / 2 = barMax
      board.score = 3000;
      board.tick();
      assertEquals(1000, board.popTarget);
      assertEquals(4000, board.score);
      assertEquals(2000, (int) board.barPos);
      assertTrue(player.sounds.contains(22));
    }
  }

  @Test
  public void theWarningSoundsBelowAFifthOfTheBar() {
    AtomBoard board = timeTrial();
    synchronized (applet) {
      board.barDelay = 1000;
      board.barPos = 1000;
      board.frame = 1000;
      player.sounds.clear();
      board.tick();
      assertFalse(player.sounds.contains(21));

      // barDelay and frame stay pinned at 1000, so the rise of barPos from 1000 to 1300 is the
      // only change between the two ticks.
      board.barPos = 1300;
      board.tick();
      assertTrue(player.sounds.contains(21));
    }
  }
}
