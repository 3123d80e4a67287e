/*
 * Draws filled rectangles, frames, bitmap-font text and images into the ARGB int array of a
 * PixelBuffer. Each drawing call adds the painter's offset to its coordinates and intersects the
 * result with the clip. It then walks rows with index = x + y * width. Pixels are copied, blended
 * source-over, or added and saturated through a shared 512-entry clamp table; blendMode, the tint
 * and the alpha flags of source and target pick the path. drawString and drawImage go through
 * blit, which sends mode 1 on to blitTinted, and fillRect, blit, blitTinted and blitScaled call
 * target.invalidate() after their writes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;

public class Painter {
    /**
     * Built on the first getClampTable call and then shared by every painter; null until then.
     */
    public static int[] clampTable = null;
    public PixelBuffer target;
    /**
     * Held in absolute target coordinates with the offset already applied, so no drawing path
     * writes outside it.
     */
    public Rectangle clip;
    /**
     * Read only by the blit paths; fillRect uses the tint whatever this flag says.
     */
    public boolean tintEnabled;
    /**
     * Gives the colour for fillRect. When tintEnabled is set and any component differs from 255,
     * it also multiplies blitted pixels. The first constructor leaves it unset, so it must be
     * assigned before fillRect.
     */
    public Region tint;
    public BitmapFont font;
    /**
     * Added to every x given to the drawing methods and to setClip, as offsetY is to every y.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Any nonzero value makes fillRect additive, but blit switches to additive blitTinted only for
     * the value 1; other values take blit's normal paths.
     */
    public int blendMode;

    /**
     * Outlines a box of width + 1 by height + 1 pixels with four one-pixel fills that never
     * overlap. For (0, 0, 4, 3) the top row is y 0 at x 0..4 and the bottom row is y 3. The sides
     * cover only y 1..2 at x 0 and x 4.
     */
    public void drawFrame(int x, int y, int width, int height) {
        this.fillRect(x, y, width + 1, 1);
        this.fillRect(x, y + height, width + 1, 1);
        this.fillRect(x, y + 1, 1, height - 1);
        this.fillRect(x + width, y + 1, 1, height - 1);
    }

    /**
     * If the rectangle misses the clip, the intersection has no positive width or height and the
     * loops write nothing.
     */
    public void fillRect(int x, int y, int width, int height) {
        Rectangle area = new Rectangle(this.offsetX + x, this.offsetY + y, width, height).intersection(this.clip);
        int color = this.tint.toArgb();
        if (this.blendMode != 0) {
            // additive blending, saturated through the lookup table
            int[] table = this.getClampTable();
            for (int row = 0; row < area.height; ++row) {
                int index = area.x + (area.y + row) * this.target.width;
                for (int col = 0; col < area.width; ++col) {
                    int dest = this.target.pixels[index];
                    // Each channel sum lies in 0..510, which the table clamps: destination blue
                    // 200 plus colour blue 100 gives 300, stored as 255. Destination alpha is
                    // kept.
                    int blue = table[(dest & 0xFF) + (color & 0xFF)];
                    int green = table[(dest & 0xFF00) + (color & 0xFF00) >> 8];
                    int red = table[(dest & 0xFF0000) + (color & 0xFF0000) >> 16];
                    this.target.pixels[index++] = dest & 0xFF000000 | blue | green << 8 | red << 16;
                }
            }
        }
        else {
            int alpha = color >> 24 & 0xFF;
            // An opaque colour is written without reading the destination, and alpha 0 skips the
            // fill entirely.
            if (alpha == 255) {
                for (int row = 0; row < area.height; ++row) {
                    int index = area.x + (area.y + row) * this.target.width;
                    for (int col = 0; col < area.width; ++col) {
                        this.target.pixels[index++] = color;
                    }
                }
            }
            else if (alpha != 0) {
                for (int row = 0; row < area.height; ++row) {
                    int index = area.x + (area.y + row) * this.target.width;
                    for (int col = 0; col < area.width; ++col) {
                        int dest = this.target.pixels[index];
                        int destAlpha = dest >> 24 & 0xFF;
                        // Source-over output alpha. It is never below alpha, which is nonzero
                        // here, so the next division never divides by zero.
                        int outAlpha = destAlpha + (255 - destAlpha) * alpha / 255;
                        // Share of the new colour, 0..255. Over an opaque destination outAlpha is
                        // 255, so alpha 128 gives srcWeight 128 and destWeight 128. Over a fully
                        // transparent destination outAlpha equals alpha, so srcWeight is 255 and
                        // destWeight 1, taking almost only the colour.
                        int srcWeight = 255 * alpha / outAlpha;
                        int destWeight = 256 - srcWeight;
                        // Each channel is mixed in its own byte position. It is scaled by >> 8
                        // because the weights sum to 256, then masked back to that byte.
                        this.target.pixels[index++] = outAlpha << 24 | ((dest & 0xFF) * destWeight >> 8) + ((color & 0xFF) * srcWeight >> 8) & 0xFF | ((dest & 0xFF00) * destWeight >> 8) + ((color & 0xFF00) * srcWeight >> 8) & 0xFF00 | ((dest & 0xFF0000) * destWeight >> 8) + ((color & 0xFF0000) * srcWeight >> 8) & 0xFF0000;
                    }
                }
            }
        }
        this.target.invalidate();
    }

    /**
     * The clip starts as the whole target and the offset at zero; tint and font are not set here.
     */
    public Painter(final PixelBuffer target) {
        this.target = target;
        this.clip = new Rectangle(0, 0, this.target.width, this.target.height);
    }

    /**
     * Shares the same target, clip, tint and font objects. setClip and setTint replace those
     * objects rather than changing them, and translate changes only this painter's ints. So these
     * calls on the copy leave the original unaffected.
     */
    public Painter(final Painter other) {
        this.target = other.target;
        this.clip = other.clip;
        this.tintEnabled = other.tintEnabled;
        this.tint = other.tint;
        this.font = other.font;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.blendMode = other.blendMode;
    }

    /**
     * Moves later drawing and later setClip calls. A clip set before stays put, because it is
     * stored in absolute coordinates.
     */
    public void translate(final int dx, final int dy) {
        this.offsetX += dx;
        this.offsetY += dy;
    }

    /**
     * y is the baseline: each glyph is drawn from y - font.ascent, lineHeight tall, taken from the
     * atlas at column charOffsets. Tinting is forced on so glyphs take the tint colour, and the
     * caller's flag is restored at the end.
     */
    public void drawString(final String text, final int x, final int y) {
        final boolean wasTinted = this.tintEnabled;
        this.tintEnabled = true;
        int penX = x;
        final int top = y - this.font.ascent;
        for (int i = 0; i < text.length(); ++i) {
            // Only the low 8 bits of each character are kept, so the font tables are indexed
            // 0..255; U+0141 reads entry 0x41.
            final char ch = (char)(text.charAt(i) & 0xFF);
            final int glyphOffset = this.font.charOffsets[ch];
            final int glyphWidth = this.font.charWidths[ch];
            // A negative offset draws nothing, but a positive width still advances the pen,
            // leaving a gap.
            if (glyphWidth > 0 && glyphOffset >= 0) {
                this.blit(this.font.atlas, penX, top, new Rectangle(glyphOffset, 0, glyphWidth, this.font.lineHeight));
            }
            if (glyphWidth > 0) {
                penX += glyphWidth;
            }
        }
        this.tintEnabled = wasTinted;
    }

    /**
     * Adds source colour channels to the destination and saturates them through the clamp table.
     * Source alpha is not used and destination alpha is kept.
     */
    public void blitTinted(final PixelBuffer source, final int x, final int y, final Rectangle srcRect) {
        final int destX = x + this.offsetX;
        final int destY = y + this.offsetY;
        final Rectangle area = new Rectangle(destX, destY, srcRect.width, srcRect.height).intersection(this.clip);
        // When the clip cuts the left or top, the source start moves by the same amount. Drawing
        // at destX -3 with clip x 0 gives area.x 0 and srcX = srcRect.x + 3.
        final int srcX = srcRect.x + area.x - destX;
        final int srcY = srcRect.y + area.y - destY;
        source.scanAlpha();
        final int[] table = this.getClampTable();
        final int[] destPixels = this.target.pixels;
        final int[] srcPixels = source.pixels;
        // The tint multiplies only when enabled and not all 255. tint.alpha takes part in this
        // test but not in the arithmetic below.
        if (this.tintEnabled && (this.tint.red != 255 || this.tint.green != 255 || this.tint.blue != 255 || this.tint.alpha != 255)) {
            final int red = this.tint.red;
            final int green = this.tint.green;
            final int blue = this.tint.blue;
            for (int row = 0; row < area.height; ++row) {
                int srcIndex = srcX + (srcY + row) * source.width;
                int destIndex = area.x + (area.y + row) * this.target.width;
                for (int col = 0; col < area.width; ++col) {
                    final int dest = destPixels[destIndex];
                    final int src = srcPixels[srcIndex++];
                    // Each source channel is scaled by its tint component / 256 before the add.
                    // For green, * green >> 16 also brings the byte down to 0..255, so source
                    // green 200 with tint green 128 adds 100.
                    final int outBlue = table[(dest & 0xFF) + ((src & 0xFF) * blue >> 8)];
                    final int outGreen = table[((dest & 0xFF00) >> 8) + ((src & 0xFF00) * green >> 16)];
                    final int outRed = table[((dest & 0xFF0000) >> 16) + (((src & 0xFF0000) * red >> 24) & 0xFF)];
                    this.target.pixels[destIndex++] = (dest & 0xFF000000 | outBlue | outGreen << 8 | outRed << 16);
                }
            }
        }
        else {
            for (int row = 0; row < area.height; ++row) {
                int srcIndex = srcX + (srcY + row) * source.width;
                int destIndex = area.x + (area.y + row) * this.target.width;
                for (int col = 0; col < area.width; ++col) {
                    final int dest = destPixels[destIndex];
                    final int src = srcPixels[srcIndex++];
                    // Untinted channels are summed directly; destination 200 plus source 100
                    // clamps to 255.
                    final int outBlue = table[(dest & 0xFF) + (src & 0xFF)];
                    final int outGreen = table[(dest & 0xFF00) + (src & 0xFF00) >> 8];
                    final int outRed = table[(dest & 0xFF0000) + (src & 0xFF0000) >> 16];
                    this.target.pixels[destIndex++] = (dest & 0xFF000000 | outBlue | outGreen << 8 | outRed << 16);
                }
            }
        }
        this.target.invalidate();
    }

    public void setTint(final Color color) {
        // Alpha is always 255 here, so this colour fills opaquely in fillRect and only its RGB can
        // trigger tinting in blit.
        this.tint = new Region(color.getRed(), color.getGreen(), color.getBlue(), 255);
    }

    /**
     * Draws the srcRect part of source at (x, y) plus the offset. It takes the first matching
     * path: additive for mode 1, tinted blending, a straight copy for a fully opaque source,
     * run-based blending onto an opaque target, or full source-over.
     */
    public void blit(final PixelBuffer source, final int x, final int y, final Rectangle srcRect) {
        if (this.blendMode == 1) {
            this.blitTinted(source, x, y, srcRect);
            return;
        }
        final int destX = x + this.offsetX;
        final int destY = y + this.offsetY;
        final Rectangle area = new Rectangle(destX, destY, srcRect.width, srcRect.height).intersection(this.clip);
        final int srcX = srcRect.x + area.x - destX;
        final int srcY = srcRect.y + area.y - destY;
        // Runs before the source's hasTranslucent and hasTransparent flags and pixel arrays are
        // read below.
        source.scanAlpha();
        final int[] destPixels = this.target.pixels;
        final int[] srcPixels = source.pixels;
        final int[] premultiplied = source.getPremultipliedPixels();
        if (this.tintEnabled && (this.tint.red != 255 || this.tint.green != 255 || this.tint.blue != 255 || this.tint.alpha != 255)) {
            final int alpha = this.tint.alpha;
            final int red = this.tint.red;
            final int green = this.tint.green;
            final int blue = this.tint.blue;
            // Opaque target: output alpha is forced to 0xFF, so only the colour mix is computed.
            if (!this.target.hasTranslucent && !this.target.hasTransparent) {
                for (int row = 0; row < area.height; ++row) {
                    int srcIndex = srcX + (srcY + row) * source.width;
                    int destIndex = area.x + (area.y + row) * this.target.width;
                    for (int col = 0; col < area.width; ++col) {
                        final int dest = destPixels[destIndex];
                        final int src = srcPixels[srcIndex++];
                        // Source alpha is scaled by tint alpha: source alpha 255 with tint alpha
                        // 128 gives weight 128.
                        final int srcWeight = (src >> 24 & 0xFF) * alpha / 255 & 0xFF;
                        final int destWeight = 256 - srcWeight;
                        // Each source channel is multiplied by its weight and its tint component,
                        // then divided by 65536. Red is weighted, shifted and masked back to its
                        // byte before the tint multiply.
                        destPixels[destIndex++] = (0xFF000000 | ((dest & 0xFF) * destWeight >> 8) + ((src & 0xFF) * srcWeight * blue >> 16) & 0xFF | ((dest & 0xFF00) * destWeight >> 8) + ((src & 0xFF00) * srcWeight * green >> 16) & 0xFF00 | ((dest & 0xFF0000) * destWeight >> 8) + (((src & 0xFF0000) * srcWeight >> 8 & 0xFF0000) * red >> 8) & 0xFF0000);
                    }
                }
            }
            else {
                for (int row = 0; row < area.height; ++row) {
                    int srcIndex = srcX + (srcY + row) * source.width;
                    int destIndex = area.x + (area.y + row) * this.target.width;
                    for (int col = 0; col < area.width; ++col) {
                        final int dest = destPixels[destIndex];
                        final int src = srcPixels[srcIndex++];
                        // A target with alpha gets source-over with output alpha as in fillRect,
                        // and fully transparent source pixels leave it untouched.
                        final int srcAlpha = (src >> 24 & 0xFF) * alpha / 255 & 0xFF;
                        if (srcAlpha != 0) {
                            final int destAlpha = dest >> 24 & 0xFF;
                            final int outAlpha = destAlpha + (255 - destAlpha) * srcAlpha / 255;
                            final int srcWeight = 255 * srcAlpha / outAlpha;
                            final int destWeight = 256 - srcWeight;
                            destPixels[destIndex++] = (outAlpha << 24 | ((dest & 0xFF) * destWeight >> 8) + ((src & 0xFF) * srcWeight * blue >> 16) & 0xFF | ((dest & 0xFF00) * destWeight >> 8) + ((src & 0xFF00) * srcWeight * green >> 16) & 0xFF00 | ((dest & 0xFF0000) * destWeight >> 8) + (((src & 0xFF0000) * srcWeight >> 8 & 0xFF0000) * red >> 8) & 0xFF0000);
                        }
                        else {
                            ++destIndex;
                        }
                    }
                }
            }
        }
        else if (!source.hasTranslucent && !source.hasTransparent) {
            // The source has neither translucent nor transparent pixels, so rows are copied
            // unchanged, alpha included.
            for (int row = 0; row < area.height; ++row) {
                int srcIndex = srcX + (srcY + row) * source.width;
                int destIndex = area.x + (area.y + row) * this.target.width;
                for (int col = 0; col < area.width; ++col) {
                    destPixels[destIndex++] = srcPixels[srcIndex++];
                }
            }
        }
        else if (!this.target.hasTranslucent && !this.target.hasTransparent) {
            // runs of pixels sharing the same alpha class are copied, skipped or blended at once
            final byte[] runLengths = source.getRunLengths();
            // Each row is walked in runs. The alpha of the run's first premultiplied pixel decides
            // whether the whole run is copied, skipped or blended.
            for (int row = 0; row < area.height; ++row) {
                int srcIndex = srcX + (srcY + row) * source.width;
                int destIndex = area.x + (area.y + row) * this.target.width;
                int run;
                for (int remaining = area.width; remaining > 0; remaining -= run) {
                    final int first = premultiplied[srcIndex];
                    // The run length is read as 0..255 and cut to the pixels left in the clipped
                    // row. An entry of 0 would never reduce remaining, so every entry read must be
                    // at least 1.
                    run = (runLengths[srcIndex] & 0xFF);
                    if (run > remaining) {
                        run = remaining;
                    }
                    final int inverseAlpha = 256 - (first >> 24 & 0xFF);
                    // inverseAlpha 1 means alpha 255, so raw source pixels are copied; 256 means
                    // alpha 0, so the run is skipped.
                    if (inverseAlpha == 1) {
                        for (int i = 0; i < run; ++i) {
                            destPixels[destIndex++] = srcPixels[srcIndex++];
                        }
                    }
                    else {
                        if (inverseAlpha == 256) {
                            destIndex += run;
                            srcIndex += run;
                            continue;
                        }
                        for (int i = 0; i < run; ++i) {
                            final int src = premultiplied[srcIndex++];
                            final int destWeight = 256 - (src >> 24 & 0xFF);
                            final int dest = destPixels[destIndex];
                            // Adds the premultiplied source to the destination scaled by 256 -
                            // alpha, with alpha forced to 0xFF. Source alpha 64 keeps 192/256 of
                            // each destination channel.
                            destPixels[destIndex++] = (0xFF000000 | (src + (((dest & 0xFF) * destWeight >> 8 & 0xFF) | ((dest & 0xFF00) * destWeight >> 8 & 0xFF00) | ((dest & 0xFF0000) * destWeight >> 8 & 0xFF0000))));
                        }
                    }
                }
            }
        }
        else {
            // Both images may hold alpha: transparent source pixels are skipped and the rest use
            // source-over with computed output alpha.
            for (int row = 0; row < area.height; ++row) {
                int srcIndex = srcX + (srcY + row) * source.width;
                int destIndex = area.x + (area.y + row) * this.target.width;
                for (int col = 0; col < area.width; ++col) {
                    final int dest = destPixels[destIndex];
                    final int src = srcPixels[srcIndex++];
                    final int srcAlpha = src >> 24 & 0xFF;
                    if (srcAlpha != 0) {
                        final int destAlpha = dest >> 24 & 0xFF;
                        final int outAlpha = destAlpha + (255 - destAlpha) * srcAlpha / 255;
                        final int srcWeight = 255 * srcAlpha / outAlpha;
                        final int destWeight = 256 - srcWeight;
                        destPixels[destIndex++] = (outAlpha << 24 | ((dest & 0xFF) * destWeight >> 8) + ((src & 0xFF) * srcWeight >> 8) & 0xFF | ((dest & 0xFF00) * destWeight >> 8) + ((src & 0xFF00) * srcWeight >> 8) & 0xFF00 | ((dest & 0xFF0000) * destWeight >> 8) + ((src & 0xFF0000) * srcWeight >> 8) & 0xFF0000);
                    }
                    else {
                        ++destIndex;
                    }
                }
            }
        }
        this.target.invalidate();
    }

    /**
     * Draws the whole source with its top-left corner at (x, y) through blit, so blendMode and the
     * tint apply.
     */
    public void drawImage(final PixelBuffer source, final int x, final int y) {
        this.blit(source, x, y, new Rectangle(0, 0, source.width, source.height));
    }

    /**
     * Scales srcRect onto destRect by nearest-neighbour sampling and source-over blending,
     * whatever blendMode and the tint are.
     */
    public void blitScaled(final PixelBuffer source, final Rectangle destRect, final Rectangle srcRect) {
        final int destX = destRect.x + this.offsetX;
        final int destY = destRect.y + this.offsetY;
        final Rectangle area = new Rectangle(destX, destY, destRect.width, destRect.height).intersection(this.clip);
        final double scaleX = srcRect.width / (double)destRect.width;
        final double scaleY = srcRect.height / (double)destRect.height;
        // Skips the source distance matching the clipped-off destination plus half a pixel. An
        // 8-pixel source drawn 4 wide has scaleX 2, and its columns sample 0.5, 2.5, 4.5, 6.5,
        // truncated to 0, 2, 4, 6.
        double srcStartX = srcRect.x + (area.x - destX) * scaleX + 0.5;
        double srcY = srcRect.y + (area.y - destY) * scaleY + 0.5;
        final int[] destPixels = this.target.pixels;
        final int[] srcPixels = source.pixels;
        source.getPremultipliedPixels();
        for (int row = 0; row < area.height; ++row) {
            // The index keeps its fraction and is truncated only when read, so rounding does not
            // build up across the row.
            double srcIndex = srcStartX + (int)srcY * source.width;
            int destIndex = area.x + (area.y + row) * this.target.width;
            for (int col = 0; col < area.width; ++col) {
                final int dest = destPixels[destIndex];
                final int src = srcPixels[(int)srcIndex];
                final int srcAlpha = src >> 24 & 0xFF;
                if (srcAlpha != 0) {
                    final int destAlpha = dest >> 24 & 0xFF;
                    final int outAlpha = destAlpha + (255 - destAlpha) * srcAlpha / 255;
                    final int srcWeight = 255 * srcAlpha / outAlpha;
                    final int destWeight = 256 - srcWeight;
                    destPixels[destIndex++] = (outAlpha << 24 | ((dest & 0xFF) * destWeight >> 8) + ((src & 0xFF) * srcWeight >> 8) & 0xFF | ((dest & 0xFF00) * destWeight >> 8) + ((src & 0xFF00) * srcWeight >> 8) & 0xFF00 | ((dest & 0xFF0000) * destWeight >> 8) + ((src & 0xFF0000) * srcWeight >> 8) & 0xFF0000);
                }
                else {
                    ++destIndex;
                }
                srcIndex += scaleX;
            }
            srcY += scaleY;
        }
        this.target.invalidate();
    }

    // lookup table that clamps channel sums (0..511) to 255
    public int[] getClampTable() {
        // The table is filled on the first call and reused by every painter after that. Entries
        // 0..255 hold their own index and 256..511 hold 255, so 255 + 255 = 510 reads 255.
        if (Painter.clampTable == null) {
            Painter.clampTable = new int[512];
            int i = 0;
            do {
                Painter.clampTable[i] = i;
            } while (++i < 256);
            i = 256;
            do {
                Painter.clampTable[i] = 255;
            } while (++i < 512);
        }
        return Painter.clampTable;
    }

    /**
     * Intersects with the current clip, so the clip only shrinks. To draw with the wider clip
     * again, use a copy of the painter made before narrowing.
     */
    public void setClip(final int x, final int y, final int width, final int height) {
        this.clip = new Rectangle(this.offsetX + x, this.offsetY + y, width, height).intersection(this.clip);
    }

    
}
