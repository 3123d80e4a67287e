/*
 * Shows a score as a row of digit images, 10 pixels per digit, in a box centred on the target x
 * and starting 8 pixels above the target y. Once fadeStep is below 10, the digits are drawn with
 * alpha 255 × fadeStep / 10; for example, step 4 gives 102.
 */
package unnamed;

import atom.AtomzApplet;

public class NumberPopup extends Widget
{
	public void paint(Painter p)
	{
		if (fadeStep < 10)
		{
			p.tintEnabled = true;
			p.tint = new Region(255, 255, 255, 255 * fadeStep / 10);
		}

		for (int i = 0; i < text.length(); i++)
		{
			p.drawImage(applet.assets.digitImages[text.charAt(i) - '0'], i * 10, 0);
		}

		p.tintEnabled = false;
	}

 public NumberPopup(AtomzApplet applet, int score, int target_x, int target_y)
	{
		super(applet.root);

		this.applet = applet;

		text = "" + score;
		setBounds(target_x - text.length() * 10 / 2, target_y - 8, text.length() * 10, 20
);

		fadeStep = 60;
	}

 public AtomzApplet applet;
 public int fadeStep;
 public String text;

}
