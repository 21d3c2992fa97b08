package com.u2.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Util {
    private static final Random RANDOM = new Random();

    /**
     * Fetches the image at url off the UI thread and shows it, scaled down by sampleSize. An empty
     * url leaves the view as it is.
     */
    public static void loadImage(String url, ImageView imageView, int sampleSize) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPoolManager.getInstance().addTask(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes half the width and height, a quarter of the pixels.
            options.inSampleSize = sampleSize;
            try (InputStream in = new URL(url).openStream()) {
                // An undecodable stream gives a null bitmap, which clears the view.
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                Logger.msg("loadImage " + url + ": " + e);
            }
        });
    }

    /**
     * A new order number: the time to the second and four random digits.
     */
    public static String getOutTradeNo() {
        // 14 digits of time and 4 from 1000 to 9999, 18 characters; Locale.US keeps the digits
        // ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (1000 + RANDOM.nextInt(9000));
    }
}
