/*
 * Runs the game's menus and screens: once assets load it builds the side panel and buttons, then
 * adds and removes the board, help, tutorial, time-trial, game-over, message and promo widgets in
 * the root widget tree. Button ids arrive in onButtonClicked. That method either acts at once or,
 * when a game is underway, opens a confirmation message and records pendingAction (and
 * pendingSkillLevel) so the OK handler can finish the request later. gameState, skillLevel and the
 * nullable overlay fields are state shared by the show and clear methods; a removed overlay's
 * field is set back to null, so later null checks treat it as gone. Page scripts are called
 * through JsCallTask for session start, play logging, score upload and tell-a-friend.
 */
package atom;

import java.awt.Font;
import java.net.URL;
import java.util.Date;
import java.util.Random;

import unnamed.AtomBoard;
import unnamed.BrightnessFilter;
import unnamed.DownloadPromoScreen;
import unnamed.FramedButton;
import unnamed.FramedLabel;
import unnamed.GameApplet;
import unnamed.GameAssets;
import unnamed.GameOverScreen;
import unnamed.HudPanel;
import unnamed.JsCallTask;
import unnamed.LoadingScreen;
import unnamed.Md5Digest;
import unnamed.MessageDialog;
import unnamed.PixelBuffer;
import unnamed.Region;
import unnamed.ScreenListener;
import unnamed.SoundPlayer;
import unnamed.TimeTrialHelpScreen;
import unnamed.TintFilter;
import unnamed.TutorialPanel;

public class AtomzApplet extends GameApplet implements ScreenListener {
	public static final int BEGINNER_LEVEL = 1;
	public static final int INTERMEDIATE_LEVEL = 2;
	public static final int ADVANCED_LEVEL = 3;
	public static final int EXPERT_LEVEL = 4;

	/**
	 * HELP while the tutorial panel covers the board, PLAY during a game, OVER after showGameOver.
	 */
	public static final int GAME_STATE_HELP = 0;
	public static final int GAME_STATE_PLAY = 1;
	public static final int GAME_STATE_OVER = 2;

	/**
	 * Values of pendingAction, read when the message dialog's OK button is clicked.
	 */
	public static final int ACTION_NEW_GAME = 0;
	public static final int ACTION_NEW_GAME_2 = 1;
	public static final int ACTION_CHANGE_SKILL = 2;
	public static final int ACTION_TIME_TRIAL = 3;
	public static final int ACTION_START_TUTORIAL = 5;

	/**
	 * Button ids passed to onButtonClicked; the new-game button uses the literal id 0 in
	 * buildMainMenu.
	 */
	public static final int BUTTON_TOGGLE_SOUND = 1;

	public static final int BUTTON_TUTORIAL_START = 2;
	public static final int BUTTON_AD = 3;

	public static final int BUTTON_LEVEL_BEGINNER = 10;
	public static final int BUTTON_LEVEL_INTERMEDIATE = 11;
	public static final int BUTTON_LEVEL_ADVANCED = 12;

	public static final int BUTTON_MESSAGE_OK = 20;
	public static final int BUTTON_MESSAGE_CANCEL = 21;

	public static final int BUTTON_BOARD_START = 22;
	public static final int BUTTON_BOARD_START_TUTORIAL = 23;

	public static final int BUTTON_TIME_TRIAL_START = 30;
	public static final int BUTTON_TIME_TRIAL = 34;

	public static final int BUTTON_GAME_OVER_NEW = 201;
	public static final int BUTTON_GAME_OVER_SCORE = 200;
	public static final int BUTTON_GAME_OVER_TAF = 202;

	public static final int[][] grayPalette = { { 0x80, 0x80, 0x80 }, { 0x80, 0x80, 0x80 }, { 0x8c, 0x8c, 0x8c }, { 0x40, 0x40, 0x40 }, { 0x0, 0x0, 0x0 }, };
	public static final int[][] tintPalette = { { 0x00, 0xff, 0x00 }, { 0x00, 0xff, 0x00 }, { 0x00, 0xff, 0x00 }, { 0x00, 0xff, 0x00 }, { 0x00, 0x00, 0x00 }, };

