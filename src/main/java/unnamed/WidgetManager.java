/*
 * Keeps widgets in a Vector whose order is the stacking order, first at the bottom, and routes
 * mouse and key input to them under the host's lock. Mouse handlers track which widget is hovered
 * or pressed, keys go to the active widget, and the focus widget acts as a barrier: widgets
 * stacked below it get no hover, press or key input. Invalidation marks widgets dirty and spreads
 * to overlapping ones; render then paints dirty widgets into a PixelBuffer whose array is shared
 * with a PixelProducer, and resends it to the Image drawn by paint. Overlay widgets are painted
 * over a saved copy of the layers beneath them.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.image.DirectColorModel;
import java.util.Enumeration;
import java.util.Vector;

public class WidgetManager
{
    public Component component;
    public PixelProducer producer;
    public Image offscreen;
    public PixelBuffer buffer;
    public PixelBuffer overlayBuffer;
    public boolean hadOverlay;
    public Vector widgets = new Vector();
    public GameApplet host;
    public boolean repaintEnabled = true;
    public Widget activeWidget;
    public Widget pressedWidget;
    public int pressButton;
    public Widget hoveredWidget;
    public Widget focusWidget;
    public int mouseX;
    public int mouseY;
    public Widget pendingWidget;
    public Widget captureWidget;
    public boolean mouseInside;
    public int bufferWidth;
    public int bufferHeight;
    public int requestedWidth;
    public int requestedHeight;

    public Image getImage()
    {
        // Buffers are rebuilt only when setRequestedSize changed the size; one new pixel array is
        // shared by buffer and producer, so painting into buffer and calling resend updates the
        // image.
        if (bufferWidth != requestedWidth || bufferHeight != requestedHeight)
        {
            bufferWidth = requestedWidth;
            bufferHeight = requestedHeight;
            int[] pixels = new int[bufferWidth * bufferHeight];
            buffer = new PixelBuffer();
            buffer.pixels = pixels;
            buffer.width = bufferWidth;
            buffer.height = bufferHeight;
            // The colour model has no alpha mask, so every pixel is shown as opaque, and the
            // buffer's flags say the same.
            buffer.setAlphaFlags(false, false);
            DirectColorModel cm = new DirectColorModel(32, 0xff0000, 0xff00, 255);
            producer = new PixelProducer(bufferWidth, bufferHeight, cm, pixels);
            offscreen = host.createImage(producer);
            // A saved overlay layer of the old size is dropped; render creates a new one at the
            // new size.
            if (overlayBuffer != null)
                overlayBuffer = null;
        }
        return offscreen;
    }

    public void setFocusWidget(Widget widget)
    {
        focusWidget = widget;
        // Hover and press held by widgets below the new focus are ended; the released widget gets
        // the pointer in its own coordinates.
        if (hoveredWidget != null && isBelow(hoveredWidget, focusWidget))
        {
            hoveredWidget.onExit();
            hoveredWidget = null;
        }
        if (pressedWidget != null && isBelow(pressedWidget, focusWidget))
        {
            pressedWidget.onRelease(mouseX - pressedWidget.left, mouseY - pressedWidget.top, pressButton);
            pressedWidget = null;
        }
    }

    public void releaseWidget(Widget widget)
    {
        // Each role is cleared before its callback runs, so code called from onExit, onRelease or
        // cancelRepaint sees the widget no longer in that role.
        if (hoveredWidget == widget)
        {
            Widget hovered = hoveredWidget;
            hoveredWidget = null;
            hovered.onExit();
        }
        if (pressedWidget == widget)
        {
            Widget pressed = pressedWidget;
            pressedWidget = null;
            pressed.onRelease(mouseX - pressed.left, mouseY - pressed.top, pressButton);
        }
        if (activeWidget == widget)
        {
            Widget active = activeWidget;
            activeWidget = null;
            active.cancelRepaint();
        }
        if (focusWidget == widget)
            focusWidget = null;
    }

    // topmost widget under the point; widgets below the focus widget are not reachable
    public Widget widgetAt(int x, int y)
    {
        boolean pastFocus = false;
        for (int i = widgets.size() - 1; i >= 0; i--)
        {
            Widget widget = (Widget)widgets.elementAt(i);
            // Once the focus widget has been passed, lower widgets never match; a disabled widget
            // at the point blocks those below instead of letting the point through.
            if (!pastFocus && widget.visible && widget.selectable && widget.getInnerBounds().contains(x, y))
            {
                if (!widget.disabled)
                    return widget;
                return null;
            }
            // This check follows the hit test, so the focus widget itself can still be hit; only
            // widgets below it are cut off.
            if (widget == focusWidget)
                pastFocus = true;
        }
        return null;
    }

    public void disposeImage()
    {
        if (offscreen != null)
        {
            host.releaseImage(offscreen);
            offscreen = null;
        }
    }

    public void setRequestedSize(int width, int height)
    {
        requestedWidth = width;
        requestedHeight = height;
    }

    public void markAllDirty()
    {
        for (Enumeration e = widgets.elements(); e.hasMoreElements();)
        {
            Widget widget = (Widget)e.nextElement();
            widget.dirty = true;
        }
    }

    public boolean isBelow(Widget a, Widget b)
    {
        // Returns true if a is reached before b from the bottom. Since a is checked before b at
        // each index, a widget counts as below itself; a null or absent b gives false.
        if (b == null || !widgets.contains(b))
            return false;
        for (int i = 0; i < widgets.size(); i++)
        {
            if (widgets.elementAt(i) == a)
                return true;
            if (widgets.elementAt(i) == b)
                return false;
        }
        return false;
    }

    public void addWidget(Widget widget)
    {
        widgets.addElement(widget);
        widget.attach(this);
        invalidate(widget);
    }

    public void bringToFront(Widget widget)
    {
        widgets.removeElement(widget);
        // Moving to the end puts the widget on top; nothing is marked dirty here.
        widgets.addElement(widget);
    }

    public boolean handleKeyPress(int key, boolean shift, boolean ctrl)
    {
        boolean handled = false;
        synchronized (host)
        {
            // Ctrl+Tab goes to the capture widget only; other keys reach the active widget unless
            // it lies beneath the focus widget.
            if (key == KeyEvent.VK_TAB && ctrl)
            {
                if (captureWidget != null)
                    captureWidget.handleKey(key, shift, ctrl);
            }
            else if (activeWidget != null && !isBelow(activeWidget, focusWidget))
                activeWidget.handleKey(key, shift, ctrl);
            // Reported as handled whether or not any widget took the key.
            handled = true;
        }
        return handled;
    }

    public void setActiveWidget(Widget widget)
    {
        if (activeWidget != null)
            activeWidget.cancelRepaint();
        activeWidget = widget;
        // While repainting is disabled the new active widget gets no repaint request;
        // enableRepaint sends it later.
        if (repaintEnabled && activeWidget != null)
            activeWidget.requestRepaint();
    }

    public void disableRepaint()
    {
        if (repaintEnabled)
        {
            repaintEnabled = false;
            if (activeWidget != null)
                activeWidget.cancelRepaint();
        }
    }

    public void removeWidget(Widget widget)
    {
        releaseWidget(widget);
        // updateZOrder runs while the widget is still in the list, so its index splits the widgets
        // below from those above for redraw.
        updateZOrder(widget);
        widgets.removeElement(widget);
        widget.detach(this);
    }

    public void clearPending()
    {
        if (pendingWidget != null)
        {
            removeWidget(pendingWidget);
            pendingWidget = null;
        }
    }

    public boolean handleMouseRelease(int x, int y, int button)
    {
        boolean handled = false;
        synchronized (host)
        {
            if (pressedWidget != null)
            {
                // The release goes to the widget that took the press, wherever the pointer is now;
                // hover is then updated for the new point.
                pressedWidget.onRelease(x - pressedWidget.left, y - pressedWidget.top, button);
                pressedWidget = null;
            }
            setMousePosition(x, y);
            handled = true;
        }
        return handled;
    }

    public synchronized void tickWidgets()
    {
        for (Enumeration e = widgets.elements(); e.hasMoreElements();)
        {
            Widget widget = (Widget)e.nextElement();
            widget.tick();
        }
    }

    public boolean handleKeyRelease(int key, boolean shift, boolean ctrl)
    {
        boolean handled = false;
        synchronized (host)
        {
            // Ctrl+Tab releases reach no widget, even though the press went to captureWidget.
            if (key != KeyEvent.VK_TAB || !ctrl)
            {
                if (activeWidget != null && !isBelow(activeWidget, focusWidget))
                    activeWidget.handleKeyUp(key, shift, ctrl);
            }
            handled = true;
        }
        return handled;
    }

    public void updateZOrder(Widget widget)
    {
        // The widget is marked dirty first, so a later invalidate on it returns at once; overlays
        // spread nothing.
        widget.dirty = true;
        if (widget.overlay)
            return;
        int start = -1;
        for (int i = 0; i < widgets.size(); i++)
        {
            if (widgets.elementAt(i) == widget)
            {
                start = i;
                break;
            }
        }
        int i = start - 1;
        while (i >= 0)
        {
            Widget other = (Widget)widgets.elementAt(i);
            // an opaque widget below that fully covers this one is the last one to redraw
            if (other.opaque && other.contains(widget.left, widget.top) && other.contains(widget.left + widget.width - 1, widget.top + widget.height - 1))
            {
                other.invalidate();
                break;
            }
            if (other.intersects(widget))
                invalidate(other);
            i--;
        }
        // Every overlapping widget above is redrawn. If the widget is not in the list, start is
        // -1, the downward walk is skipped and this walk covers the whole list.
        i = start + 1;
        while (i < widgets.size())
        {
            Widget other = (Widget)widgets.elementAt(i);
            if (other.intersects(widget))
                invalidate(other);
            i++;
        }
    }

    public void enableRepaint()
    {
        if (!repaintEnabled)
        {
            repaintEnabled = true;
            if (activeWidget != null)
                activeWidget.requestRepaint();
        }
    }

    public void finalize()
    {
        synchronized (host)
        {
            disposeImage();
        }
    }

    public void setMousePosition(int x, int y)
    {
        mouseX = x;
        mouseY = y;
        // A hover change sends onExit to the old widget before onEnter to the new; onMove then
        // goes to the hovered widget on every call, in its own coordinates.
        Widget widget = widgetAt(x, y);
        if (widget != hoveredWidget)
        {
            if (hoveredWidget != null)
                hoveredWidget.onExit();
            hoveredWidget = widget;
            if (hoveredWidget != null)
                hoveredWidget.onEnter();
        }
        if (hoveredWidget != null)
            hoveredWidget.onMove(x - hoveredWidget.left, y - hoveredWidget.top);
    }

    public boolean handleMousePress(int x, int y, int button)
    {
        boolean handled = false;
        synchronized (host)
        {
            setMousePosition(x, y);
            // Pressing outside the pending widget's outer bounds removes it before the press is
            // routed.
            if (pendingWidget != null && !pendingWidget.contains(x, y))
                clearPending();
            // A widget still marked pressed is released first, with the button stored at its
            // press.
            if (pressedWidget != null)
                pressedWidget.onRelease(x - pressedWidget.left, y - pressedWidget.top, pressButton);
            // Looked up again because clearPending may have removed the widget that
            // setMousePosition found.
            Widget widget = widgetAt(x, y);
            pressedWidget = widget;
            // The stored button is reduced to -1 for negative values and 1 otherwise; onPress
            // still gets the raw value.
            if (button < 0)
                pressButton = -1;
            else
                pressButton = 1;
            if (widget != null)
            {
                // A press makes a widget active only when isOverlay returns true, which the base
                // Widget never does.
                if (widget.isOverlay())
                    setActiveWidget(widget);
                widget.onPress(x - widget.left, y - widget.top, button);
            }
            handled = true;
        }
        return handled;
    }

    public boolean handleMouseExit(int x, int y)
    {
        boolean handled = false;
        synchronized (host)
        {
            mouseInside = false;
            if (hoveredWidget != null)
            {
                hoveredWidget.onExit();
                hoveredWidget = null;
            }
            handled = true;
        }
        return handled;
    }

    public void paint(Graphics g)
    {
        if (offscreen != null)
            g.drawImage(offscreen, 0, 0, null);
    }

    public WidgetManager(GameApplet host, Component component)
    {
        this.host = host;
        this.component = component;
    }

    public void setWidgetDisabled(Widget widget, boolean disabled)
    {
        // Disabling first ends every role the widget holds; enabling it under the pointer runs the
        // hover lookup again so it can become hovered at once.
        if (disabled)
            releaseWidget(widget);
        widget.disabled = disabled;
        widget.invalidate();
        if (!disabled && widget.contains(mouseX, mouseY))
            setMousePosition(mouseX, mouseY);
    }

    public boolean handleMouseDrag(int x, int y)
    {
        boolean handled = false;
        synchronized (host)
        {
            mouseX = x;
            mouseY = y;
            // Hover is kept only for the pressed widget while dragging; a drag does not look up a
            // new hovered widget.
            if (hoveredWidget != null && hoveredWidget != pressedWidget)
            {
                hoveredWidget.onExit();
                hoveredWidget = null;
            }
            if (pressedWidget != null)
            {
                pressedWidget.onDrag(x - pressedWidget.left, y - pressedWidget.top);
                // Uses outer bounds: leaving the pressed widget sends onExit, coming back sends
                // onEnter.
                if (pressedWidget.contains(x, y))
                {
                    if (hoveredWidget == null)
                    {
                        hoveredWidget = pressedWidget;
                        hoveredWidget.onEnter();
                    }
                }
                else if (hoveredWidget != null)
                {
                    hoveredWidget.onExit();
                    hoveredWidget = null;
                }
            }
            handled = true;
        }
        return handled;
    }

    public void invalidate(Widget widget)
    {
        // A widget already dirty is skipped, which also ends the recursion below.
        if (widget.dirty)
            return;
        widget.dirty = true;
        if (widget.overlay)
            return;
        // zOrdered widgets go through updateZOrder, which also redraws overlapping widgets
        // beneath; others spread only to overlapping widgets later in the list, each of which
        // spreads further.
        if (widget.zOrdered)
        {
            updateZOrder(widget);
            return;
        }
        boolean startRepaint = false;
        for (Enumeration e = widgets.elements(); e.hasMoreElements();)
        {
            Widget other = (Widget)e.nextElement();
            if (other.equals(widget))
            {
                startRepaint = true;
                continue;
            }
            if (startRepaint && other.intersects(widget))
                invalidate(other);
        }
    }

    public boolean handleMouseMove(int x, int y)
    {
        boolean handled = false;
        synchronized (host)
        {
            mouseInside = true;
            setMousePosition(x, y);
            handled = true;
        }
        return handled;
    }

    public void render()
    {
        getImage();
        // Without an image nothing is drawn and every dirty flag stays set.
        if (offscreen == null)
            return;
        int dirtyCount = 0;
        boolean hasOverlay = false;
        boolean needsRepaint = false;
        boolean overlayDirty = false;
        int i = 0;
        while (i < widgets.size())
        {
            Widget widget = (Widget)widgets.elementAt(i);
            if (widget.dirty)
                dirtyCount++;
            if (widget.overlay)
            {
                hasOverlay = true;
                if (widget.dirty)
                    overlayDirty = true;
            }
            i++;
        }
        Painter fullPainter = new Painter(buffer);
        // An overlay that appeared or disappeared since the last render forces every widget below
        // the first overlay to redraw.
        if (dirtyCount > 0 || hadOverlay != hasOverlay)
        {
            // while an overlay is shown, the widgets beneath it are kept in a separate buffer
            Painter target;
            if (hasOverlay)
            {
                if (overlayBuffer == null)
                {
                    overlayBuffer = new PixelBuffer();
                    // setSize leaves the layer all zero; marking it opaque matches the colour
                    // model, which ignores alpha.
                    overlayBuffer.setSize(bufferWidth, bufferHeight);
                    overlayBuffer.setAlphaFlags(false, false);
                }
                target = new Painter(overlayBuffer);
            }
            else
                target = fullPainter;
            Painter p = null;
            for (int i2 = 0; i2 < widgets.size(); i2++)
            {
                Widget widget = (Widget)widgets.elementAt(i2);
                // The first overlay in list order, visible or not, ends this pass; widgets above
                // it are drawn, if at all, in the overlay pass.
                if (widget.overlay)
                    break;
                if (widget.dirty || hadOverlay != hasOverlay)
                {
                    // A hidden widget is skipped before its flag is cleared, so it stays dirty.
                    if (!widget.visible)
                        continue;
                    p = new Painter(target);
                    // Each widget paints through its own Painter clipped to its bounds and
                    // translated, so paint works in local coordinates from 0,0.
                    p.setClip(widget.left, widget.top, widget.width, widget.height);
                    p.translate(widget.left, widget.top);
                    widget.paint(p);
                    p.translate(-widget.left, -widget.top);
                    p = null;
                    // Counting here lets a pass that painted anything trigger the overlay pass as
                    // well.
                    dirtyCount++;
                    needsRepaint = true;
                    widget.dirty = false;
                }
            }
        }
        if (hasOverlay && (dirtyCount > 0 || overlayDirty || hadOverlay != hasOverlay))
        {
            // copy the widgets beneath, then redraw each visible widget from the first visible overlay upwards
            fullPainter.drawImage(overlayBuffer, 0, 0);
            boolean foundOverlay = false;
            for (int i2 = 0; i2 < widgets.size(); i2++)
            {
                Widget widget = (Widget)widgets.elementAt(i2);
                if (widget.visible && widget.overlay)
                    foundOverlay = true;
                // These widgets are repainted whether dirty or not, since the copy just drawn
                // covers them.
                if (foundOverlay && widget.visible)
                {
                    Painter p = new Painter(fullPainter);
                    p.setClip(widget.left, widget.top, widget.width, widget.height);
                    p.translate(widget.left, widget.top);
                    widget.paint(p);
                    p.translate(-widget.left, -widget.top);
                    p = null;
                    dirtyCount++;
                    needsRepaint = true;
                    widget.dirty = false;
                }
            }
        }
        hadOverlay = hasOverlay;
        if (needsRepaint)
        {
            // The pixels went into the array the producer holds, so resend pushes them to the
            // Image and repaint has the component draw it.
            producer.resend();
            component.repaint();
        }
    }
}
