/*
 * Renders each printable character of an AWT font once into a single-row atlas of white pixels
 * whose alpha holds glyph coverage, and records every character's x offset and advance width so
 * text can be drawn and measured from that atlas.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

public class BitmapFont
{
	public PixelBuffer atlas;
	/**
	 * Indexed by character code; characters outside 32 to 125 keep offset and width 0.
	 */
	public int[] charOffsets = new int[256];
	public int[] charWidths = new int[256];
	public int lineHeight;
	public int ascent;
	public GameApplet host;

	public BitmapFont(GameApplet host, Font font)
	{
		int firstChar = 32;
		int lastChar = 126;
		this.host = host;
		int totalWidth = 0;
		Graphics g = host.display.buffer.getGraphics();
		char ch = 0;
		int maxWidth = 0;
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		lineHeight = metrics.getHeight();
		ascent = metrics.getAscent();
		// Offsets accumulate each width plus a 2-pixel gap: widths 5 and 7 give offsets 0 and 7,
		// and a totalWidth of 16.
		for (ch = (char)firstChar; ch < lastChar; ++ch)
		{
			charOffsets[ch] = totalWidth;
			charWidths[ch] = metrics.charWidth(ch);
			if (charWidths[ch] > maxWidth)
				maxWidth = charWidths[ch];
			totalWidth += charWidths[ch] + 2;
		}
		// One scratch image the size of the widest glyph is reused for every character and cleared
		// to black before each draw.
		Image img = host.createImage(maxWidth, lineHeight);
		g.dispose();
		g = img.getGraphics();
		int[] bitmap = new int[totalWidth*lineHeight];
		for (ch = (char)firstChar; ch < lastChar; ++ch)
		{
			g.setFont(font);
			g.setColor(new Color(0, 0, 0));
			g.fillRect(0, 0, maxWidth, lineHeight);
			g.setColor(new Color(255, 255, 255));
			g.drawString("" + ch, 0, ascent);
			PixelGrabber pg = new PixelGrabber(img, 0, 0, maxWidth, lineHeight, true);
			try { pg.grabPixels(); } catch (Exception ex) { }
			int[] pixels = (int[])pg.getPixels();
			for (int j = 0; j < lineHeight; ++j)
			{
				int k0 = j*maxWidth, w, k1 = j*totalWidth + charOffsets[ch];
				for (int i = 0; i < charWidths[ch]; ++i, ++k0)
				{
					// glyph brightness becomes the alpha of a white pixel
					w = Math.max(pixels[k0]&0xff, (pixels[k0]>>8)&0xff);
					bitmap[k1++] = w<<24 | 255<<16 | 255<<8 | 255;
				}
			}
		}
		g.dispose();
		atlas = new PixelBuffer(bitmap, totalWidth, lineHeight);
	}
	
	public int measureWidth(String s)
	{
		int retval = 0;
		for (int i = 0; i < s.length(); ++i)
			retval += charWidths[s.charAt(i)&0xff];
		return retval;
	}
}