	public LoadingScreen loadingScreen;

	public Random random;

	public AtomBoard gameBoard;

	public SoundPlayer soundManager;

	public boolean soundOn;
	public GameAssets gameData;
	public TutorialPanel tutorialPanel;
	public FramedLabel startButton;
	public FramedLabel tutorialStartButton;
	public GameOverScreen gameOverScreen;
	public TimeTrialHelpScreen timeTrialOverlay;
	public FramedLabel timeTrialStartButton;
	public boolean timeTrialStarted;

	public boolean sessionStarted;
	public int reserved;
	public PixelBuffer highlightImage;
	public PixelBuffer hoverImage;
	public int gameCount;
	public FramedLabel soundToggle;

	/**
	 * Slots 0 to 2 hold the up, hover and pressed images for sound on, and slots 3 to 5 hold them
	 * for sound off; the sound toggle swaps between the two sets.
	 */
	public PixelBuffer[] toggleImages;

	/**
	 * Stays 0 until a level is chosen; startGame turns 0 into the beginner level for a
	 * non-tutorial game.
	 */
	public int skillLevel;
	/**
	 * Level chosen while a confirmation is open; applied only if OK is clicked with
	 * ACTION_CHANGE_SKILL pending.
	 */
	public int pendingSkillLevel;
	public int gameState;

	public FramedLabel expertButton;
	public HudPanel sidePanel;
	public FramedLabel beginnerButton;
	public FramedLabel intermediateButton;
	public FramedLabel advancedButton;
	public MessageDialog messageDialog;
	public int pendingAction;
	public boolean spareFlag;
	/**
	 * False until buildMainMenu has run; until then layoutPanels only sizes the loading screen.
	 */
	public boolean layoutReady;
	/**
	 * When set, the next startGame may show the promo screen and then clears the flag.
	 */
	public boolean playerMoved;
	public DownloadPromoScreen adDialog;
	public boolean appReady;
	public boolean logUser;
	public boolean scoreUpload;
	public boolean tellAFriend;
	public boolean logStarted;
	public boolean tutorialSeen;
	public int combosScored;
	public boolean bombUsed;

	public AtomzApplet() {
		random = new Random();
		soundOn = true;
		toggleImages = new PixelBuffer[6];
	}

	/**
	 * Replaces any open dialog with a new one whose height comes from its contentHeight, and gives
	 * it focus. Every caller here passes type 1 with no button label.
	 */
	public void showMessage(String title, String message, String buttonLabel,
			int type) {
		clearMessage();
		messageDialog = new MessageDialog(root, this, title, message,
				buttonLabel, type);
		messageDialog.setBounds(140, 32, 275, messageDialog.contentHeight);

		root.addWidget(messageDialog);
		root.setFocusWidget(messageDialog);
	}

	/**
	 * Reads the page flags, sets the title and build info, and creates the assets, sound player
	 * and loading screen. startApp runs here only if assetsReady reports true; otherwise it
	 * returns early.
	 */
	public void setUpApplet() {
		super.setUpApplet();
		logUser = getBooleanParam("LogUser");
		scoreUpload = getBooleanParam("ScoreUpload");
		tellAFriend = getBooleanParam("TellAFriend");

		title = "Atomica";

		final String ATOM_APP_DATE = "Thu Aug 22 15:17:51 2002";

		final int ATOM_APP_BUILD = 138;
		buildDate = ATOM_APP_DATE;
		buildNumber = ATOM_APP_BUILD;
		System.out.println("Build #" + ATOM_APP_BUILD + " (" + ATOM_APP_DATE
				+ ")");

		gameData = new GameAssets(this);
		assets = gameData;
		// A resbase parameter overrides the assets' resource base; without it the assets keep
		// their own default.
		String resBase = getParameter("resbase");
		if (resBase != null)
			gameData.resourceBase = resBase;
		else
			resBase = "";

		soundManager = new SoundPlayer();

		loadingScreen = new LoadingScreen(root, "ATOMICA");
		root.addWidget(loadingScreen);
		if (!assetsReady())
			return;
		startApp();
	}

