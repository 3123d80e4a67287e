/*
 * JUnit tests that play the game through Player's synthetic mouse clicks and then check the board,
 * the applet's widgets and the score. Each test inherits applet and player from Playing. Boards
 * are built by placing atoms straight into cells inside synchronized (applet) blocks, the lock
 * Player.check also takes when it reads state. Moves go through Player.moveAtom, which waits for
 * the board to settle. Cells are indexed [row][column], while Player's helpers take the column
 * first.
 */
package atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.AtomBoard;
import unnamed.Bounds;

public class GameTest extends Playing {
  // a Beginner game past the hint board, on an empty board
  AtomBoard emptyBoard() {
    synchronized (applet) {
      // Set before the start click, so the game skips the hint board that the first test checks.
      applet.tutorialSeen = true;
    }
    player.click(applet.startButton);
    player.waitFor(() -> applet.gameBoard != null);
    synchronized (applet) {
      // Drops the atoms the new game dealt, so each test starts from an empty board.
      applet.gameBoard.clearBoard();
    }
    return applet.gameBoard;
  }

  @Test
  public void theFirstBeginnerGameShowsTheHintBoard() {
    player.click(applet.startButton);
    player.waitFor(() -> applet.gameBoard != null);
    AtomBoard board = applet.gameBoard;
    assertEquals(AtomzApplet.BEGINNER_LEVEL, applet.skillLevel);
    assertTrue(applet.beginnerButton.inverted);
    assertFalse(applet.advancedButton.inverted);
    assertTrue(board.message.startsWith("Create molecules"));
    assertNull(applet.tutorialPanel);

    // The first move is refused while the hint shows: a dialog appears and the atom stays at
    // column 2, row 3.
    player.moveAtom(2, 3, 3, 3);
    assertEquals("TUTORIAL HELP", applet.messageDialog.message);
    player.click(applet.messageDialog.primaryButton);
    assertNull(applet.messageDialog);
    assertNotNull(board.cells[3][2]);
    assertNull(board.cells[3][3]);

    player.moveAtom(2, 3, 4, 2);
    // 50 is the score of one molecule at Beginner level 1, as the scoring test works out.
    assertEquals(50, board.score);
    assertTrue(applet.tutorialSeen);
    assertFalse(board.tutorialHint);
  }

