// Stand-in for the GIF view library, which no registry here serves. It decodes every frame with the
// JDK's javax.imageio GIF reader and shows them in turn on a thread of its own until stopped.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class GifImageView extends ImageView implements Runnable {
    public interface OnFrameAvailable {
        Bitmap onFrameAvailable(Bitmap bitmap);
    }

    private byte[] bytes;
    private OnFrameAvailable frameCallback;
    private volatile Thread animationThread;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFrameAvailable(OnFrameAvailable frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void startAnimation() {
        animationThread = new Thread(this);
        animationThread.start();
    }

    public void stopAnimation() {
        Thread thread = animationThread;
        animationThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public boolean isAnimating() {
        return animationThread != null;
    }

    @Override
    public void run() {
        List<Bitmap> frames = new ArrayList<>();
        List<Integer> delays = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            int w = reader.getWidth(0), h = reader.getHeight(0);
            BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                Element tree = (Element) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Element position = (Element) tree.getElementsByTagName("ImageDescriptor").item(0);
                Element control = (Element) tree.getElementsByTagName("GraphicControlExtension").item(0);
                // A frame may cover only part of the picture: it is drawn over the ones before it.
                canvas.createGraphics().drawImage(reader.read(i), Integer.parseInt(position.getAttribute("imageLeftPosition")),
                        Integer.parseInt(position.getAttribute("imageTopPosition")), null);
                // Frames are stacked on one canvas whatever their disposal method says, whereas
                // the GIF format lets a frame ask for its area to be cleared to background or
                // restored to the previous picture before the next frame is drawn.
                frames.add(Bitmap.createBitmap(canvas.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
                int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
                delays.add(delay > 0 ? delay : 100);
            }
            reader.dispose();
        } catch (IOException e) {
            return;
        }
        while (animationThread == Thread.currentThread() && !frames.isEmpty()) {
            for (int i = 0; i < frames.size() && animationThread == Thread.currentThread(); i++) {
                Bitmap frame = frameCallback == null ? frames.get(i) : frameCallback.onFrameAvailable(frames.get(i));
                post(() -> setImageBitmap(frame));
                try {
                    Thread.sleep(delays.get(i));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