	/**
	 * The sessionStarted check limits buildMainMenu to one run, after the assets report loaded and
	 * the loading screen reports finished.
	 */
	public synchronized void refresh() {
		super.refresh();
		// leave the loading screen once all assets are in
		if (!sessionStarted && gameData.loaded
				&& loadingScreen.isFinished())
			buildMainMenu();
	}

	/**
	 * Unpauses the board and removes the tutorial panel and both start buttons. The game-over
	 * screen and the time-trial widgets are left in place.
	 */
	public void clearOverlays() {
		if (gameBoard != null)
			gameBoard.paused = false;

		if (tutorialPanel != null) {
			root.removeWidget(tutorialPanel);
			tutorialPanel = null;
		}

		if (startButton != null) {
			root.removeWidget(startButton);
			startButton = null;
		}

		if (tutorialStartButton != null) {
			root.removeWidget(tutorialStartButton);
			tutorialStartButton = null;
		}
	}

	/**
	 * Ignored when muted or when the index is out of range; with soundCount 2, playSound(2) does
	 * nothing.
	 */
	public void playSound(int i) {
		if (!soundOn)
			return;
		if (i >= gameData.soundCount)
			return;
		soundManager.enqueue(gameData.sounds[i], 0);
	}

	public void cleanup() {
		loadingScreen.cleanup();
		gameData.unloadImages();
	}

	/**
	 * Swaps the loading screen for the side panel and its buttons. Each button's hover and pressed
	 * images are crops of background image 1 at the button's own coordinates, so the highlighted
	 * states line up with the art behind them.
	 */
	public void buildMainMenu() {

		new JsCallTask(this, "SessionStart", null);
		sessionStarted = true;
		root.removeWidget(loadingScreen);
		loadingScreen = null;

		sidePanel = new HudPanel(this);
		root.addWidget(sidePanel);

		// Id 0 is the new-game button.
		createTextButton(0, 7, 79, 110, 30);

		soundToggle = createTextButton(BUTTON_TOGGLE_SOUND, 5, 276, 21, 17);
		toggleImages[0] = soundToggle.upImage;
		toggleImages[1] = soundToggle.hoverImage;
		toggleImages[2] = soundToggle.pressedImage;
		// Sound-off images come from image 12. The pressed version is cropped from -1,-1 at one
		// pixel larger, which shifts its content by one pixel, the same way createTextButton
		// offsets its pressed images.
		toggleImages[3] = gameData.cropImage(
				gameData.images[12], 0, 0, 20, 16, null);
		toggleImages[4] = gameData.cropImage(
				gameData.images[12], 0, 0, 20, 16,
				new BrightnessFilter(1.3D));
		toggleImages[5] = gameData.cropImage(
				gameData.images[12], -1, -1, 21, 17,
				new BrightnessFilter(1.5D));
		createTextButton(BUTTON_TUTORIAL_START, 99, 273, 19, 21);

		// Despite its field name, this button sends BUTTON_TIME_TRIAL. Its pressed image is tinted
		// and cropped one pixel up and left, and its hover image uses a weaker tint.
		expertButton = createTextButton(BUTTON_TIME_TRIAL, 7, 158, 110, 24);
		highlightImage = gameData.cropImage(gameData.images[1],
				7, 158, 110, 24, new TintFilter(400, 320, 204));
		hoverImage = gameData.cropImage(gameData.images[1], 6,
				157, 110, 24, new TintFilter(400, 320, 204));
		expertButton.pressedImage = hoverImage;
		expertButton.hoverImage = gameData.cropImage(
				gameData.images[1], 7, 158, 110, 24,
				new TintFilter(340, 272, 173));

		// Blends the 88x28 strip of background under the level buttons half-and-half with image 6.
		// The blend gives hover images halfway between the plain art and the pressed art.
		int[] srcPixels = gameData.cropPixels(
				gameData.images[1], 19, 109, 88, 28);
		int[] destPixels = gameData
				.getPixels(gameData.images[6]);
		int[] combinedPixels = gameData
				.blend(srcPixels, destPixels, 88, 28, 0.5D);
		PixelBuffer combinedImage = new PixelBuffer(combinedPixels, 88, 28);

		// Each button's x minus 19 gives its offset into the 88-wide strip: beginner 19 maps to 0,
		// intermediate 47 to 28, advanced 84 to 65.
		beginnerButton = addImageButton(BUTTON_LEVEL_BEGINNER, 19, 109, 15, 28);
		beginnerButton.pressedImage = gameData.cropImage(
				gameData.images[6], 0, 0, 15, 28, null);
		beginnerButton.hoverImage = gameData.cropImage(combinedImage, 0, 0,
				15, 28, null);
		intermediateButton = addImageButton(BUTTON_LEVEL_INTERMEDIATE, 47, 109, 24, 28);
		intermediateButton.pressedImage = gameData.cropImage(
				gameData.images[6], 28, 0, 24, 28, null);
		intermediateButton.hoverImage = gameData.cropImage(combinedImage, 28,
				0, 24, 28, null);
		advancedButton = addImageButton(BUTTON_LEVEL_ADVANCED, 84, 109, 23, 28);
		advancedButton.pressedImage = gameData.cropImage(
				gameData.images[6], 65, 0, 24, 28, null);
		advancedButton.hoverImage = gameData.cropImage(combinedImage, 65, 0,
				24, 28, null);

		// Opens in the HELP state with the tutorial panel before the first layout.
		showTutorialButtons();

		layoutReady = true;
		layoutPanels();
		root.markAllDirty();
	}

