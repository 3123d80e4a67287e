/*
 * Plays the tutorial through the Player, starting it in the @Before step and keeping its board.
 * next() presses the board's button and asserts the step grew by one. move() drags an atom and
 * polls until the step grows. Tests walk all steps to the fresh game after the tutorial, check the
 * confirmation dialogs for restarting, ending and replaying, check the skill buttons after the
 * last step, and check that moves the current step does not ask for change nothing.
 */
package atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Atom;
import unnamed.AtomBoard;

public class TutorialTest extends Playing {
  AtomBoard board;

  @Before
  public void startTheTutorial() {
    player.click(applet.tutorialStartButton);
    player.waitFor(() -> applet.gameBoard != null);
    board = applet.gameBoard;
  }

  /**
   * Asserts right after the click, while move() polls with waitFor instead.
   */
  void next() {
    int step = board.tutorialStep;
    player.click(board.button);
    assertEquals(step + 1, board.tutorialStep);
  }

  void move(int column, int row, int toColumn, int toRow) {
    int step = board.tutorialStep;
    player.moveAtom(column, row, toColumn, toRow);
    player.waitFor(() -> board.tutorialStep == step + 1);
  }

  @Test
  public void runsFromStartToEnd() {
    assertTrue(board.tutorial);
    assertEquals("NEXT", board.button.label);
    next();
    next();
    move(2, 3, 6, 5);
    next();
    // a wrong target asks for the right one
    player.moveAtom(2, 3, 3, 3);
    assertEquals("TUTORIAL HELP", applet.messageDialog.message);
    player.click(applet.messageDialog.primaryButton);
    assertNull(applet.messageDialog);
    move(2, 3, 4, 2);
    next();
    move(2, 3, 3, 3);
    // Steps 7 to 10 need only NEXT, four presses in all.
    for (int step = 7; step < 11; step++)
      next();
    move(2, 3, 1, 1);
    move(3, 2, 4, 4);
    move(3, 1, 6, 2);
    // The three moves just made leave a combo of 3.
    assertEquals(3, board.combo);
    next();
    next();
    assertEquals(1, board.bombCharge);
    // Once bombCharge is 1 and mode is back at 0, the click at x 124 + 150, y 290 must carry the
    // tutorial to step 17.
    player.waitFor(() -> board.mode == 0);
    player.click(124 + 150, 290);
    player.waitFor(() -> board.tutorialStep == 17);
    for (int step = 17; step < 22; step++)
      next();
    assertEquals("Click Here to Start Playing", board.button.label);
    // After the last step the game state is over, and the button then starts a new board with the
    // tutorial off at beginner level.
    assertEquals(AtomzApplet.GAME_STATE_OVER, applet.gameState);

    player.click(board.button);
    assertNotSame(board, applet.gameBoard);
    assertFalse(applet.gameBoard.tutorial);
    assertEquals(AtomzApplet.BEGINNER_LEVEL, applet.skillLevel);
  }

  @Test
  public void itAsksFirstInATutorialOrAGame() {
    // During the tutorial this point asks to restart it, and the secondary button keeps the same
    // board.
    player.click(108, 283);
    assertEquals("Restart Tutorial?", applet.messageDialog.message);
    player.click(applet.messageDialog.secondaryButton);
    assertSame(board, applet.gameBoard);

    player.click(60, 94);
    assertEquals("End Tutorial?", applet.messageDialog.message);
    player.click(applet.messageDialog.primaryButton);
    assertFalse(applet.gameBoard.tutorial);

    player.click(108, 283);
    player.click(applet.tutorialStartButton);
    assertEquals("Play Tutorial?", applet.messageDialog.message);
    player.click(applet.messageDialog.primaryButton);
    assertTrue(applet.gameBoard.tutorial);
    assertEquals(0, applet.gameBoard.tutorialStep);
  }

  @Test
  public void afterItsLastStepTheSkillButtonsNeedNoConfirmation() {
    // Step 21 is set and advanced under the applet's lock so the tutorial ends without replaying
    // every step.
    synchronized (applet) {
      board.tutorialStep = 21;
      board.advanceTutorial();
    }
    // Choosing Advanced after the tutorial opens no dialog and gives a board at level 5.
    player.click(95, 123);
    assertNull(applet.messageDialog);
    assertEquals(AtomzApplet.ADVANCED_LEVEL, applet.skillLevel);
    assertEquals(5, applet.gameBoard.level);
  }

  @Test
  public void aMoveTheStepDoesNotAskForLeavesTheBoardAsItWas() {
    // Reaches step 4 with NEXT, NEXT, one move, NEXT.
    for (int step = 0; step < 4; step++) {
      if (step == 2)
        move(2, 3, 6, 5);
      else
        next();
    }
    // cells is indexed [row][column]: moveAtom(4, 1, ...) takes the atom kept as other from
    // cells[1][4].
    Atom red = board.cells[3][2];
    Atom other = board.cells[1][4];
    player.moveAtom(4, 1, 4, 3);
    assertEquals("You don't need to move that\natom right now.", String.join("\n", applet.messageDialog.lines));
    player.click(applet.messageDialog.primaryButton);
    assertSame(other, board.cells[1][4]);
    assertNull(board.cells[3][4]);
    assertSame(red, board.cells[3][2]);
    assertEquals(4, board.tutorialStep);

    // rows 6 and 7 are out of reach
    player.moveAtom(2, 3, 2, 6);
    assertSame(red, board.cells[3][2]);
    assertEquals(4, board.tutorialStep);
  }
}
