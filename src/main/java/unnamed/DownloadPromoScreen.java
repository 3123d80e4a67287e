/*
 * Runs a promotional screen in three timed phases driven by tick: a 33-tick pause, then a fade-in
 * of the main picture, then a looping animation of a sliding feature list and a rotating,
 * cross-faded set of three pictures. tick only changes the counters and calls invalidate, while
 * paint reads the same fields to draw each frame, so the two share all animation state. The two
 * buttons stay hidden until the pause ends. attach and detach add them to and remove them from the
 * widget manager, and clicks come back through the ScreenListener callbacks.
 */
package unnamed;

import atom.AtomzApplet;

import java.awt.Rectangle;

public class DownloadPromoScreen extends Widget implements ScreenListener
{
	public void detach(WidgetManager manager)
	{
		super.detach(manager);
		manager.removeWidget(downloadButton);
		manager.removeWidget(returnButton);
	}


	public void onButtonHeld(int buttonId)
	{
	}

 public void onButtonPressed(int buttonId)
	{
		applet.playSound(2);
	}


	public void onButtonClicked(int buttonId)
	{
		if (buttonId == returnButtonId)
			applet.clearAdDialog();

		if (buttonId == downloadButtonId)
			applet.openAdLink();
	}


	public void tick()
	{
		super.tick();

		if (fadingIn)
		{
			// Phase one counts to 33 and then reveals the buttons; the early return keeps the
			// alpha fade from starting in that same tick.
			if (fadeTimer < 33) fadeTimer++;

			if (fadeTimer == 33)
			{
				fadingIn = false;
				downloadButton.setVisible(true);
				returnButton.setVisible(true);
			}

			invalidate();

			return;
		}

		if (fadeAlpha < 255)
		{
			// Phase two raises alpha by 15 per tick, reaching exactly 255 after 17 ticks (15 ×
			// 17), which is when paint starts drawing the full scene.
			fadeAlpha += 15;
			if (fadeAlpha > 255) fadeAlpha = 255;

			invalidate();

			return;
		}

		waveAngle += 0.15;

		// slideX moves from 453 to 212 in 31 ticks (453 − 8 × 31 = 205, clamped to 212);
		// imageOffsetX likewise climbs from −250 to 8.
		slideX -= 8;
		if (slideX <= 212) slideX = 212;
		
		imageOffsetX += 8;
		if (imageOffsetX > 8) imageOffsetX = 8;

		cycleTimer--;
		// Every 200 ticks (the first switch comes after 100) the picture index advances modulo 3
		// and pulseScale restarts at 0, so the new picture fades in over 25 ticks at 0.04 per
		// tick.
		if (cycleTimer <= 0)
		{
			cycleIndex = (cycleIndex + 1) % 3;
			pulseScale = 0;
			cycleTimer = 200;
		}
		
		if (pulseScale < 1.0)
		{
			pulseScale += 0.04;
			if (pulseScale >= 1.0)
			{
				pulseScale = 1.0;
			}
		}

		invalidate();
	}


