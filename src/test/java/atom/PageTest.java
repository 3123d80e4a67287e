/*
 * Starts the applet through Player with page parameters and checks what it reports to the web
 * page, which shows up as "page call:" and "showDocument:" lines in Player.printed. start clears
 * that shared list and sets tutorialSeen, so no hint board appears; the @After method closes the
 * host. gameOver starts a game, sets its score to 1234 and ends it, and the tests then work with
 * the buttons and calls of the game-over screen.
 */
package atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import unnamed.AtomBoard;
import unnamed.DownloadPromoScreen;
import unnamed.GameAssets;
import unnamed.GameOverScreen;

public class PageTest {
  Player player;
  AtomzApplet applet;

  void start(String... parameters) throws Exception {
    Player.printed.clear();
    player = new Player(parameters);
    applet = player.applet;
    synchronized (applet) {
      applet.tutorialSeen = true;
    }
  }

  @After
  public void close() {
    player.close();
  }

  // a Beginner game with one move made
  AtomBoard playOneMove() {
    // Starts a game only when none exists; later calls reuse the current board.
    if (applet.gameBoard == null)
      player.click(applet.startButton);
    synchronized (applet) {
      applet.gameBoard.clearBoard();
      player.place(0, 0, 0);
    }
    player.moveAtom(0, 0, 4, 0);
    return applet.gameBoard;
  }

  GameOverScreen gameOver() {
    player.click(applet.startButton);
    synchronized (applet) {
      applet.gameBoard.score = 1234;
      // endGame runs under the lock, and the screen appears afterwards, so the test polls for it.
      applet.gameBoard.endGame();
    }
    player.waitFor(() -> applet.gameOverScreen != null);
    return applet.gameOverScreen;
  }

  @Test
  public void thePageHearsOfTheSessionAndEachGame() throws Exception {
    // LogUser=1 turns on the session call and the calls for each game.
    start("LogUser=1");
    player.waitForLine("page call: SessionStart()");
    gameOver();
    player.waitForLine("page call: LogStart()");
    player.waitForLine("page call: LogEnd()");

    Player.printed.clear();
    player.click(applet.gameOverScreen.playAgainButton);
    player.waitForLine("page call: LogStart()");
    // Answering yes to the new-game question ends the running game, so a LogEnd follows.
    player.click(60, 94);
    player.click(applet.messageDialog.primaryButton);
    player.waitForLine("page call: LogEnd()");
    // Starting a new game does not log the tutorial; only the help button, the tutorial's start
    // button and its dialog do.
    assertFalse(Player.printed.contains("page call: LogEvent(Tutorial, null)"));

    player.click(108, 283);
    player.click(applet.tutorialStartButton);
    player.click(applet.messageDialog.primaryButton);
    player.waitForLine("page call: LogEvent(Tutorial, null)");
  }

