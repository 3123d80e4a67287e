/*
 * Holds an ARGB image as an int array with its size, plus a premultiplied copy and a per-pixel
 * run-length table, both built on first use and cached until invalidate. Alpha flags come from a
 * scan while dirty, unless setAlphaFlags supplied them. After setSource there are no pixels, and
 * the size getters block in awaitReady until pixels arrive, finished is set or the owner's ready
 * flag is set.
 */
package unnamed;

import java.awt.Image;

public class PixelBuffer
{
    public int width;
    public int height;
    public int[] pixels;
    public int[] premultiplied;
    public byte[] runLengths;
    public boolean dirty;
    public boolean alphaKnown;
    public boolean hasTransparent;
    public boolean hasTranslucent;
    public ImageBank owner;
    public Image image;
    public boolean noImage;
    public Image scaledImage;
    public boolean noScaledImage;
    public boolean finished;

    /**
     * Both paths clear dirty, so later calls do nothing until invalidate sets it again.
     */
    public void scanAlpha()
    {
        if (!dirty)
            return;
        if (!alphaKnown)
        {
            hasTransparent = false;
            hasTranslucent = false;
            for (int i = 0; i < width * height; i++)
            {
                int a = pixels[i] >> 24 & 0xff;
                if (a == 0)
                    hasTransparent = true;
                else if (a != 255)
                    hasTranslucent = true;
            }
        }
        dirty = false;
    }

    public void setAlphaFlags(boolean transparent, boolean translucent)
    {
        alphaKnown = true;
        hasTransparent = transparent;
        hasTranslucent = translucent;
    }

    public void setSource(ImageBank bank, Image image, Image scaledImage)
    {
        owner = bank;
        this.image = image;
        if (this.image == null)
            noImage = true;
        else
            noImage = false;
        this.scaledImage = scaledImage;
        if (this.scaledImage == null)
            noScaledImage = true;
        else
            noScaledImage = false;
        // With pixels null, hasPixels is false and getWidth or getHeight wait in awaitReady.
        height = 0;
        width = 0;
        pixels = null;
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
        pixels = new int[width * height];
        // A new int array is all zeros, so every pixel starts fully transparent.
        hasTransparent = true;
        hasTranslucent = false;
        dirty = false;
    }

    public int getHeight()
    {
        awaitReady();
        return height;
    }

    public int[] getPremultipliedPixels()
    {
        if (premultiplied == null)
        {
            int[] src = pixels;
            premultiplied = new int[width * height];
            for (int i = 0; i < width * height; i++)
            {
                int value = src[i];
                int alpha = value >> 24 & 0xff;
                int result = value & 0xff000000;
                // Each channel is multiplied by alpha and shifted right by 8: 0x80FF0000 has alpha
                // 128 and red 255, giving red 127 and 0x807F0000. The red product can overflow to
                // a negative int; the mask after the sign-extending shift still keeps the right
                // byte.
                result |= ((value & 0xff) * alpha >> 8 & 0xff) | ((value & 0xff00) * alpha >> 8 & 0xff00) | ((value & 0xff0000) * alpha >> 8 & 0xff0000);
                premultiplied[i] = result;
            }
        }
        return premultiplied;
    }

    public void awaitReady()
    {
        // wait needs the caller to hold the owner's monitor; any exception from it is ignored and
        // the condition is checked again.
        while (!hasPixels() && !finished && !owner.ready)
        {
            try
            {
                owner.wait();
            }
            catch (Exception e)
            {
            }
        }
    }

    // per row, run lengths of pixels classed as transparent, opaque or translucent
    public byte[] getRunLengths()
    {
        if (runLengths == null)
        {
            // One byte per pixel, giving how many pixels of its row's run remain from it, itself
            // included, capped at 255 and stored as -1. A row classed 0,0,1,1 gives 2,1,2,1.
            runLengths = new byte[width * height];
            int[] data = pixels;
            int resultIndex = 0;
            int rowIndex = 0;
            for (int y = 0; y < height; y++)
            {
                int runLength = 1;
                int inputIndex = rowIndex;
                int lastColor = data[inputIndex++] >> 24 & 0xff;
                if (lastColor == 0)
                    lastColor = 0;
                else if (lastColor == 255)
                    lastColor = 1;
                else
                    lastColor = 2;
                int x = 1;
                while (x < width)
                {
                    x++;
                    int color = data[inputIndex++] >> 24 & 0xff;
                    if (color == 0)
                        color = 0;
                    else if (color == 255)
                        color = 1;
                    else
                        color = 2;
                    // The row's last pixel always falls through here, so the final run is written
                    // inside the loop.
                    if (color == lastColor && x != width)
                    {
                        runLength++;
                        continue;
                    }
                    if (color == lastColor)
                        runLength++;
                    for (int j = runLength; j > 0; j--)
                    {
                        if (j >= 255)
                            runLengths[resultIndex++] = -1;
                        else
                            runLengths[resultIndex++] = (byte)j;
                    }
                    // A last pixel of a new class is a run of one: a row classed 0,1 gives 1,1.
                    if (x == width && color != lastColor)
                        runLengths[resultIndex++] = 1;
                    runLength = 1;
                    lastColor = color;
                }
                // With width 1 the loop never runs.
                if (width == 1)
                    runLengths[resultIndex++] = 1;
                rowIndex += width;
            }
        }
        return runLengths;
    }

    /**
     * Call after changing pixels: both caches rebuild on next use, and scanAlpha rescans unless
     * alphaKnown is set.
     */
    public void invalidate()
    {
        dirty = true;
        runLengths = null;
        premultiplied = null;
    }

    public int getWidth()
    {
        awaitReady();
        return width;
    }

    public boolean hasPixels()
    {
        if (pixels == null)
            return false;
        return true;
    }

    public PixelBuffer(int[] pixels, int width, int height)
    {
        // A copy is kept, so later edits to the caller's array do not reach this buffer.
        this.pixels = pixels.clone();
        this.width = width;
        this.height = height;
        dirty = true;
        scanAlpha();
    }

    public PixelBuffer()
    {
    }
}