	public void paint(Painter p)
	{
		// wipe out garbage
		p.tint = new Region(0, 0, 0);
		p.fillRect(0, 0, width, height);
		p.tint = new Region(73, 231, 20);
		p.fillRect(0, 0, width, 22);
		p.tint = new Region(73, 231, 20);
		p.fillRect(0, 266, width, 32);

		// While partly faded, only the first picture is drawn, at the current alpha; at alpha 0
		// only the background bars are shown.
		if ((fadeAlpha > 0) && (fadeAlpha < 255))
		{
			p.tintEnabled = true;
			p.tint = new Region(255, 255, 255, fadeAlpha);
			p.drawImage(applet.assets.screenImages[0], 0, 30);
			p.tintEnabled = false;
			return;
		}
		else if (fadeAlpha == 255)
			p.drawImage(applet.assets.screenImages[0], 0, 30);
		else
			return;

		p.font = applet.assets.headerFont;
		p.tint = new Region(0, 0, 0);
		p.drawString("Love Atomica?", 8, 8 * 2);

		String str = "Play it offline, anytime!";
		p.drawString(str, width - p.font.measureWidth(str) - 8, 8 * 2);

		// draw the feature list
		Rectangle bounds = new Rectangle(slideX, 110, 225, 144);
		
		for (int i = 0; i < promoLines.length; i++)
		{
			// compute highlight brightness
			final int brightness =
				(int)((Math.cos(-waveAngle + Math.abs(i) * 0.5) + 1) * 255 / 2);

			// print text
			p.font = applet.assets.bodyFont;
			p.tint = new Region(Math.min(brightness * 2, 255), 255, brightness);
			
			final int height = drawWrappedText(p, bounds, promoLines[i], 12, -1);
			
			// draw bullet
			p.tintEnabled = true;
			p.drawImage(applet.assets.screenImages[1], bounds.x - 16,
				bounds.y + (height - 13) / 2);
			p.tintEnabled = false;

			bounds.y += height + 4;
		}

		// draw graphics
		if (pulseScale != 0)
		{
			// The previous picture in the cycle is drawn opaque underneath (for cycleIndex 0 that
			// is screenImages[4]), and the current one goes over it with alpha 255 × pulseScale,
			// giving a cross-fade.
			p.drawImage(applet.assets.screenImages[2 + ((cycleIndex + (3 - 1)) % 3)],
				imageOffsetX, 114);
		}

		p.tintEnabled = true;

		p.tint = new Region(255, 255, 255, (int)(255 * pulseScale));

		p.drawImage(applet.assets.screenImages[2 + cycleIndex], imageOffsetX, 114);

		p.tintEnabled = false;
	}

 public DownloadPromoScreen(AtomzApplet applet)
	{
		super(applet.root);

		this.applet = applet;

		fadeAlpha = 0;
		fadeTimer = 0;
		imageOffsetX = -250;
		fadingIn = true;
		slideX = 453;

		downloadButton = new FramedButton(parent, downloadButtonId, this);
		downloadButton.borderWidth = 1;
		downloadButton.hasCursor = true;
		downloadButton.font = applet.assets.headerFont;
		downloadButton.label = "Click to Download Free Trial";
		downloadButton.setPalette(buttonPalette);
		downloadButton.setBounds(8, 270, 205, 24);
		downloadButton.setVisible(false);

		returnButton = new FramedButton(parent, returnButtonId, this);
		returnButton.borderWidth = 1;
		returnButton.hasCursor = true;
		returnButton.font = applet.assets.headerFont;
		returnButton.label = "Click here to Return to Game";
		returnButton.setPalette(buttonPalette);
		returnButton.setBounds(221, 270, 205, 24);
		returnButton.setVisible(false);
	}


	public void attach(WidgetManager manager)
	{
		super.attach(manager);
		manager.addWidget(downloadButton);
		manager.addWidget(returnButton);
	}

 public AtomzApplet applet;
 public int fadeTimer;
 public boolean fadingIn;
 public int fadeAlpha;
 public int slideX;
 public int imageOffsetX;
 public int cycleTimer = 100; public int cycleIndex;
 public double pulseScale = 1;
 
 public double waveAngle; public FramedButton downloadButton; public FramedButton returnButton;
 
 public static int downloadButtonId = 0;
 public static int returnButtonId = 1;

	public static final int buttonPalette[][] =
	{
		{ 0, 0, 0 },
		{ 73, 231, 20 },
		{ 128, 255, 0 },
		{ 255, 255, 255 },
		{ 0, 0, 0 },
	};


 public static final int columnOffsets[] =
	{
		188, 217, 245, 282, 319, 354
	};


	public static String promoLines[] =
	{
		"Amazing new 3d-rendered graphics!",
		"All-new features, like deadly Biohazards and Bonus Molecules!",
		"Can you conquer the Radiation, Magnetic, and Supercollider Rounds?",
		"New Action mode challenges you to play in real-time!",
		"Nuclear sound fx and music!",
		"Just 2.7mb to download!",
	};


	public static final int spriteFrames[] =
	{
		0, 1, 2, 3, 2, 1
	};

}
