/*
 * Each load is a fresh instance holding one URL. into posts the fetch to the business thread,
 * decodes the image there, and posts the bitmap to the main thread.
 */
package com.elvenor.advlib.__remote__.framework.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image (http: or file: URL) off the main thread and sets it on the main thread; a
 * failure leaves the view as it is.
 */
public class ImageLoader {
    private String url;

    /**
     * A new loader on each call, so chained loads never share a URL.
     */
    public static ImageLoader get() {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    /**
     * load must be called first; a null URL fails inside the task and is printed.
     */
    public void into(final ImageView imageView) {
        HandlerUtil.getBusinessHandler().post(new Runnable() {
            @Override
            public void run() {
                // java.net.URL opens both http: and file: URLs.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data that is not an image, and the view is
                    // then left alone.
                    if (bitmap != null) {
                        // Views may only be changed on the main thread.
                        HandlerUtil.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }
}
