/*
 * Shows the end-of-game summary: a panel with the board grid, the level, time, atoms and combo
 * figures read from applet.gameBoard, and a rank chosen from the score. The buttons depend on the
 * applet's scoreUpload and tellAFriend flags. attach creates and registers them, setBounds places
 * them in one row, and detach removes them. attach must run before setBounds, because setBounds
 * uses playAgainButton without a null check. The play time is taken once in the constructor, so
 * the time shown stays fixed while the screen is open.
 */
package unnamed;

import atom.AtomzApplet;

import java.awt.Color;
import java.awt.Font;

public class GameOverScreen extends Widget
{
	public void detach(WidgetManager manager)
	{
		if (reportButton != null) manager.removeWidget(reportButton);
		manager.removeWidget(playAgainButton);
		if (tellFriendButton != null) manager.removeWidget(tellFriendButton);
	}

 public void paint(Painter p)
	{
		// draw panel
		p.drawImage(applet.assets.images[0], 0, 0);

		for (int r = 0; r < 8; r++) for (int c = 0; c < 9; c++)
			p.drawImage(applet.assets.images[11], AtomBoard.columnX(c), AtomBoard.rowY(r));
			
		p.drawImage(applet.assets.images[21], 9, 177);

		// board tiles shown inside the statistics frame
		Painter g = new Painter(p);
		// The shadow tiles go through a copy of the painter clipped to the statistics frame, so
		// only tiles under that frame are covered while p itself stays unclipped.
		g.setClip(66, 70, 174, 89);
		
		for (int r = 0; r < 8; r++) for (int c = 0; c < 9; c++)
			g.drawImage(applet.assets.shadowTile, AtomBoard.columnX(c), AtomBoard.rowY(r));

		p.setTint(new Color(0, 255, 0));
		p.drawFrame(66, 70, 173, 88);

		// game over
		p.font = titleFont;
		final String str = "GAME OVER";
		final int width = p.font.measureWidth(str);

		p.setTint(Color.black);
		// The black copy sits 3 pixels right and 2 pixels down from the green one, acting as a
		// drop shadow.
		p.drawString(str, (this.width - width) / 2 + 2, 32 + p.font.ascent + 1);
		p.setTint(new Color(0, 255, 0));
		p.drawString(str, (this.width - width) / 2 - 1, 32 + p.font.ascent - 1);

		// statistics
		p.font = smallFont;
		p.setTint(new Color(0, 255, 0));
		int baseY = 91;
		int lineSkip = 18;

		if (!applet.gameBoard.timeTrial)
		{
			String str2 = "Level Reached:";
			// Labels are right-aligned to x = 185 and values are drawn from x = 191, leaving a
			// 6-pixel gap.
			p.drawString(str2, 185 - p.font.measureWidth(str2), baseY);
			baseY += lineSkip;
		}
		else
			baseY += lineSkip / 2;

		String str2 = "Time Played:";
		p.drawString(str2, 185 - p.font.measureWidth(str2), baseY);

		str2 = "Atoms Collected:";
		p.drawString(str2, 185 - p.font.measureWidth(str2), baseY + lineSkip);

		str2 = "Biggest Combo:";
		p.drawString(str2, 185 - p.font.measureWidth(str2), baseY + lineSkip * 2);

		p.setTint(new Color(255, 244, 0));

		if (!applet.gameBoard.timeTrial)
		{
			str2 = "" + (applet.gameBoard.level);
			// baseY has already moved down one line, so the level value is drawn one line back up,
			// beside its label.
			p.drawString(str2, 191, baseY - lineSkip);
		}

		// Time is shown as minutes:seconds with two-digit seconds; for example, 125 seconds
		// becomes 2:05.
		String timer = "" + (elapsedSeconds / 60) + ":";

		if (elapsedSeconds % 60 < 10)
			timer += "0";

		timer += (elapsedSeconds % 60);
		str2 = "" + timer; p.drawString(str2, 191, baseY);

		str2 = "" + (applet.gameBoard.atomsCleared);
		p.drawString(str2, 191, baseY + lineSkip);

		str2 = "x" + (applet.gameBoard.maxCombo);
		p.drawString(str2, 191, baseY + 2 * lineSkip);

		// rank
		p.font = mediumFont;
		p.setTint(new Color(123, 186, 33));
		str2 = "Your Rank";
		p.drawString(str2, 200 - p.font.measureWidth(str2) / 2, 213);

		int rank = 0;

		// Scanning from the highest threshold down picks the largest one the score reaches; a
		// score of 9500 stops at 8000, index 8, Grad Student. A score below 0 leaves rank at 0.
		for (int i = rankThresholds.length - 1; i >= 0; i--)
		{
			if (applet.gameBoard.score >= rankThresholds[i])
			{
				rank = i;
				break;
			}
		}

		p.font = largeFont;
		p.setTint(new Color(90, 255, 8));
		p.drawString(rankNames[rank], 200 - p.font.measureWidth(rankNames[rank]) / 2, 230);

		p.font = mediumFont;
		final String str3 = rankMessages[rank];
		final int width2 = p.font.measureWidth(str3);

		p.setTint(Color.black);
		// The rank message gets a 1-pixel black shadow below and to the right of its yellow text.
		p.drawString(str3, (this.width - width2) / 2 + 1, 164 + p.font.ascent + 1);

		p.setTint(new Color(255, 244, 0));
		p.drawString(str3, (this.width - width2) / 2, 164 + p.font.ascent);
	}

