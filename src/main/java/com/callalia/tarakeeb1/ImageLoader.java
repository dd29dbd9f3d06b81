package com.callalia.tarakeeb1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This utility class downloads an online image link asynchronously
 * and displays it once it's completely downloaded.
 * The result is handled by the ImageHandler class.
 */

public class ImageLoader {

    /**
     * Image online address, a file ends with .jpg, .png et al.
     *
     * @param image     The address of the image to load
     * @param imageView The view which will display the loaded image
     */
    public static void load(final String image, ImageView imageView) {

        // Null or empty input leaves the view unchanged and starts no thread.
        if (image == null || image.isEmpty()) {
            return;
        }

        // The handler binds to the looper of the calling thread, so load() must be called from a
        // thread with a looper, usually the UI thread.
        final ImageHandler handler = new ImageHandler(imageView);

        //Create a thread for downloading the image
        Thread thread = new Thread() {

            // Downloads off the calling thread and posts the result back. A null bitmap makes the
            // handler show the default picture.
            @Override
            public void run() {
                //Download online image and store in the Bitmap class
                Bitmap bitmap = download(image);

                //handle the bitmap
                Message message = handler.obtainMessage(1, bitmap);

                //return it to the parent thread
                handler.sendMessage(message);
            }
        };

        //thread initialization
        thread.start();
    }

    /**
     * This method downloads the image in the url
     *
     * @param url The address of the image
     * @return the downloaded image, or null on failure
     */
    private static Bitmap download(String url) {
        // Returns null for a malformed URL, a connection error, or data that BitmapFactory cannot
        // decode.
        Bitmap bitmap = null;

        //Create an URL object from the passed url
        URL imageUrl;
        try {
            imageUrl = new URL(url);
        } catch (MalformedURLException e) {
            return bitmap;
        }

        //Create an InputStream to read data
        InputStream is;
        try {
            is = imageUrl.openConnection().getInputStream();
        } catch (IOException e) {
            return bitmap;
        }

        //pass the InputStream to the Bitmap Factory to read it as an image
        bitmap = BitmapFactory.decodeStream(is);
        //close the stream, which frees its connection
        try {
            is.close();
        } catch (IOException e) {
            // The bitmap is already read
        }
        return bitmap;
    }

}
