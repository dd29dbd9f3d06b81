package com.callalia.tarakeeb1;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * This utility class, aims to get a message returned from an
 * asynchronous thread and act according to the message
 * i.e., either assign the downloaded image to the image
 * view, or display the default profile picture.
 */

class ImageHandler extends Handler {

    //The image view to which we will pass the downloaded image
    private ImageView imageView;

    //Initiate the view and assign it to the image view
    ImageHandler(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Runs on the thread that created the handler, so the view is touched only there. msg.what is
     * ignored, and only msg.obj is used.
     */
    @Override
    public void handleMessage(Message msg) {
        //if the message has an image
        if (msg.obj != null)
            imageView.setImageBitmap((Bitmap) msg.obj);
            //if not
        else
            //Display the default male profile picture
            imageView.setImageResource(R.drawable.facebook_default_male_profile_picture);

    }

}