  @Test
  public void playsAMoveAlongAFreePath() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      // Three atoms of colour 0 wait for a fourth at column 1, row 1 to close a 2 by 2 block; the
      // colour-1 atom at column 3 stands in the straight way, so the path must bend round it.
      player.place(0, 0, 0);
      player.place(1, 0, 0);
      player.place(0, 1, 0);
      player.place(4, 1, 0);
      player.place(3, 1, 1);
    }
    player.move(player.cellX(4), player.cellY(1));
    assertTrue(board.cells[1][4].highlighted);
    player.clickCell(4, 1);
    assertTrue(board.cells[1][4].held);
    player.move(player.cellX(1), player.cellY(1));
    assertTrue(board.pathValid);
    assertFalse(board.steps.isEmpty());

    // The right button reaches the board as button -1 and drops the held atom together with its
    // path.
    player.press(player.cellX(1), player.cellY(1), MouseEvent.BUTTON3);
    assertFalse(board.cells[1][4].held);
    assertTrue(board.steps.isEmpty());

    player.moveAtom(4, 1, 1, 1);
    assertNull(board.cells[1][4]);
    assertEquals(50, board.score);
    assertEquals(1, board.effects.size());
    // The four atoms of the block are cleared and one effect is queued.
    assertEquals(4, board.atomsCleared);
  }

  @Test
  public void aMoveWithoutAMoleculePreviewsNewAtomsThenPlacesThem() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      player.place(0, 0, 0);
    }
    player.moveAtom(0, 0, 5, 5);
    // Counts the previews over all 8 rows and 9 columns.
    int pending = 0;
    for (int r = 0; r < 8; r++)
      for (int c = 0; c < 9; c++)
        if (board.cells[r][c] != null && board.cells[r][c].pending)
          pending++;
    assertEquals(3, pending);

    // a move onto a preview's cell takes its place, so the atom goes where no preview is
    int toRow = board.cells[4][5] == null ? 4 : 6;
    player.moveAtom(5, 5, 5, toRow);
    player.waitFor(() -> board.countSettledAtoms() >= 4);
    assertEquals(4, board.countSettledAtoms());
  }

  @Test
  public void theGameEndsWhenFewerThanTwoCellsAreFreeThenShowsItsScreen() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      // Colours (c + r) % 3 differ between any two neighbours, so no molecule forms; the move
      // leaves only column 7, row 7 free.
      for (int r = 0; r < 8; r++)
        for (int c = 0; c < 9; c++)
          if (c != 8 || r != 7)
            player.place(c, r, (c + r) % 3);
    }
    player.moveAtom(7, 7, 8, 7);
    player.waitFor(() -> applet.gameOverScreen != null);
    assertTrue(board.gameOver);
    List<String> text = player.textOf(applet.gameOverScreen);
    // A score of 0 ranks Dunce, and no combo shows as x0.
    assertTrue(text.containsAll(Arrays.asList("GAME OVER", "Level Reached:", "Time Played:", "Atoms Collected:", "Biggest Combo:", "x0", "Your Rank", "Dunce")));

    player.click(applet.gameOverScreen.playAgainButton);
    assertNull(applet.gameOverScreen);
    assertNotSame(board, applet.gameBoard);
    assertEquals(AtomzApplet.GAME_STATE_PLAY, applet.gameState);
  }

  @Test
  public void aComboAboveThreeChargesTheBombThatDestroysAtoms() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      // A bottom row of colours 1 and 2 in turn survives the molecule, giving 9 settled atoms
      // before the bomb.
      for (int c = 0; c < 9; c++)
        player.place(c, 7, 1 + c % 2);
      player.place(0, 0, 0);
      player.place(1, 0, 0);
      player.place(0, 1, 0);
      player.place(5, 3, 0);
      // combo starts at 3, so this molecule lifts it to 4, the value that earns one bomb charge
      // here.
      board.combo = 3;
    }
    player.moveAtom(5, 3, 1, 1);
    assertEquals(4, board.combo);
    assertEquals(1, board.bombCharge);
    player.waitFor(() -> board.countSettledAtoms() == 9);

    // The click at x 124 + 150, y 290 spends the charge; 5 of the 9 atoms go and 4 remain.
    player.click(124 + 150, 290);
    assertEquals(0, board.bombCharge);
    player.waitFor(() -> board.mode == 0);
    assertEquals(4, board.countSettledAtoms());
  }

  @Test
  public void newGameAndSkillButtonsAskFirstDuringAGame() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      player.place(0, 0, 0);
    }
    player.moveAtom(0, 0, 3, 0);

    // The click at x 60, y 94 asks for a new game; the secondary button keeps the same board.
    player.click(60, 94);
    assertEquals("New Game?", applet.messageDialog.message);
    player.click(applet.messageDialog.secondaryButton);
    assertNull(applet.messageDialog);
    assertSame(board, applet.gameBoard);

    player.click(60, 94);
    player.click(applet.messageDialog.primaryButton);
    assertNotSame(board, applet.gameBoard);

    synchronized (applet) {
      // back from the download screen that may follow a game with a move
      applet.clearAdDialog();
      applet.gameBoard.clearBoard();
      player.place(0, 0, 0);
    }
    player.moveAtom(0, 0, 3, 0);
    // The click at x 59, y 123 picks Intermediate, and the new board then starts at level 3.
    player.click(59, 123);
    assertEquals("Changing Skill Level", applet.messageDialog.message);
    player.click(applet.messageDialog.primaryButton);
    assertEquals(AtomzApplet.INTERMEDIATE_LEVEL, applet.skillLevel);
    assertTrue(applet.intermediateButton.inverted);
    assertFalse(applet.beginnerButton.inverted);
    assertEquals(3, applet.gameBoard.level);
  }

  @Test
  public void theHelpButtonShowsHowToPlayOverThePausedBoard() {
    AtomBoard board = emptyBoard();
    // The click at x 108, y 283 pauses the board and adds the tutorial panel, and the start button
    // becomes its continue button.
    player.click(108, 283);
    assertTrue(board.paused);
    assertTrue(applet.root.widgets.contains(applet.tutorialPanel));
    assertEquals("Click Here to Continue", applet.startButton.label);

    player.click(applet.startButton);
    assertFalse(board.paused);
    assertNull(applet.tutorialPanel);
    assertSame(board, applet.gameBoard);
  }

  @Test
  public void theSoundButtonTurnsTheSoundsOff() {
    player.click(15, 284);
    // player.sounds records what the replacement sound player was given, so an empty list means
    // playSound queued nothing.
    assertFalse(applet.soundOn);
    assertSame(applet.toggleImages[3], applet.soundToggle.upImage);
    player.sounds.clear();
    applet.playSound(2);
    assertTrue(player.sounds.isEmpty());

    player.click(15, 284);
    assertTrue(applet.soundOn);
    assertSame(applet.toggleImages[0], applet.soundToggle.upImage);
  }

  @Test
  public void pathsRunOnlyThroughFreeCells() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      player.place(0, 0, 0);
      // straight: four straight pieces and the head
      assertTrue(board.findPath(0, 0, 5, 0));
      // One straight run from column 0 to 5 is one path segment made of five steps, the last one
      // of piece 5.
      assertEquals(1, board.path.size());
      assertEquals(5, board.steps.size());
      assertEquals(5, ((Bounds) board.steps.lastElement()).piece);

      // round a wall: down, across, up
      player.place(1, 0, 1);
      player.place(1, 1, 1);
      assertTrue(board.findPath(0, 0, 2, 0));
      assertEquals(3, board.path.size());
      // The two atoms fill column 1 in rows 0 and 1, so the path goes down two rows, across two
      // columns and up two: three segments and six steps costing 32 each.
      assertEquals(6 * 32, board.pathCost);

      // walled in
      player.place(0, 1, 1);
      // With its right and lower neighbours filled, the atom at 0, 0 cannot move, and the failed
      // search leaves no steps.
      assertFalse(board.findPath(0, 0, 5, 5));
      assertTrue(board.steps.isEmpty());
    }
  }

  // a block of one colour with its top left at column 0, row 0
  void block(int width, int height) {
    AtomBoard board = applet.gameBoard;
    // Clears the board and the score so each block is scored on its own; callers hold the applet
    // lock.
    board.clearBoard();
    board.score = 0;
    for (int r = 0; r < height; r++)
      for (int c = 0; c < width; c++)
        player.place(c, r, 0);
  }

  @Test
  public void moleculesScoreBySizeAndCombo() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      // Beginner, level 1: (10 + 30 + 10) a molecule
      block(2, 2);
      assertTrue(board.checkMolecules());
      // Where combo is asserted, the score is 50 times it: 50 at 1, 100 at 2 and 150 at 3.
      assertEquals(50, board.score);
      assertEquals(1, board.combo);

      block(2, 3);
      board.combo = 0;
      board.checkMolecules();
      assertEquals(100, board.score);
      assertEquals(2, board.combo);
      // comboIndex stays 0 at combo 2 and moves to 1 at combo 3.
      assertEquals(0, applet.sidePanel.comboIndex);

      block(3, 3);
      board.combo = 0;
      board.checkMolecules();
      assertEquals(150, board.score);

      block(2, 2);
      board.combo = 2;
      board.checkMolecules();
      assertEquals(150, board.score);
      assertEquals(3, board.combo);
      assertEquals(1, applet.sidePanel.comboIndex);

      block(2, 2);
      player.place(1, 1, 1);
      // One atom of another colour inside the block keeps the 2 by 2 from counting.
      assertFalse(board.checkMolecules());
    }
  }

  @Test
  public void aChainAboveSixteenRaisesTheLevel() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      block(2, 2);
      // chain 15 plus one molecule is not yet above 16; the second block pushes it over, raising
      // the level to 2, resetting chain and adding 250 * 2 to the molecule's 50.
      board.chain = 15;
      board.checkMolecules();
      assertEquals(1, board.level);

      block(2, 2);
      board.combo = 0;
      board.checkMolecules();
      assertEquals(2, board.level);
      assertEquals(0, board.chain);
      assertTrue(board.levelUp);
      assertEquals(50 + 250 * 2, board.score);
      assertEquals(4, board.colorCount);
    }
  }

  @Test
  public void theRankFollowsTheScoreThresholds() {
    AtomBoard board = emptyBoard();
    synchronized (applet) {
      // The game-over screen is opened once; each assertion repaints it through textOf, so
      // changing board.score changes the rank it draws.
      applet.showGameOver();
    }
    int[] scores = { 999, 1000, 9999, 10000, 499999, 500000 };
    // Each pair sits on either side of a threshold: 999 and 1000, 9999 and 10000, 499999 and
    // 500000.
    String[] ranks = { "Dunce", "Lab Accident", "Grad Student", "Rocket Scientist", "Einstein", "Super Atomic Brain" };
    for (int i = 0; i < scores.length; i++) {
      board.score = scores[i];
      assertTrue(ranks[i], player.textOf(applet.gameOverScreen).contains(ranks[i]));
    }
  }
}