 public GameOverScreen(AtomzApplet applet)
	{
		super(applet.root);
		
		this.applet = applet;
		titleFont = this.applet.createFont("SansSerif", Font.BOLD, 32);
		smallFont = this.applet.createFont("SansSerif", Font.BOLD, 12);
		mediumFont = this.applet.createFont("SansSerif", Font.BOLD, 13);
		largeFont = this.applet.createFont("SansSerif", Font.BOLD, 18);
		rankFont = this.applet.createFont("SansSerif", Font.BOLD, 26);
		// Milliseconds since gameBoard.startTime, truncated to whole seconds by the integer
		// division.
		elapsedSeconds = (int)((System.currentTimeMillis() - this.applet.gameBoard.startTime) / 1000);
	}

	// lays the buttons out in one row, 289 pixels wide in total
 public void setBounds(int l, int t, int w, int h)
	{
		super.setBounds(l, t, w, h);

		int btnCount = 1;
		if (reportButton != null) btnCount++;
		if (tellFriendButton != null) btnCount++;

		int runningLeft = 0;

		// Widths for each button set: all three get 96, 97 and 96; report plus play get 144 and
		// 145; play plus tell-a-friend get 145 and the remaining 144; play alone spans all 289.
		if (reportButton != null)
		{
			int buttonWidth = 96;

			if (tellFriendButton == null)
				buttonWidth = 144;

			reportButton.setBounds(left + 9, top + 253, buttonWidth, 29);
			runningLeft += buttonWidth;
		}

		int buttonWidth = 289;

		if (reportButton != null && tellFriendButton != null)
			buttonWidth = 97;
		else if (reportButton != null || tellFriendButton != null)
			buttonWidth = 145;

		playAgainButton.setBounds(left + 9 + runningLeft, top + 253, buttonWidth, 29);
		runningLeft += buttonWidth;

		if (tellFriendButton != null)
			tellFriendButton.setBounds(left + 9 + runningLeft, top + 253, 289 - runningLeft, 29);
	}

