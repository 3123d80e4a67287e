/*
 * Supplies the image, screen-image and sound file names and fixed game settings to the ImageBank
 * base, and turns the loaded images into ready-made sprite sets. The constructor lets applet
 * parameters replace rows of the shared static colors table, and loadSprites then builds, for each
 * of the eight colors, tinted and composited six-frame zapper strips, separate frames, faded
 * icons, a halo and lightning bolts in two orientations. It also cuts digits, darkens the tile and
 * rotates each of three bar pieces four ways. loadSprites advances loadProgress towards
 * loadProgressMax and calls finishLoading before loading screen images and fonts.
 */
package unnamed;

import atom.AtomzApplet;

import java.awt.Font;
import java.util.StringTokenizer;

public class GameAssets extends ImageBank
{
	public String[] getImageNames() { return imageNames; }
	public String[] getSoundNames() { return soundNames; }
	public int getTimeLimit() { return 1000 * 10; }
	public double getSpeed()
	{
		return .25;
	}
	/**
	 * Matches the eight rows of colors and the size 8 of every per-color sprite array below.
	 */
	public int getColorSetCount() { return 8; }
	/**
	 * Static and written by the constructor, so parameter overrides carry over to every later
	 * GameAssets instance. Components above 255 stay as given here; the lightning tint below caps
	 * each component at 255 after adding 64.
	 */
	public static final int[][] colors = new int[][] { { 300, 32, 32 }, { 62, 152, 300 }, { 300, 300, 64 }, { 350, 50, 285 }, { 146, 0, 255 }, { 300, 144, 0 }, { 255, 255, 255 }, { 0, 255, 0 } };
	public static final int[][] frameCounts = new int[][] { { 0, 1, 4, 3, 1, 7, 4, 5, 3, 4, 4, 19 }, { 4, 4, 2, 4, 1, 2, 3, 1, 4, 5, 4, 3, 1, 7, 4, 5, 3, 4, 4, 19 }, { 2, 16, 2, 9, 1, 5, 4, 4, 1, 4, 4, 4, 3, 3, 4, 9, 0, 28, 5, 25 }, { 3, 16, 4, 9, 3, 2, 4, 4, 1, 4, 4, 4, 3, 3, 4, 15, 0, 17, 5, 20, 2, 11, 5, 21 }, { 5, 24, 4, 6, 3, 2, 4, 3, 1, 2, 4, 2, 3, 2, 4, 8 }, { 2, 17, 4, 6, 3, 2, 4, 3, 1, 2, 4, 2, 3, 2, 4, 8 }, { 2, 15, 1, 6, 4, 13, 0, 1, 1, 2, 4, 2, 3, 2, 4, 13, 0, 11, 2, 12, 5, 31, 2, 8 }, { 2, 9, 1, 7, 4, 8, 0, 7, 1, 4, 4, 4, 1, 15 }, { 4, 11, 2, 11, 2, 5, 0, 6, 2, 3, 4, 11, 0, 34, 2, 7, 5, 25, 2, 9 }, { 4, 4, 2, 3, 5, 9, 2, 3, 4, 5 }, { 2, 12, 1, 5, 4, 8, 3, 16, 1, 1, 4, 24, 0, 12, 2, 9, 5, 5, 2, 3, 3, 2 }, { 2, 6, 5, 7, 2, 11 }, { 1, 6, 3, 8, 1, 7 }, { 3, 12, 4, 20 }, { 5, 12, 4, 4, 5, 10, 2, 1, 4, 1 } };
	public String[] imageNames = new String[] {
		"main8.gif",
		"sidebar1.gif",
		"lightbig.gif",
		"bar_horz.gif",
		"bar_turn.gif",
		"bar_arrow.gif",
		"skillson1.gif",
		"atomicon6.gif",
		"newatommask3.gif",
		"lightningstrip1.gif",
		"zapperstrip.gif",
		"maintile6.gif",
		"soundoff1.gif",
		"bombstrip5.gif",
		"instruction_mid.gif",
		"atomicbombtext6.gif",
		"newlevelup.gif",
		"atomicnumerals.gif",
		"head1.gif",
		"head2.gif",
		"mouthstrip1.gif",
		"prof_infobar1.gif",
		"combotext2.gif",
		"leveloverlay1.gif",
		"levelnumerals2.gif",
		"combooverlay1.gif",
		"combonumbers1.gif",
		"textstrip-a.gif",
		"textstrip-b.gif",
		"textstrip-c.gif",
		"blastoverlay3.gif",
		"howtoplay.gif",
		"bigblastanim4.gif",
		"bigredx.gif",
		"combohelp2.gif",
		"symbols2.gif",
	};
	