	/**
	 * Picking the current level becomes a restart request. A switch happens at once when no game
	 * is in play or the board hasn't started; otherwise the user must confirm first.
	 */
	public void selectSkillLevel(int newLevel) {
		if (newLevel == skillLevel) {
			confirmNewGame();
			return;
		}
		if ((gameState != GAME_STATE_PLAY)
				|| ((gameBoard != null) && !gameBoard.started)) {
			setSkillLevel(newLevel);
		} else {
			if ((gameBoard != null) && gameBoard.tutorial)

				showMessage("End Tutorial?",
						"You must end the tutorial to\nplay a game. Ok?", null,
						1);
			else
				showMessage("Changing Skill Level",
						"You must start a new game to\nchange the skill level. Ok?", null, 1);
			pendingSkillLevel = newLevel;
			pendingAction = ACTION_CHANGE_SKILL;
		}
		return;
	}

	/**
	 * Marks only the matching button as inverted. The level has no effect until a new game starts,
	 * so newGame is always called.
	 */
	public void setSkillLevel(int newLevel) {
		skillLevel = newLevel;
		beginnerButton.inverted = skillLevel == BEGINNER_LEVEL;
		beginnerButton.invalidate();
		intermediateButton.inverted = skillLevel == INTERMEDIATE_LEVEL;
		intermediateButton.invalidate();
		advancedButton.inverted = skillLevel == ADVANCED_LEVEL;
		advancedButton.invalidate();
		expertButton.inverted = skillLevel == EXPERT_LEVEL;
		expertButton.invalidate();
		newGame();
		return;
	}

	public void clearGameOverScreen() {
		if (gameOverScreen != null) {
			root.removeWidget(gameOverScreen);
			gameOverScreen = null;
		}
	}

	/**
	 * Ignored while the time-trial help is showing. Outside play a game starts at once; during
	 * play the message wording depends on whether this is a tutorial or a time trial.
	 */
	public void confirmNewGame() {
		if (timeTrialOverlay != null)
			return;
		if (gameState != GAME_STATE_PLAY)
			newGame();
		else {
			if ((gameBoard != null) && gameBoard.tutorial)
				showMessage("End Tutorial?",
						"You must end the tutorial to\nplay a game. Ok?", null,
						1);
			else if (skillLevel == EXPERT_LEVEL)
				showMessage("Restart?", "Do you want to restart\nthe time trial?", null,
						1);
			else
				showMessage("New Game?", "Are you sure you want to\nstart a new game?", null, 1);
			pendingAction = ACTION_NEW_GAME;
		}
	}

