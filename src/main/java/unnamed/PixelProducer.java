/*
 * Feeds one int pixel array to a single ImageConsumer as image data. startProduction sends the
 * header only to a consumer that has not had it yet, then the whole array as one frame; resend
 * repeats this for the recorded consumer, so edits made in place to the shared array become
 * visible.
 */
package unnamed;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class PixelProducer implements ImageProducer
{
    private int width;
    private int height;
    private ColorModel colorModel;
    private int[] pixels;
    private ImageConsumer consumer;
    private ImageConsumer headerSentTo;
    private int hints;
    private int completionStatus;

    public PixelProducer(int width, int height, ColorModel colorModel, int[] pixels)
    {
        this.width = width;
        this.height = height;
        this.colorModel = colorModel;
        this.pixels = pixels;
        // Each send ends with SINGLEFRAMEDONE, so consumers expect more frames.
        this.hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME;
        this.completionStatus = ImageConsumer.SINGLEFRAMEDONE;
    }

    public void resend()
    {
        if (consumer != null)
            startProduction(consumer);
    }

    public final void requestTopDownLeftRightResend(ImageConsumer ic)
    {
    }

    public final boolean isConsumer(ImageConsumer ic)
    {
        if (consumer != ic)
            return false;
        return true;
    }

    public final void removeConsumer(ImageConsumer ic)
    {
    }

    public final void startProduction(ImageConsumer ic)
    {
        // Header calls go once per new consumer; repeat sends to the same one carry only pixels
        // and the frame status.
        if (headerSentTo != ic)
        {
            consumer = ic;
            headerSentTo = ic;
            consumer.setDimensions(width, height);
            consumer.setProperties(null);
            consumer.setColorModel(colorModel);
            consumer.setHints(hints);
        }
        // Offset 0 and scan size width: row y starts at index y * width.
        consumer.setPixels(0, 0, width, height, colorModel, pixels, 0, width);
        consumer.imageComplete(completionStatus);
    }

    public synchronized void addConsumer(ImageConsumer ic)
    {
        consumer = ic;
    }
}