	public String[] screenImageNames = new String[] {
		"intertitle.gif",
		"intersymbol.gif",
		"interscreen1.jpg",
		"interscreen2.jpg",
		"interscreen3.jpg",
	};
	public String[] soundNames = new String[] {
		"blank.au",
		"bad.au",
		"buttonclick3.au",
		"disappear4.au",
		"error1.au",
		"select1.au",
		"placeball1.au",
		"disappear1.au",
		"go1.au",
		"electric1.au",
		"electric2.au",
		"electric3.au",
		"gameover1.au",
		"levelup1.au",
		"combo2.au",
		"supercombo2.au",
		"megacombo2.au",
		"ultracombo1.au",
		"hypercombo2.au",
		"gigacombo1.au",
		"maxcombo1.au",
		"warning.au",
		"timebonus.au",
		"nukeblast1.au",
		"atomicbomb1.au",
		"buttonclick.au"
	};

	public AtomzApplet applet;
	public PixelBuffer[] smallIcons = new PixelBuffer[8];
	public PixelBuffer[] haloSprites = new PixelBuffer[8];
	public PixelBuffer[][] barRotations = new PixelBuffer[3][4];
	public PixelBuffer[] digitImages = new PixelBuffer[10];
	public PixelBuffer[][] fadedIcons = new PixelBuffer[5][8];
	public PixelBuffer[][][] lightningSprites = new PixelBuffer[2][8][6];
	public PixelBuffer[][] frameSprites = new PixelBuffer[8][6];
	public PixelBuffer[] maskSprites = new PixelBuffer[8];
	public PixelBuffer[] lightSprites = new PixelBuffer[8];
	public PixelBuffer[] glowSprites = new PixelBuffer[8];
	public PixelBuffer shadowTile;
	public PixelBuffer[] screenImages;
	public BitmapFont headerFont;
	public BitmapFont bodyFont;

	public GameAssets(AtomzApplet applet)
	{
		super(applet);
		this.applet = applet;
		// applet parameters "color0".."color7" override the default colors
		for (int i = 0; i < colors.length; ++i)
		{
			String colorText = gameApplet.getParameter("color" + i);
			if (colorText != null)
			{
				// Splits on commas and spaces, so "10, 20, 30" sets the row to {10, 20, 30}; fewer
				// than three tokens throws NoSuchElementException and a non-number throws
				// NumberFormatException, aborting construction, while tokens after the third are
				// ignored.
				StringTokenizer st = new StringTokenizer(colorText, ", ");
				for (int j = 0; j < 3; ++j)
					colors[i][j] = new Integer(st.nextToken()).intValue();
			}
		}
	}