	public void confirmTutorial() {
		if ((gameBoard != null) && gameBoard.tutorial)

			showMessage("Restart Tutorial?", "Would you like to restart\nthe tutorial?", null, 1);
		else
			showMessage("Play Tutorial?",
					"Would you like to stop the\ncurrent game to play the tutorial?", null, 1);
		pendingAction = ACTION_START_TUTORIAL;
	}

	/**
	 * The board sits right of the 124-wide panel and fills 124 to 433.
	 */
	public void layoutPanels() {
		if (!layoutReady) {
			loadingScreen.setBounds(0, 0, width, height);
			return;
		}
		sidePanel.setBounds(0, 0, 124, 298);
		if (gameBoard != null)

			gameBoard.setBounds(124, 0, 309, 298);
	}

	/**
	 * With skillLevel 0 and no tutorial, setSkillLevel(1) calls newGame, which calls
	 * startGame(false) again. That inner call sees level 1, builds the board and handles
	 * playerMoved. The outer call then finds playerMoved already cleared.
	 */
	public void startGame(boolean tutorial) {
		clearTimeTrialHelp();
		if (logStarted) {
			new JsCallTask(this, "LogEnd", null);
			logStarted = false;
		}
		if ((skillLevel == 0) && !tutorial)
			setSkillLevel(BEGINNER_LEVEL);
		else {
			if (logUser && !tutorial) {
				logStarted = true;
				new JsCallTask(this, "LogStart", null);
			}
			// Counts tutorials as well as games.
			gameCount++;
			clearOverlays();
			clearGameOverScreen();
			clearTimeTrialHelp();
			gameState = GAME_STATE_PLAY;
			if (gameBoard != null)
				root.removeWidget(gameBoard);
			if (tutorial)
				logEvent("Tutorial", null);
			// The expert level is what turns the board into a time trial; the old board was
			// removed just above.
			gameBoard = new AtomBoard(this, skillLevel == EXPERT_LEVEL, tutorial);
			root.addWidget(gameBoard);
			root.setActiveWidget(gameBoard);
			layoutPanels();
		}
		if (playerMoved) {
			// Offers the promo on about three quarters of the new games that follow a player move.
			if (Math.random() < 0.75D)
				showAdIfReady();
			playerMoved = false;
		}
	}

	public void newGame() {
		startGame(false);
	}

	/**
	 * Expects a board to exist; it pauses the board and places the game-over screen over it at the
	 * same bounds.
	 */
	public void showGameOver() {
		if (logStarted) {
			new JsCallTask(this, "LogEnd", null);
			logStarted = false;
		}
		gameBoard.paused = true;

		gameState = GAME_STATE_OVER;
		gameOverScreen = new GameOverScreen(this);

		root.addWidget(gameOverScreen);
		gameOverScreen.setBounds(124, 0, 309, 298);
	}

	/**
	 * Pauses any board and sets the HELP state. The start label depends on whether a game exists
	 * to continue.
	 */
	public void showTutorialButtons() {
		if (gameBoard != null)
			gameBoard.paused = true;

		gameState = GAME_STATE_HELP;
		tutorialPanel = new TutorialPanel(this);

		root.addWidget(tutorialPanel);
		tutorialPanel.setBounds(124, 0, 309, 298);

		startButton = new FramedButton(root, BUTTON_BOARD_START, this);

		root.addWidget(startButton);
		if (gameBoard == null) {
			startButton.label = "Pick a Skill Level or Click Here to Start";
		} else {
			startButton.label = "Click Here to Continue";
		}
		startButton.font = createFont("SansSerif", Font.PLAIN, 12);
		startButton.hasCursor = true;
		startButton.setBounds(141, 255, 275, 20);

		tutorialStartButton = new FramedButton(root, BUTTON_BOARD_START_TUTORIAL, this);

		root.addWidget(tutorialStartButton);
		tutorialStartButton.label = "Click Here to Play the TUTORIAL!";
		tutorialStartButton.font = createFont("SansSerif", Font.PLAIN, 12);
		tutorialStartButton.hasCursor = true;
		tutorialStartButton.setBounds(141, 227, 275, 20);
	}