 public void attach(WidgetManager manager)
	{
		// With both optional buttons present, the labels are split over two lines and use a
		// 12-point font, since each button is then only 96 or 97 pixels wide.
		boolean threeButtons = applet.scoreUpload && applet.tellAFriend;

		if (applet.scoreUpload)
		{
			reportButton = new FramedButton(manager, AtomzApplet.BUTTON_GAME_OVER_SCORE, applet);

			if (threeButtons)
			{
				reportButton.label = "Report Your\nScore";
				reportButton.font = applet.createFont("SansSerif", Font.BOLD, 12);
			}
			else
				reportButton.label = "Report Your Score";
			
			reportButton.highlightIndex = 12;
			reportButton.hasCursor = true;
			reportButton.setPalette(buttonPalette);
			manager.addWidget(reportButton);			
		}

		playAgainButton = new FramedButton(manager, AtomzApplet.BUTTON_GAME_OVER_NEW, applet);

		if (threeButtons)
		{
			playAgainButton.label = "Play\nAgain";
			playAgainButton.font = applet.createFont("SansSerif", Font.BOLD, 12);
		}
		else
			playAgainButton.label = "Play Again";

		playAgainButton.highlightIndex = 12;
		playAgainButton.hasCursor = true;
		playAgainButton.setPalette(buttonPalette);
		manager.addWidget(playAgainButton);

		if (applet.tellAFriend)
		{
			tellFriendButton = new FramedButton(manager, AtomzApplet.BUTTON_GAME_OVER_TAF, applet);

			if (threeButtons)
			{
				tellFriendButton.label = "Tell A\nFriend";
				tellFriendButton.font = applet.createFont("SansSerif", Font.BOLD, 12);
			}
			else
				tellFriendButton.label = "Tell A Friend";

			tellFriendButton.highlightIndex = 12;
			tellFriendButton.hasCursor = true;
			tellFriendButton.setPalette(buttonPalette);
			manager.addWidget(tellFriendButton);
		}
	}


	/**
	 * rankNames, rankMessages and rankThresholds are parallel arrays of 23 entries indexed by the
	 * same rank; the thresholds must stay ascending for the top-down scan in paint to pick the
	 * right rank.
	 */
	public String rankNames[] =
	{
		"Dunce",
		"Lab Accident",
		"Atomic Hamster",
		"Guinea Pig",
		"Homer",
		"Janitor",
		"Experimenter",
		"Undergrad",
		"Grad Student",
		"Rocket Scientist",
		"Nuclear Physicist",
		"Associate Professor",
		"Professor",
		"Professor Emeritus",
		"Genius",
		"Super Genius",
		"Mega Genius",
		"Ultra Genius",
		"Hyper Genius",
		"Giga Genius",
		"Stephen Hawking",
		"Einstein",
		"Super Atomic Brain",
	};


 public String rankMessages[] =
	{
		"You must be joking.",
		"Are you even awake?",
		"Not trying very hard?",
		"Better luck next time.",
		"Nice try.",
		"Some room for improvement.",
		"Getting better...",
		"Keep practicing!",
		"Not too bad.",
		"Pretty good.",
		"You know what you're doing.",
		"Good work!",
		"Terrific job!",
		"Stupendous!",
		"Awe-inspiring!",
		"That's incredible!",
		"Totally unbelievable!",
		"Good heavens! It's not possible!",
		"I can't believe it!",
		"My head's going to explode!",
		"Can this really be happening?",
		"Impossible, but it's true!",
		"HEAVENS TO BETSY!",
	};


 public int rankThresholds[] =
	{
		0,				// Dunce
		1000,			// Lab Accident
		2000,			// Atomic Hamster
		3000,			// Guinea Pig
		4000,			// Homer
		5000,			// Janitor
		6000,			// Experimenter
		7000,			// Undergrad
		8000,			// Grad Student
		10000,			// Rocket Scientist
		12000,			// Nuclear Physicist
		15000,			// Associate Professor
		20000,			// Professor
		30000,			// Professor Emeritus
		40000,			// Genius
		60000,			// Super Genius
		80000,			// Mega Genius
		100000,			// Ultra Genius
		125000,			// Hyper Genius
		150000,			// Giga Genius
		200000,			// Stephen Hawking
		300000,			// Einstein
		500000,			// Super Atomic Brain
	};

 public AtomzApplet applet;
 public BitmapFont titleFont, smallFont, mediumFont, largeFont, rankFont;
 public int elapsedSeconds; public FramedButton reportButton;
 public FramedButton playAgainButton;
 public FramedButton tellFriendButton;

	public static final int buttonPalette[][] =
	{
		{ 0, 255, 0 },
		{ 0, 85, 41 },
		{ 0, 128, 51 },
		{ 0, 170, 62 },
		{ 255, 255, 255 },
	};

}