	public void loadSprites()
	{
		int[] iconSprite = getPixels(images[7]);
		int[][] maskSteps = new int[5][];
		maskSteps[0] = extractMask(images[8]);
		// Step i is maskSteps[0] faded by (32-i)/32, from 32/32 down to 28/32; step 0 is itself
		// replaced by its fade at factor 1.
		for (int i = 0; i < 5; ++i)
			maskSteps[i] = fade(maskSteps[0], 32, 32, (32d - i) / 32d);
		int[][] strikeStrip = new int[6][];
		// Six 12x6 bolt frames lie side by side in the strip, frame i starting at x = 12*i.
		for (int i = 0; i < 6; ++i)
			strikeStrip[i] = cropPixels(images[9], i*12, 0, 12, 6);
		int[] tileFullRaw = getPixels(images[11]);
		// Strips hold six 32x32 frames side by side in a 192-pixel-wide row, so row j of frame i
		// starts at index j*192 + i*32; each row of the source tile is copied into every frame.
		int[] tileSprite = new int[32*32*6];
		for (int i = 0; i < 6; ++i)
			for (int j = 0; j < 32; ++j)
				System.arraycopy(tileFullRaw, j*32, tileSprite, j*32*6 + i*32, 32);
		int[] tileMask = new int[32*32*6];
		for (int i = 0; i < 6; ++i)
			for (int j = 0; j < 32; ++j)
				System.arraycopy(tileFullRaw, j*32, tileMask, j*32*6 + i*32, 32);
		int[] zapperStrip = getPixels(images[10]);
		int[] zapperFrame = cropPixels(images[10], 0, 0, 32, 32);
		int[] zapperFades = new int[6*32*32];
		int[] glowImages = new int[6*32*32];
		int[] maskImages = new int[6*32*32];
		for (int i = 0; i < 6; ++i)
		{
			int[] zapperSprite = zapperFrame;
			int[] lightSprite = iconSprite;
			int[] maskSprite = maskSteps[0];
			// Frame 0 stays unfaded. For later frames the zapper fades out by (6-i)/6, from 5/6 down
			// to 1/6, while the light and mask fade in by (i+1)/6, from 2/6 up to 6/6.
			if (i != 0)
			{
				zapperSprite = fade(zapperSprite, 32, 32, (6-i)/6d);
				lightSprite = fade(lightSprite, 32, 32, (i+1)/6d);
				maskSprite = fade(maskSprite, 32, 32, (i+1)/6d);
			}
			for (int j = 0; j < 32; ++j)
			{
				System.arraycopy(zapperSprite, j*32, zapperFades, i*32 + j*32*6, 32);
				System.arraycopy(lightSprite, j*32, glowImages, i*32 + j*32*6, 32);
				System.arraycopy(maskSprite, j*32, maskImages, i*32 + j*32*6, 32);
			}
		}
		// Nine steps: one per color in the loop below plus one after finishLoading.
		loadProgressMax = 9;
		for (int i = 0; i < 8; ++i)
		{
			TintFilter colorFilter = new TintFilter(colors[i][0], colors[i][1], colors[i][2]);
			// The order matters because each stage composites onto the previous result.
			// lightSprites is the tile with the tinted zapper strip, and glowSprites adds the glow
			// through the mask on top of that.
			int[] tempImage = overlay(tileMask, tint(zapperFades, 6*32, 32, colorFilter), 6*32, 32);
			lightSprites[i] = new PixelBuffer(tempImage, 6*32, 32);
			tempImage = overlayMasked(tempImage, tint(glowImages, 6*32, 32, colorFilter), maskImages, 6*32, 32);
			glowSprites[i] = new PixelBuffer(tempImage, 6*32, 32);
			tempImage = tint(zapperStrip, 6*32, 32, colorFilter);
			// Cuts the tinted strip into six separate 32x32 frames, taking row k of frame j from
			// index j*32 + k*192.
			for (int j = 0; j < 6; ++j)
			{
				int[] frame = new int[32*32];
				for (int k = 0; k < 32; ++k)
					System.arraycopy(tempImage, j*32 + k*32*6, frame, k*32, 32);
				frameSprites[i][j] = new PixelBuffer(frame, 32, 32);
			}
			tempImage = overlay(tileSprite, tempImage, 6*32, 32);
			maskSprites[i] = new PixelBuffer(tempImage, 6*32, 32);
			haloSprites[i] = tintImage(images[2], colorFilter);
			// The icon is tinted first and then cut by the unfaded mask; levels 1 to 4 fade this
			// result by 31/32 down to 28/32.
			tempImage = applyMask(tint(iconSprite, 32, 32, colorFilter), maskSteps[0], 32, 32);
			fadedIcons[0][i] = new PixelBuffer(tempImage, 32, 32);
			for (int j = 1; j < 5; ++j)
				fadedIcons[j][i] = new PixelBuffer(fade(tempImage, 32, 32, (32d - j)/32d), 32, 32);
			smallIcons[i] = new PixelBuffer(tempImage, 32, 32);
			// Lightning uses a lighter tint, each component plus 64 and capped at 255, so {62,
			// 152, 300} becomes {126, 216, 255}.
			colorFilter = new TintFilter(Math.min(colors[i][0] + 64, 255), Math.min(colors[i][1] + 64, 255), Math.min(colors[i][2] + 64, 255));
			for (int j = 0; j < 6; ++j)
			{
				int[] tempImage2 = tint(strikeStrip[j], 12, 6, colorFilter);
				lightningSprites[0][i][j] = new PixelBuffer(tempImage2, 12, 6);
				// The rotated copy swaps dimensions to 6x12 for the other bolt orientation.
				tempImage2 = rotate(tempImage2, 12, 6);
				lightningSprites[1][i][j] = new PixelBuffer(tempImage2, 6, 12);
			}
			loadProgress++;
		}
		// the ten 10x20 digits of the score popups
		for (int i = 0; i < 10; ++i)
			digitImages[i] = cropImage(images[26], i*10, 0, 10, 20, null);
		shadowTile = applyBrightness(images[11], new BrightnessFilter(.3));
		// four quarter-turn rotations of each bar piece
		for (int i = 0; i < 3; ++i)
		{
			int[] pixels = images[i + 3].pixels;
			for (int j = 0; j < 4; ++j)
			{
				int[] newImage = new int[pixels.length];
				int w = images[i + 3].getWidth();
				int h = images[i + 3].getHeight();
				int x0, y0;
				for (int y = 0; y < h; ++y)
					for (int x = 0; x < w; ++x)
					{
						x0 = x;
						y0 = y;
						// Each output pixel reads its source position: j=2 maps output (x, y) to
						// (w-1-x, h-1-y), a half turn, and on a 3x3 piece j=1 fills output (0, 0)
						// from source (2, 0), so cases 1 and 3 are opposite quarter turns.
						switch (j)
						{
						case 1: x0 = h - y - 1; y0 = x; break;
						case 2: x0 = w - x - 1; y0 = h - y - 1; break;
						case 3: x0 = y; y0 = w - x - 1; break;
						}
						newImage[y*w + x] = pixels[y0*w + x0];
					}
				barRotations[i][j] = new PixelBuffer(newImage, w, h);
			}
		}
		finishLoading();
		loadProgress++;
		// Loaded after the ninth progress step, so this work is not reflected in loadProgress.
		screenImages = new PixelBuffer[screenImageNames.length];
		for (int i = 0; i < screenImageNames.length; ++i)
			screenImages[i] = loadImage("images/" + screenImageNames[i]);
		headerFont = gameApplet.createFont("Arial", Font.BOLD, 12);
		bodyFont = gameApplet.createFont("Arial", Font.BOLD, 12);
	}
}
