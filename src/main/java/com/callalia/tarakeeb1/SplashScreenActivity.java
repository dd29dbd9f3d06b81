/*
 * Shows the animated logo and loads the database at the same time, and opens the intro screen only
 * when both are done. The logo path sets initialWaitDone in onInitialWaitComplete and the loader
 * sets databaseLoaded in onLoaded. Both callbacks then call openIntroIfReady, so whichever
 * finishes second starts IntroActivity. A database error shows an error dialog instead, and its OK
 * closes this activity.
 */
package com.callalia.tarakeeb1;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.callalia.tarakeeb1.database.DatabaseLoader;
import com.callalia.tarakeeb1.dialogs.MessageDialog;

public class SplashScreenActivity extends AppCompatActivity implements DatabaseLoader.LoadCallback,
        MessageDialog.MessageDialogListener {

    private static final String TAG = "SplashScreenActivity";

    /**
     * Set only from onInitialWaitComplete, which is posted to the UI thread both when the GIF
     * fails to load and when it has stopped playing.
     */
    private boolean initialWaitDone;
    private boolean databaseLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.splash_screen_activity);

        //set once the logo animation has finished
        initialWaitDone = false;

        //set once the database is loaded
        databaseLoaded = false;

        //start playing the logo animation
        initLogoAnimation();

        //loading database
        initDatabase();

    }

    /**
     * start playing the logo animation
     */
    private void initLogoAnimation() {
        Log.d(TAG, "start initializing logo animation");

        final ImageView logoView = findViewById(R.id.logoImageView);

        //create glide drawable listener to notify when the animation is completed
        RequestListener<GifDrawable> listener = new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // A failed GIF ends the wait at once, so only the database load then holds back
                // the intro.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInitialWaitComplete();
                    }
                });
                return false;
            }

            // Returning false lets Glide put the GIF into logoView as usual, while a background
            // thread watches for its single play-through to end.
            @Override
            public boolean onResourceReady(final GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                //set animation to stop playing after 1 repetition
                resource.setLoopCount(1);

                //listen for animation completion
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //wait at least 1s, then poll until the animation stops
                        boolean success;
                        // The first sleep gives the animation at least a second before isRunning
                        // is checked. If that sleep is interrupted, the next loop pass only resets
                        // success and the pass after it checks right away.
                        try {
                            Thread.sleep(1000);
                            success = true;
                        } catch (InterruptedException e) {
                            success = false;
                        }

                        // Polls every 200 ms until the drawable stops, which with a loop count of
                        // 1 is after one full play. An interrupted sleep sets success to false,
                        // the else branch sets it back, and the check runs again without waiting.
                        // The thread ends only by returning after posting onInitialWaitComplete.
                        while (true) {
                            if (success) {
                                if (!resource.isRunning()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onInitialWaitComplete();
                                        }
                                    });
                                    return;
                                }
                                try {
                                    Thread.sleep(200);
                                    success = true;
                                } catch (InterruptedException e) {
                                    success = false;
                                }
                            } else {
                                success = true;
                            }
                        }
                    }
                }).start();

                return false;
            }
        };

        //create the gif image loader
        Glide
                .with(this)
                .asGif()
                .load(R.raw.logo)
                .listener(listener)
                .into(logoView);
    }

    private void initDatabase() {
        Log.d(TAG, "start initializing database");
        //load the database
        new DatabaseLoader(this, this).start();
    }

    /**
     * called when the logo animation has finished or failed to load
     */
    public void onInitialWaitComplete() {
        Log.d(TAG, "on initial waiting completion callback");

        //load splash text
        TextView splashTextView = findViewById(R.id.splashTextView);
        splashTextView.setText(R.string.splash_text);

        //change text typography
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/kharabeesh.ttf");
        splashTextView.setTypeface(typeface);

        // Set after the text and font are applied, so the intro can start only once the splash
        // text is showing.
        initialWaitDone = true;

        openIntroIfReady();
    }

    /**
     * called when database has been loaded
     */
    @Override
    public void onLoaded() {
        Log.d(TAG, "on loading database completion callback");
        databaseLoaded = true;

        openIntroIfReady();
    }


    @Override
    public void onError(DatabaseLoader.LoadError e) {
        Log.d(TAG, "On loading database error callback");
        String errorMessage;

        // Every value produces a message; LOADING_FAILED and the default case share the same
        // string.
        switch (e) {
            case NOT_ENOUGH_SPACE:
                errorMessage = getResources().getString(R.string.not_enough_storage);
                break;
            case LOADING_FAILED:
                errorMessage = getResources().getString(R.string.Loading_error);
                break;
            default:
                errorMessage = getResources().getString(R.string.Loading_error);
                break;
        }

        Log.d(TAG, errorMessage);
        // databaseLoaded stays false on this path, so the intro never opens.
        TarakeebApplication.showLoadDialog(this,
                getResources().getString(R.string.default_error_title),
                errorMessage,
                getResources().getString(R.string.OK_button_text),
                R.drawable.warning,
                MessageDialog.MessageType.ERROR);
    }

    /**
     * OK on the error dialog: the questions cannot be loaded, so the splash closes.
     */
    @Override
    public void onOk(MessageDialog messageDialog) {
        messageDialog.dismiss();
        finish();
    }


    private void openIntroIfReady() {

        // Each callback calls this, so the intro starts on whichever call finds both flags true.
        if (this.initialWaitDone && this.databaseLoaded)
            startActivity(new Intent(this, IntroActivity.class));
    }

}