	/**
	 * Unpauses the board, which showAdIfReady paused.
	 */
	public void clearAdDialog() {
		if (adDialog != null) {
			root.removeWidget(adDialog);
			adDialog = null;
			if (gameBoard != null)
				gameBoard.setPaused(false);
		}
	}

	public void clearMessage() {
		if (messageDialog != null) {
			root.removeWidget(messageDialog);
			messageDialog = null;
		}
	}

	/**
	 * Removes the time-trial help and its start button. The timeTrialStarted flag is not reset.
	 */
	public void clearTimeTrialHelp() {
		if (timeTrialOverlay != null) {
			root.removeWidget(timeTrialOverlay);
			timeTrialOverlay = null;
		}
		if (timeTrialStartButton != null) {
			root.removeWidget(timeTrialStartButton);
			timeTrialStartButton = null;
		}
	}

	/**
	 * The promo opens only if every screen image has pixels. Any image whose finished flag is set
	 * is reported on the console.
	 */
	public void showAdIfReady() {
		boolean ready = true;
		for (int i = 0; i < gameData.screenImages.length; i++) {
			if (gameData.screenImages[i].finished) {
				System.out.println("Failed to load ad image: "
						+ gameData.screenImageNames[i]);
			}
			if (!gameData.screenImages[i].hasPixels())
				ready = false;
		}
		if (ready) {
			if (gameBoard != null)
				gameBoard.setPaused(true);
			adDialog = new DownloadPromoScreen(this);
			adDialog.setBounds(0, 0, width, height);
			root.addWidget(adDialog);
		}
	}

	/**
	 * Gives no hover or pressed images; callers assign them.
	 */
	public FramedLabel addImageButton(int buttonId, int x, int y, int w, int h) {
		FramedLabel button = new FramedLabel(root, buttonId, this);
		button.setBounds(x, y, w, h);
		button.hasCursor = true;
		root.addWidget(button);
		return button;
	}

	/**
	 * Pressed images are cropped one pixel up and left and brightened by 1.5; hover images are
	 * cropped in place at 1.2.
	 */
	public FramedLabel createTextButton(int buttonId, int buttonX, int buttonY, int buttonWidth, int buttonHeight) {
		FramedLabel button = new FramedLabel(root, buttonId, this);
		button.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
		button.pressedImage = gameData.cropImage(
				gameData.images[1], buttonX - 1, buttonY - 1,
				buttonWidth, buttonHeight, new BrightnessFilter(1.5D));
		button.hoverImage = gameData.cropImage(
				gameData.images[1], buttonX, buttonY,
				buttonWidth, buttonHeight, new BrightnessFilter(1.2D));
		button.hasCursor = true;
		root.addWidget(button);
		return button;
	}

