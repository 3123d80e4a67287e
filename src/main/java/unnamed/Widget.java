/*
 * Base rectangular element of the widget layer: bounds in the parent's coordinates, state flags,
 * and overridable hooks for painting, ticking, keys and mouse, which here only update flags, a
 * tick counter and the hand cursor, or do nothing. Changes to bounds, visibility or palette are
 * pushed to the owning WidgetManager through invalidate and updateZOrder, which mark this and
 * overlapping widgets for redraw. Helpers draw wrapped, aligned or centred strings and numbers cut
 * from a digit glyph strip through a Painter.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;

public class Widget
{
    public int top;
    public int left;
    public int height;
    public boolean dirty = true;
    public WidgetManager parent;
    public Insets insets;
    public Region[] palette;
    public boolean visible = true;
    public int tickCount;
    public boolean selectable = true;
    public boolean opaque;
    public boolean zOrdered;
    public boolean overlay;
    public boolean pressed;
    public boolean hovered;
    public int width;
    public boolean disabled;
    public boolean repaintPending;
    public boolean hasCursor;

    // lays the text out with an empty clip and returns the height it needs
    public int drawWrappedText(Painter g, Rectangle b, String s, int lineHeight)
    {
        Painter gc = new Painter(g);
        gc.setClip(0, 0, 0, 0);
        return drawWrappedText(gc, b, s, lineHeight, -1);
    }

    public void cancelRepaint()
    {
        repaintPending = false;
    }

    public boolean isOverlay()
    {
        return false;
    }

    public void invalidate()
    {
        if (parent == null)
            return;
        parent.invalidate(this);
    }

    public int drawWrappedText(Painter g, Rectangle b, String s, int lineHeight, int alignment)
    {
        // offsetY is the baseline of the current line, starting one ascent below b.y; a lineHeight
        // of -1 means the font's own line height.
        int offsetY = g.font.ascent;
        if (lineHeight == -1)
            lineHeight = g.font.lineHeight;
        int spacePosition = 0;
        String line = "";
        while (spacePosition < s.length())
        {
            // oldSpacePosition keeps the start before skipped spaces, so a word that joins the
            // current line brings its leading spaces with it.
            int oldSpacePosition = spacePosition;
            while (spacePosition < s.length() && s.charAt(spacePosition) == ' ')
                spacePosition++;
            int newLinePosition = s.indexOf("\n", spacePosition);
            int nextSpacePosition = s.indexOf(" ", spacePosition);
            if (nextSpacePosition == -1)
                nextSpacePosition = s.length();
            if (newLinePosition != -1 && newLinePosition < nextSpacePosition)
                nextSpacePosition = newLinePosition;
            // A newline right here ends the current line; the new line starts empty and the
            // newline character is skipped.
            if (newLinePosition == spacePosition)
            {
                drawAlignedText(g, line, b.x, b.y + offsetY, b.width, alignment);
                offsetY += lineHeight;
                line = s.substring(spacePosition, nextSpacePosition);
                spacePosition = spacePosition + 1;
                continue;
            }
            StringBuffer nextLine = new StringBuffer(line);
            nextLine.append(s.substring(oldSpacePosition, nextSpacePosition));
            // If the word no longer fits, the current line is drawn and the word, without its
            // leading spaces, starts the next line.
            if (g.font.measureWidth(nextLine.toString()) > b.width)
            {
                drawAlignedText(g, line, b.x, b.y + offsetY, b.width, alignment);
                offsetY += lineHeight;
                line = s.substring(spacePosition, nextSpacePosition);
                spacePosition = nextSpacePosition;
            }
            else
            {
                line = nextLine.toString();
                spacePosition = nextSpacePosition;
            }
        }
        if (!line.equals(""))
        {
            drawAlignedText(g, line, b.x, b.y + offsetY, b.width, alignment);
            offsetY += lineHeight;
        }
        // Returns (lines - 1) * lineHeight plus the font's line height. With ascent 10, font
        // height 14 and lineHeight 20, two lines end at offsetY 50, giving 50 + 14 - 10 - 20 = 34.
        return offsetY + g.font.lineHeight - g.font.ascent - lineHeight;
    }

    public void setHandCursor(boolean value)
    {
        // Needs a parent; the cursor is set on the parent's host.
        if (value)
            parent.host.setCursor(new Cursor(Cursor.HAND_CURSOR));
        else
            parent.host.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public Rectangle getBounds()
    {
        return new Rectangle(left, top, width, height);
    }

    public boolean contains(int x, int y)
    {
        // Right and bottom edges are excluded: a widget at left 10 with width 5 covers x 10 to 14.
        if (x >= left && x < left + width && y >= top && y < top + height)
            return true;
        return false;
    }

    public void requestRepaint()
    {
        repaintPending = true;
    }

    public void paint(Painter g)
    {
    }

    public void handleKeyUp(int key, boolean shift, boolean ctrl)
    {
    }

    public void setBounds(int x, int y, int w, int h)
    {
        // updateZOrder runs while the old bounds still hold, so widgets that overlapped the old
        // area are redrawn.
        updateZOrder();
        left = x;
        top = y;
        width = w;
        height = h;
        invalidate();
    }

    public void setPosition(int x, int y)
    {
        setBounds(x, y, width, height);
    }

    public void setPaletteColor(int index, Region color)
    {
        palette[index] = color;
    }

    public void clearPress(int x, int y)
    {
        pressed = false;
    }

    public void setPalette(int[][] colors)
    {
        palette = new Region[colors.length];
        for (int i = 0; i < colors.length; i++)
        {
            if (colors[i].length == 3)
                palette[i] = new Region(colors[i][0], colors[i][1], colors[i][2]);
            else
                palette[i] = new Region(colors[i][0], colors[i][1], colors[i][2], colors[i][3]);
        }
        invalidate();
    }

    public void drawCenteredText(Painter g, int y, String s)
    {
        int textWidth = g.font.measureWidth(s);
        g.drawString(s, (width - textWidth) / 2, y + g.font.ascent);
    }

    public int countDigits(int n)
    {
        int digits = 1;
        // Counts powers of ten not above n: 0 to 9 give 1, 10 gives 2, 999 gives 3, and negative n
        // gives 1.
        for (int c = 10; n >= c; c *= 10)
            digits++;
        return digits;
    }

    public void updateZOrder()
    {
        if (parent == null)
            return;
        parent.updateZOrder(this);
    }

    public void drawAlignedText(Painter g, String s, int x, int y, int width, int alignment)
    {
        switch (alignment)
        {
            case -1:
                g.drawString(s, x, y);
                break;
            case 0:
                g.drawString(s, x + (width - g.font.measureWidth(s)) / 2, y);
                break;
            case 1:
                g.drawString(s, x + width - g.font.measureWidth(s), y);
                break;
        }
    }

    // digits holds the glyphs 0 to 9 side by side, each a tenth of its width
    public void drawNumber(Painter g, int value, int x, int y, PixelBuffer digits, int spacing)
    {
        int digitCount = 1;
        int digitMultipler = 10;
        // digitMultipler ends as 10 to the power of digitCount and is divided by 10 before each
        // digit, so 407 yields 4, 0, 7.
        while (value >= digitMultipler)
        {
            digitCount++;
            digitMultipler *= 10;
        }
        if (value == 0)
            digitMultipler = 10;
        int digitWidth = digits.getWidth() / 10;
        for (int i = 0; i < digitCount; i++)
        {
            digitMultipler /= 10;
            int digitNumber = value / digitMultipler % 10;
            Painter g2 = new Painter(g);
            g2.setClip(x + i * (digitWidth + spacing), y, digitWidth, digits.getHeight());
            // The clip limits drawing to one cell and the strip is shifted left by digitNumber
            // cells, so only that glyph shows. With digitWidth 8, spacing 2 and x 0, digit 7 at i
            // = 2 has its cell at 20 and the strip drawn at 20 - 56 = -36.
            g2.drawImage(digits, x + i * (digitWidth + spacing) - digitNumber * digitWidth, y);
        }
    }

    public void tick()
    {
        tickCount++;
    }

    public void detach(WidgetManager m)
    {
        parent = null;
    }

    public void setDisabled(boolean value)
    {
        parent.setWidgetDisabled(this, value);
    }

    public boolean intersects(Widget w)
    {
        return getBounds().intersects(w.getBounds());
    }

    public void onPress(int px, int py, int b)
    {
        pressed = true;
    }

    public void setVisible(boolean value)
    {
        // Showing marks this widget for redraw; hiding goes through updateZOrder so the widgets it
        // uncovered redraw.
        if (visible == value)
            return;
        visible = value;
        if (visible)
            invalidate();
        else
            updateZOrder();
    }

    public void onRelease(int px, int py, int b)
    {
        // clearPress runs first so a subclass override sees the release, then pressed is cleared
        // in any case.
        clearPress(px, py);
        pressed = false;
    }

    public void onEnter()
    {
        hovered = true;
        if (hasCursor)
            setHandCursor(true);
    }

    public void onExit()
    {
        hovered = false;
        if (hasCursor)
            setHandCursor(false);
    }

    public void handleKey(int key, boolean shift, boolean ctrl)
    {
    }

    public void onDrag(int px, int py)
    {
    }

    public void onMove(int px, int py)
    {
    }

    public void attach(WidgetManager m)
    {
        parent = m;
    }

    public Rectangle getInnerBounds()
    {
        // Insets shrink each side; the parent's hit testing uses these bounds, while contains uses
        // the outer ones.
        if (insets == null)
            return new Rectangle(left, top, width, height);
        return new Rectangle(left + insets.left, top + insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
    }

    public Widget(WidgetManager m)
    {
        parent = m;
    }

    public Widget()
    {
    }
}
