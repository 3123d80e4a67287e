package unnamed;

import atom.AtomzApplet;

import java.awt.Font;

/**
 * Defines the Java class for the dialog box that requires user
 * interaction. Methods are provided for the construction and the
 * windows processing associated with the dialog box.
 * 
 */
public class MessageDialog extends Widget
{

    public BitmapFont      titleFont;
    public BitmapFont      textFont;

    public FramedLabel     primaryButton;
    public FramedLabel     secondaryButton;

    /**
     * Colors used when painting: the frame, the title, the text lines
     * and the button label.
     */
    public static final int[][] colors        =
                                                  { { 0xC0, 0xC0, 0xC0 }, { 255,
                                                          255, 255 },
                                                      { 0xC0, 0xC0, 0xC0 }, { 255,
                                                              255, 255 },

                                                      // The last is the background fill color.
                                                      { 0, 0, 0, 220 } };

    public String          message;
    public String[]        lines;
    public String          buttonLabel;

    public int             contentHeight;

    public int             type;

    /**
     * Set to true to skip drawing the frame around the dialog.
     */
    public boolean         noBorder;

    public MessageDialog(WidgetManager parent, ScreenListener listener,
            String message, String text, String buttonLabel, int type)
    {
        super(parent);
        
        int count = 1;
        
        // Count one line per newline plus one, so "a\nb\n" gives 3 lines with an empty last line,
        // and "" gives 1 empty line.
        for(int i = 0; i < text.length(); i++)
        {
            if(text.charAt(i) == '\n')
            {
                count++;
            }
        }

        String[] lines = new String[count];

        int line = 0;

        lines[line] = "";

        // Second pass fills the array sized above; each newline starts a new empty entry, so line
        // never exceeds count - 1.
        for(int i = 0; i < text.length(); i++)
        {
            if(text.charAt(i) == '\n')
            {
                line++;
                lines[line] = "";
            }
            else
            {
                lines[line] = lines[line] + text.charAt(i);
            }
        }

        init(parent, listener, message, lines, buttonLabel, type);
    }

    /**
     * Called when the object is about to disappear.
     * 
     * @see Widget#detach
     */
    public void detach(WidgetManager parent)
    {
        // The buttons live in the parent manager, not in this widget, so they must be removed
        // there explicitly.
        if (primaryButton != null)
        {
            this.parent.removeWidget(primaryButton);
        }

        if (secondaryButton != null)
        {
            this.parent.removeWidget(secondaryButton);
        }
    }

    /**
     * Draws the message dialog box.
     * 
     * @see Widget#paint
     */
    public void paint(Painter painter)
    {
        // Only the fifth color, with alpha 220, fills the background; a colors table with four
        // entries leaves it transparent.
        if(palette.length > 4)
        {
            // Fill behind the window.
            painter.tint = palette[4];
            painter.fillRect(0, 0, width, height);
        }

        // Double frame border.
        if(!noBorder)
        {
            painter.tint = palette[0];
            painter.drawFrame(0, 0, width - 1, height - 1);
            // The inner frame is inset one pixel and shrinks by two so both outlines stay inside
            // the bounds.
            painter.drawFrame(1, 1, width - 3, height - 3);
        }

        painter.font = titleFont;
        painter.tint = palette[1];

        if (message != null)
        {
            drawCenteredText(painter, 10, message);
        }

        painter.font = textFont;
        painter.tint = palette[2];

        for(int i = 0; i < lines.length; i++)
        {
            // Text rows are spaced 20 apart starting at 40; the label goes one gap plus 10 below
            // the last row.
            drawCenteredText(painter, 40 + i * 20, lines[i]);
        }
        
        if (type != 2 && buttonLabel != null)
        {
            painter.font = titleFont;
            painter.tint = palette[3];
            drawCenteredText(painter, 50 + lines.length * 20, buttonLabel);
        }
    }

    public void setBounds(int left, int top, int width, int height)
    {
        super.setBounds(left, top, width, height);
        
        // Buttons are placed from the widget's own bounds, so they follow every resize; type 1
        // uses two thirds-width buttons starting at 1/9 and 5/9 of the width, e.g. 270 wide gives
        // x offsets 30 and 150, each 90 wide.
        if (type == 1)
        {
            primaryButton.setBounds(this.left + this.width / 9, this.top + this.height - 40, this.width / 3, 20);
            secondaryButton.setBounds(this.left + this.width * 5 / 9, this.top + this.height - 40, this.width / 3, 20);
        }
        else if (type == 2)
        {
            // The single button spans 7/9 of the width, leaving a 1/9 margin on each side.
            primaryButton.setBounds(this.left + this.width / 9, this.top + this.height - 40, this.width * 7 / 9, 20);            
        }
    }

    /**
     * Called when the object is about to be displayed.
     * 
     * @see Widget#attach
     */
    public void attach(WidgetManager parent)
    {
        if (primaryButton != null)
        {
            this.parent.addWidget(primaryButton);
        }

        if (secondaryButton != null)
        {
            this.parent.addWidget(secondaryButton);
        }
    }

    /**
     * Initializes the dialog.
     * 
     * @param listener
     *            The listener object to be notified for window
     *            actions.
     * @param message
     *            The message header to display.
     * @param lines
     *            The text lines to display in the box.
     * @param buttonLabel
     *            The label for the button.
     * @param type
     *            A constant indicating the type of dialog box: 1 adds
     *            Yes/No buttons, 2 adds a single button.
     */
    public void init(WidgetManager parent, ScreenListener listener,
            String message, String[] lines, String buttonLabel, int type)
    {
        setPalette(colors);
        
        // Fonts are created here rather than in paint, so init must run before the first paint.
        titleFont = parent.host.createFont("SansSerif", Font.BOLD, 18);

        textFont = parent.host.createFont("SansSerif", Font.BOLD, 14);

        this.message = message;
        this.lines = lines;
        this.buttonLabel = buttonLabel;
        this.type = type;

        // Height grows 20 per text line over a fixed 72; e.g. 3 lines with a label and type 1 give
        // 3*20 + 72 + 20 + 28 = 180.
        int contentHeight = (this.lines.length) * 20 + 72;

        if (this.buttonLabel != null)
        {
            contentHeight += 20;
        }

        // Type 1 gets extra room for the Yes/No row, which setBounds places 40 above the bottom
        // edge.
        if (this.type == 1)
        {
            contentHeight += 28;
        }

        // The listener receives the OK and Cancel button ids; any other type creates no buttons,
        // so detach, attach and setBounds must tolerate null buttons.
        if (this.type == 1)
        {
            primaryButton = new FramedButton(this.parent, AtomzApplet.BUTTON_MESSAGE_OK, listener);
            primaryButton.label = "Yes";
            primaryButton.hasCursor = true;
            
            secondaryButton = new FramedButton(this.parent, AtomzApplet.BUTTON_MESSAGE_CANCEL, listener);
            secondaryButton.label = "No";
            secondaryButton.hasCursor = true;
        }
        else if (this.type == 2)
        {
            primaryButton = new FramedButton(this.parent, AtomzApplet.BUTTON_MESSAGE_OK, listener);
            // The single button shows buttonLabel, which is why paint skips drawing the label as
            // text for type 2.
            primaryButton.label = this.buttonLabel;
            primaryButton.hasCursor = true;            
        }
        
        this.contentHeight = contentHeight;
        
        zOrdered = true;
    }
}
