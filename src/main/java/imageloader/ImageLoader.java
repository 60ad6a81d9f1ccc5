/*
 * with makes a new loader every time, and load only stores the URL, so one with().load().into()
 * chain covers one download. into marks the view with the URL as its tag before the thread starts,
 * and the posted result checks that tag. Whoever rebinds the view therefore only has to change or
 * clear the tag to drop a late image.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.obdania.locationdemonative.Others.RequestSender;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image from a URL off the main thread and shows it in an ImageView on the main thread,
 * unless the view has been given another URL meanwhile.
 */
public class ImageLoader {
    private final Handler mainHandler;
    /**
     * load sets this and into reads it, so load must come first.
     */
    private String url;

    private ImageLoader(Context context) {
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView imageView) {
        // Copied to a final local, so the thread and the tag check both use this call's URL.
        final String url = this.url;
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = RequestSender.toUrl(url).openStream()) {
                    // Decoding runs on the background thread; only setting the bitmap happens on
                    // the main thread.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(imageView.getTag()))
                                imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // The view keeps what it showed.
                }
            }
        }).start();
    }
}
