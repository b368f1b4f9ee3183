package com.selreno.mobochat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    /**
     * Loads the picture at the URL off the main thread and shows it cropped round on the main
     * thread. With no URL, or a picture that can't be read, the view keeps what it shows.
     */
    public static void displayRoundImageFromUrl(Context context, String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // Created on the caller's thread but bound to the main looper, so the view is only touched
        // on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread for each call, with no caching.
        new Thread(() -> {
            try (InputStream input = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                // decodeStream returns null for data it cannot read, and the view is then left as
                // it was.
                if (bitmap != null) {
                    Bitmap round = cropRound(bitmap);
                    mainHandler.post(() -> imageView.setImageBitmap(round));
                }
            } catch (IOException e) {
                Log.e("ImageUtils", "Could not load " + url, e);
            }
        }).start();
    }

    private static Bitmap cropRound(Bitmap source) {
        // A square from the top-left with the shorter side's length. For example, 300x200 gives a
        // 200x200 circle of the left part.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