	/**
	 * Logs the click and closes the promo, then opens the adUrl parameter, or a default address,
	 * in a new window. Any failure, such as a malformed URL, is printed.
	 */
	public void openAdLink() {
		logCategory("Ad");
		logAction("Clicked");
		clearAdDialog();
		try {
			String url = getParameter("adUrl");
			if (url == null)
				url = "http://www.games.example/atomica.php";
			getAppletContext().showDocument(new URL(url), "_blank");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Accepts 1, on, yes or true in any case; a missing parameter or any other value gives false.
	 */
	public boolean getBooleanParam(String s) {
		String val = getParameter(s);
		if (val == null)
			return false;
		else
			return val.equalsIgnoreCase("1") || val.equalsIgnoreCase("on")
					|| val.equalsIgnoreCase("yes")
					|| val.equalsIgnoreCase("true");
	}

	public void onButtonHeld(int buttonId) {
	}

	public void onButtonClicked(int id) {
		switch (id) {
		case 0:
			confirmNewGame();
			break;

		case BUTTON_AD:
			openAdLink();
			break;

		case BUTTON_TOGGLE_SOUND:
			// Swaps all three images so the icon shows the new sound state.
			soundOn = !soundOn;
			if (soundOn) {

				soundToggle.upImage = toggleImages[0];

				soundToggle.hoverImage = toggleImages[1];

				soundToggle.pressedImage = toggleImages[2];
				soundToggle.invalidate();
				break;
			}
			soundToggle.upImage = toggleImages[3];

			soundToggle.hoverImage = toggleImages[4];

			soundToggle.pressedImage = toggleImages[5];
			soundToggle.invalidate();
			break;
		case BUTTON_TUTORIAL_START:
			// In HELP the tutorial starts only when no board exists; otherwise the help is closed
			// and play resumes. After game over it starts straight away. During a tutorial or with
			// no board the user is asked first; during a normal game the help screen opens.
			if (gameState == GAME_STATE_HELP) {
				if (gameBoard == null)
					startGame(true);
				else {
					clearOverlays();
					gameState = GAME_STATE_PLAY;
				}
			} else if (gameState == GAME_STATE_OVER) {
				clearOverlays();
				clearGameOverScreen();
				startGame(true);
			} else if ((gameBoard == null) || gameBoard.tutorial)
				confirmTutorial();
			else
				showTutorialButtons();
			break;

		case BUTTON_LEVEL_BEGINNER:
			selectSkillLevel(BEGINNER_LEVEL);
			break;

		case BUTTON_LEVEL_INTERMEDIATE:
			selectSkillLevel(INTERMEDIATE_LEVEL);
			break;

		case BUTTON_LEVEL_ADVANCED:
			selectSkillLevel(ADVANCED_LEVEL);
			break;

		case BUTTON_TIME_TRIAL:
			onTimeTrialRequest();
			break;

		case BUTTON_GAME_OVER_NEW:
			newGame();
			break;

		case BUTTON_GAME_OVER_SCORE:
			// Disables and recolours the report button before uploading.
			gameOverScreen.reportButton.setDisabled(true);
			gameOverScreen.reportButton.setPaletteColor(4, new Region(64, 128, 64));
			sendScore();
			break;

		case BUTTON_GAME_OVER_TAF:
			tellAFriend();
			break;

		case BUTTON_BOARD_START:
			// With no board this starts a game, and the following clearOverlays then finds nothing
			// left to remove. With a board it only closes the help and resumes.
			if (gameBoard == null)

				startGame(false);
			clearOverlays();
			gameState = GAME_STATE_PLAY;
			break;

		case BUTTON_BOARD_START_TUTORIAL:
			if (gameBoard == null)
				startGame(true);
			else
				confirmTutorial();
			break;

		case BUTTON_TIME_TRIAL_START:
			newGame();
			break;

		// Performs the action recorded when the message opened, then closes the dialog. Any other
		// value only closes it.
		case BUTTON_MESSAGE_OK:
			if (pendingAction == ACTION_CHANGE_SKILL) {
				// Applying the level also starts a new game through setSkillLevel.
				setSkillLevel(pendingSkillLevel);
				clearMessage();
				break;
			}
			if (pendingAction == ACTION_START_TUTORIAL) {
				startGame(true);
				clearMessage();
				break;
			}
			if (pendingAction == ACTION_NEW_GAME_2
					|| pendingAction == ACTION_NEW_GAME) {

				newGame();
				clearMessage();
				break;
			}
			if (pendingAction == ACTION_TIME_TRIAL) {

				clearMessage();
				// The dialog is cleared before the time-trial help is built, so the message does
				// not stay over it.
				startTimeTrial();
				break;
			}
			clearMessage();
			break;

		// Both branches only close the dialog; nothing pending is carried out.
		case BUTTON_MESSAGE_CANCEL:
			if (pendingAction == ACTION_NEW_GAME) {
				clearMessage();
				break;
			}
			clearMessage();
			break;
		}
	}

	public void onButtonPressed(int buttonId) {
		// Every button except the sound toggle plays click sound 2 when pressed.
		if (buttonId != BUTTON_TOGGLE_SOUND) {
			playSound(2);
			return;
		} else {
			return;
		}
	}

	public void startTimeTrial() {
		// This already starts a new expert-level game. Only the first call goes on to replace that
		// board with the time-trial help and start button; later calls leave the new game running.
		setSkillLevel(EXPERT_LEVEL);

		if (timeTrialStarted) {
			return;
		} else {
			timeTrialStarted = true;
			clearGameOverScreen();
			clearTimeTrialHelp();
			clearOverlays();
			if (gameBoard != null) {
				root.removeWidget(gameBoard);
				gameBoard = null;
			}
			timeTrialOverlay = new TimeTrialHelpScreen(this);
			timeTrialOverlay.setBounds(124, 0, 309, 298);
			root.addWidget(timeTrialOverlay);
			timeTrialStartButton = new FramedButton(root,
					BUTTON_TIME_TRIAL_START, this);
			root.addWidget(timeTrialStartButton);
			timeTrialStartButton.label = "START TIME TRIAL!";
			timeTrialStartButton.font = createFont("SansSerif", Font.BOLD, 18);
			timeTrialStartButton.hasCursor = true;
			timeTrialStartButton.setBounds(141, 245, 273, 30);
			return;
		}
	}

	/**
	 * Ignored while the time-trial help is showing. At the expert level it becomes a restart
	 * request. During a started game the user is asked first; otherwise the time trial begins at
	 * once.
	 */
	public void onTimeTrialRequest() {
		if (timeTrialOverlay != null)
			return;
		if (skillLevel == EXPERT_LEVEL) {
			confirmNewGame();
			return;
		}

		if ((gameState == GAME_STATE_PLAY)
				&& ((gameBoard == null) || gameBoard.started)) {
			if (gameBoard.tutorial) {
				showMessage("End Tutorial?",
						"You must end the tutorial to\ndo a time trial. Ok?", null,
						1);
			} else {
				showMessage("Time Trial",
						"You must end this game to\ndo a time trial. Ok?", null,
						1);
			}
			pendingAction = ACTION_TIME_TRIAL;
			return;
		}

		startTimeTrial();
	}

	/**
	 * Releases the sound player and the loaded images.
	 */
	public synchronized void destroy() {
		super.destroy();
		soundManager.stop();
		gameData.dispose();
	}

	public void sendScore() {
		// Expects a board, since the score is read from it.
		int score = gameBoard.score;
		String gameName = "ATOM";
		String password = "SCORE_SECRET_PLACEHOLDER";
		Random random1 = new Random();
		// The absolute value of a remainder modulo 1000000000 keeps rnd between 0 and 999999999.
		int i = Math.abs((random1.nextInt() + random.nextInt() + score) % 1000000000);
		Date date = new Date();
		date.toString();
		String params = "?game=" + gameName + "&score=" + score;
		// Hours above 12 drop by 12 and the suffix is chosen from the raw hour. For example,
		// 15:05:09 gives time=3:05:09 PM, with minutes and seconds padded to two digits.
		int hour = date.getHours();
		if (hour > 12)

			hour -= 12;
		params = params + "&time=" + hour + ":";
		if (date.getMinutes() < 10)
			params = params + "0";
		params = params + date.getMinutes() + ":";
		if (date.getSeconds() < 10)
			params = params + "0";
		params = params + date.getSeconds();
		if (date.getHours() >= 12)
			params = params + " PM";
		else
			params = params + " AM";
		params = params + "&date=" + (1 + date.getMonth()) + "/"
				+ date.getDate() + "/";
		// The year is sent as two digits, so a two-digit value below 10 gets a leading zero.
		if (date.getYear() % 100 < 10)
			params = params + "0";
		params = params + date.getYear() % 100;
		params = params + "&rnd=" + i;
		// the query is signed with a digest over the parameters and the shared secret
		String ac1 = params + password;
		Md5Digest md = new Md5Digest(ac1);
		params = params + "&ds=" + md.toHexString();
		// The first space, the one before AM or PM, becomes %20. This happens after the digest, so
		// the digest covers the unencoded text.
		int k = params.indexOf(" ");
		if (k > 0) {
			params = params.substring(0, k) + "%20" + params.substring(k + 1);
		}
		Object args[] = { params };
		new JsCallTask(this, "SendScore", args);
	}

	public void tellAFriend() {
		// Sends the board's current score to the page script, boxed as an Integer.
		Object args[] = { new Integer(gameBoard.score) };
		new JsCallTask(this, "TellAFriend", args);
	}
}
