package unnamed;

import atom.AtomzApplet;

import java.awt.Color;
import java.awt.Font;

public class TimeTrialHelpScreen extends Widget
{
	public void paint(Painter p)
	{
		p.drawImage(applet.assets.images[0], 0, 0);
		
		p.font = titleFont;
		p.setTint(new Color(0xFF, 0x13, 0x13));
		drawCenteredText(p, 32 + 10, "TIME TRIAL");

		p.font = subtitleFont;
		p.setTint(new Color(0xFF, 0x65, 0x3F));
		drawCenteredText(p, 60 + 10, "Compete against the clock!");

		p.font = bodyFont;
		p.setTint(new Color(0xCC, 0xCC, 0xCC));
		drawCenteredText(p, 110 + 10, "Watch the Time Bar at the top.  If it");
		drawCenteredText(p, 130 + 10, "falls to zero, game over!  You can");
		drawCenteredText(p, 150 + 10, "gain more time by completing");
		drawCenteredText(p, 170 + 10, "molecules and combos.  Good luck!");		
	}

 public TimeTrialHelpScreen(AtomzApplet applet)
	{
		super(applet.root);

		this.applet = applet;
		// The three fonts are built once here and reused on every paint.
		titleFont = this.applet.createFont("SansSerif", Font.BOLD, 26);
		subtitleFont = this.applet.createFont("SansSerif", Font.BOLD, 12);
		bodyFont = this.applet.createFont("SansSerif", Font.BOLD, 14);
	}

 public AtomzApplet applet;
 public BitmapFont titleFont;
	public BitmapFont subtitleFont;
	public BitmapFont bodyFont;

}