  @Test
  public void reportYourScoreSendsTheSignedScore() throws Exception {
    start("ScoreUpload=1");
    GameOverScreen screen = gameOver();
    assertEquals("Report Your Score", screen.reportButton.label);
    assertNull(screen.tellFriendButton);
    // Without LogUser no LogStart is sent, even though a game began.
    assertFalse(Player.printed.contains("page call: LogStart()"));

    LocalDateTime now = LocalDateTime.now();
    player.click(screen.reportButton);
    // Once clicked, the button is disabled and palette entry 4 has red 64.
    assertTrue(screen.reportButton.disabled);
    assertEquals(64, screen.reportButton.palette[4].red);
    player.waitFor(() -> Player.printed.stream().anyMatch(line -> line.startsWith("page call: SendScore(")));
    String call = Player.printed.stream().filter(line -> line.startsWith("page call: SendScore(")).findFirst().get();

    // The query carries a 12-hour time without a leading zero, %20 before AM or PM, a
    // month/day/two-digit-year date and a random number; ds must be 32 lower-case hex digits.
    Matcher query = Pattern.compile("page call: SendScore\\((\\?game=ATOM&score=1234&time=(\\d{1,2}):\\d\\d:\\d\\d%20([AP]M)"
        + "&date=(\\d{1,2})/(\\d{1,2})/(\\d\\d)&rnd=\\d+)&ds=([0-9a-f]{32})\\)").matcher(call);
    assertTrue(call, query.matches());
    // Hours 13 to 23 become 1 to 11; hours 0 and 12 stay as they are.
    int hour = now.getHour() > 12 ? now.getHour() - 12 : now.getHour();
    assertEquals(hour, Integer.parseInt(query.group(2)));
    assertEquals(now.getHour() >= 12 ? "PM" : "AM", query.group(3));
    assertEquals(now.getMonthValue(), Integer.parseInt(query.group(4)));
    assertEquals(now.getDayOfMonth(), Integer.parseInt(query.group(5)));
    assertEquals(String.format("%02d", now.getYear() % 100), query.group(6));
    // The signature is the MD5 of the query, with %20 turned back into a space and a fixed suffix
    // appended, taken over ISO-8859-1 bytes.
    String signed = query.group(1).replace("%20", " ") + "SCORE_SECRET_PLACEHOLDER";
    byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("ISO-8859-1"));
    // BigInteger(1, ...) reads the digest as positive and %032x keeps leading zeros, matching the
    // 32-digit field.
    assertEquals(String.format("%032x", new BigInteger(1, md5)), query.group(7));
  }

  @Test
  public void tellAFriendSendsTheScore() throws Exception {
    start("TellAFriend=1");
    GameOverScreen screen = gameOver();
    assertEquals("Tell A Friend", screen.tellFriendButton.label);
    player.click(screen.tellFriendButton);
    player.waitForLine("page call: TellAFriend(1234)");
  }

  @Test
  public void theGameOverButtonsShareOneRow() throws Exception {
    start("ScoreUpload=1", "TellAFriend=1");
    GameOverScreen screen = gameOver();
    // With both extra buttons, the labels break over two lines and the three widths sum to 289,
    // the width Play Again takes alone.
    assertEquals("Report Your\nScore", screen.reportButton.label);
    assertEquals("Play\nAgain", screen.playAgainButton.label);
    assertEquals("Tell A\nFriend", screen.tellFriendButton.label);
    assertEquals(96 + 97 + 96, screen.reportButton.width + screen.playAgainButton.width + screen.tellFriendButton.width);
    assertEquals(screen.playAgainButton.left + 97, screen.tellFriendButton.left);
    // Closes the first host before starting another; the @After method closes the second.
    player.close();

    start();
    screen = gameOver();
    assertNull(screen.reportButton);
    assertNull(screen.tellFriendButton);
    assertEquals(289, screen.playAgainButton.width);
  }

  // new games after a move until the download screen comes, as it does three times in four
  DownloadPromoScreen downloadScreen() {
    // At most 20 rounds; each plays one move and confirms a new game, after which the screen may
    // appear.
    for (int i = 0; i < 20 && applet.adDialog == null; i++) {
      playOneMove();
      player.click(60, 94);
      player.click(applet.messageDialog.primaryButton);
    }
    DownloadPromoScreen screen = applet.adDialog;
    assertTrue(applet.gameBoard.paused);
    // Waits until the return button shows and the fade reaches full alpha 255 before the caller
    // clicks.
    player.waitFor(() -> screen.returnButton.visible && screen.fadeAlpha == 255);
    return screen;
  }

  @Test
  public void theDownloadScreenComesAfterAGameWithAMove() throws Exception {
    start("adUrl=http://localhost/trial");
    // no move, no download screen
    player.click(applet.startButton);
    player.click(60, 94);
    player.click(applet.messageDialog.primaryButton);
    assertNull(applet.adDialog);

    player.click(downloadScreen().returnButton);
    assertNull(applet.adDialog);
    assertFalse(applet.gameBoard.paused);

    // The download button logs the ad click and opens the adUrl address in _blank.
    player.click(downloadScreen().downloadButton);
    assertNull(applet.adDialog);
    assertFalse(applet.gameBoard.paused);
    player.waitForLine("page call: LogEvent(Ad, Clicked)");
    player.waitForLine("showDocument: http://localhost/trial in _blank");
  }

  @Test
  public void colourParametersRecolourTheAtoms() throws Exception {
    int[][] defaults = new int[8][];
    for (int i = 0; i < 8; i++)
      defaults[i] = GameAssets.colors[i].clone();
    try {
      start("color0=10,20,30");
      // the white placeholder icon, scaled by 10/256, 20/256 and 30/256
      assertEquals(0xFF09131D, applet.gameData.fadedIcons[0][0].pixels[16 * 32 + 16]);
      assertEquals(0xFFFFFF3F, applet.gameData.fadedIcons[0][2].pixels[16 * 32 + 16]);
    } finally {
      for (int i = 0; i < 8; i++)
        GameAssets.colors[i] = defaults[i];
    }
  }
}
