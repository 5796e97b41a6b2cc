// Stand-in for Glide (its AARs are not served here): a small working replacement for the calls
// this app makes, with(context).load(url).error(resource).into(view). It fetches the URL off the
// main thread, decodes it and sets the bitmap on the main thread; any failure sets the error
// drawable.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class Glide {
    private String url;
    private int errorId;

    private Glide() {
    }

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide error(int resourceId) {
        this.errorId = resourceId;
        return this;
    }

    /**
     * Each call starts a new thread with no cache, no resizing to the view and no cancelling of an
     * earlier load into the same view, all of which Glide does.
     */
    public void into(final ImageView view) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // the error drawable is shown below
            }
            final Bitmap loaded = bitmap;
            mainHandler.post(() -> {
                if (loaded != null) view.setImageBitmap(loaded);
                else if (errorId != 0) view.setImageResource(errorId);
            });
        }).start();
    }
}
