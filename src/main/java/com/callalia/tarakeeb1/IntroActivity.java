/*
 * Runs the start screen. It loads the saved user and login state in the background, shows Facebook
 * login or logout on one button, and opens the groups, settings and friends screens. A
 * FacebookLoginThread reports back through IntroActivityListener. Its onFinish sets the life cap
 * in AppCommon.maxRetries: 6 when logged in, 4 when logged out. When loginInProgress is false, as
 * for the load started in onCreate, onFinish also credits lives earned while the app was closed.
 * On destroy the activity clears shared state and schedules a reminder alarm a day ahead, which
 * the next onCreate cancels.
 */
package com.callalia.tarakeeb1;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.dialogs.MessageDialog;
import com.callalia.tarakeeb1.dialogs.QuestionMessageDialog;
import com.callalia.tarakeeb1.dialogs.SettingsDialog;
import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.services.NotificationAlarmService;
import com.callalia.tarakeeb1.social.FacebookLoginThread;
import com.callalia.tarakeeb1.util.CloseTimeStore;
import com.callalia.tarakeeb1.util.GenerateTimeStore;
import com.callalia.tarakeeb1.util.SoundSettings;

public class IntroActivity extends AppCompatActivity
        implements MessageDialog.MessageDialogListener,
        QuestionMessageDialog.QuestionMessageDialogListener,
        SettingsDialog.SettingsDialogListener
{
    /**
     * One listener serves both the startup load and every login press, so a single progress dialog
     * field covers both; onDestroy also uses it to hide a dialog that is still showing.
     */
    private IntroActivityListener loadListener;
    /**
     * Set when the login button starts a login and by a confirmed logout. onFinish reads it to
     * choose between starting a fresh refill timer and crediting elapsed lives, then resets it to
     * false.
     */
    private boolean loginInProgress = false;
    /**
     * Null while sound is off or the activity is paused; every click handler checks it before
     * playing, so clicks are then silent.
     */
    private SoundClip clickSound;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before anything below that reads AppCommon.facebookHelper,
        // AppCommon.firebaseHelper or the user.
        AppCommon.init(getApplication());
        setContentView(R.layout.intro_activity);

        // Initialize loading listener
        loadListener = new IntroActivityListener();

        // Cancel life notification
        cancelNotification(1984);
        // The reminder alarm that scheduleLifeNotification set in onDestroy is cancelled as well,
        // so no reminder fires while the app is in use.
        cancelLifeAlarm();

        // Set volume control to music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initialize fonts
        initFonts();

        // Initialize google ads
        initAds();

        // Load user state
        loadUserState();
    }

    @Override
    public void onDestroy()
    {
        // The group cache is emptied and AppCommon released before the reminder is scheduled;
        // scheduleLifeNotification only needs the application context and the stores.
        GroupDatabase.getInstance(getApplicationContext()).clearGroups();
        AppCommon.destroy();
        scheduleLifeNotification();
        // Dismisses a progress dialog left open by a login still running, so it does not outlive
        // the activity window.
        loadListener.hideProgress();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // loadClickSound does nothing if the clip is already loaded, so repeated resumes load it
        // only once.
        if(SoundSettings.getSoundEnabled())
        {
            loadClickSound();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with onResume, the clip is released only while sound is on; if sound was turned
        // off in settings, onSettingsSaved has already released it.
        if(SoundSettings.getSoundEnabled())
        {
            releaseClickSound();
        }
    }

    @Override
    public void onNewIntent(Intent newIntent)
    {
        // EXIT is sent by LevelsActivity's error dialog and closes this root screen. RELOAD
        // reopens the groups screen at a given level, with both ids defaulting to -1 when absent.
        if(newIntent.getBooleanExtra("EXIT", false))
        {
            finish();
        }
        else if(newIntent.getBooleanExtra("RELOAD", false))
        {
            // Get new data from intent
            int levelId = newIntent.getIntExtra("Level ID Message", -1);
            int groupId = newIntent.getIntExtra("Group ID Message", -1);

            // Update buttons
            updateLoginButtons(true);

            // Open group activity and reload activity
            Intent intent = new Intent(this, GroupsActivity.class);
            intent.putExtra("RELOAD", true);
            intent.putExtra("Level ID Message", levelId);
            intent.putExtra("Group ID Message", groupId);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Every result is forwarded to AppCommon.facebookHelper, whatever the request code.
        AppCommon.facebookHelper.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onOk(MessageDialog messageDialog)
    {
        // The type is read before dismissing. Only ERROR closes the activity, so the
        // FACEBOOK_CONNECTION_FAILED dialog shown by onFinish simply goes away.
        MessageDialog.MessageType type = messageDialog.getType();
        messageDialog.dismiss();

        switch(type)
        {
            case ERROR:
                finish();
                break;
        }

    }

    /**
     * Logout confirmed. The order is: Facebook logout, Firebase logout, state, life cap, user and
     * progress reset, clamp, save.
     */
    @Override
    public void onOk(QuestionMessageDialog questionMessageDialog)
    {
        questionMessageDialog.dismiss();

        // Logout from facebook
        AppCommon.facebookHelper.logOut();

        // Reset Firebase state
        AppCommon.firebaseHelper.logout();

        // Set state
        loginInProgress = true;
        updateLoginButtons(false);
        AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;

        // Number of lives
        AppCommon.maxRetries = 4;

        // Reset user
        User user = AppCommon.getUser(getApplicationContext());
        user.reset(true);
        GroupDatabase.getInstance(getApplicationContext()).resetProgress();

        // Update user lives to max retries of logged out
        if(user.getStars() >= AppCommon.maxRetries)
        {
            // Example: if the user has 6 stars at this point, the count is cut to 4 and the refill
            // timer stopped, since the user is already at the cap; with 3 stars nothing changes
            // and a running timer keeps going.
            AppCommon.getRefillTimer().stop();
            user.setStars(AppCommon.maxRetries);
        }

        // Save user
        user.saveToLocal(getApplicationContext());
    }

    @Override
    public void onCancel(QuestionMessageDialog questionMessageDialog)
    {
        questionMessageDialog.dismiss();
    }

    @Override
    public void onSettingsCancelled(SettingsDialog settingsDialog)
    {
        settingsDialog.dismiss();
    }

    @Override
    public void onSettingsSaved(SettingsDialog settingsDialog)
    {
        // The new setting is stored first. The click clip is then loaded or released at once, so
        // the change takes effect without waiting for a pause and resume.
        SoundSettings.setSoundEnabled(settingsDialog.isSoundChecked());
        SoundSettings.saveSoundSetting();
        if(SoundSettings.getSoundEnabled())
        {
            loadClickSound();
        }
        else
        {
            releaseClickSound();
        }
        settingsDialog.dismiss();
    }

    //=============================================================================================
    // Button listeners
    //=============================================================================================
    public void onStartButtonClicked(View view)
    {
        if(clickSound != null)
        {
            clickSound.play();
        }
        Intent startIntent = new Intent(this, GroupsActivity.class);
        startActivity(startIntent);
    }

    public void onSettingsButtonClicked(View view)
    {
        if(clickSound != null)
        {
            clickSound.play();
        }
        SettingsDialog dialog = new SettingsDialog();
        dialog.setSoundOn(SoundSettings.getSoundEnabled());
        dialog.show(getFragmentManager(), "SettingsDialog");
    }

    public void onLoginButtonClicked(View view)
    {
        if(clickSound != null)
        {
            clickSound.play();
        }
        // A press while logged in only asks for confirmation; the logout itself happens in
        // onOk(QuestionMessageDialog).
        if(AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN) // User want to logout
        {
            QuestionMessageDialog dialog = new QuestionMessageDialog();
            dialog.setMessage(getResources().getString(R.string.facebook_logout_dialog_question_text));
            dialog.show(getFragmentManager(), "QuestionPopupMessage");
        }
        else    // User want to login
        {
            // Started with true, where loadUserState passes false. Setting loginInProgress makes
            // onFinish skip restoreLives and consider starting a new refill timer instead.
            FacebookLoginThread facebookLoginThread = new FacebookLoginThread(AppCommon.facebookHelper,
                                                                              AppCommon.firebaseHelper,
                                                                              this,
                                                                              loadListener);
            facebookLoginThread.execute(true);
            loginInProgress = true;
        }
    }

    public void onFriendsButtonClicked(View view)
    {
        if(clickSound != null)
        {
            clickSound.play();
        }
        Intent startIntent = new Intent(this, FriendsActivity.class);
        startActivity(startIntent);
    }


    //=============================================================================================
    // Helping methods
    //=============================================================================================
    private void initFonts()
    {
        // The four buttons share one typeface; the small title gets a separate font below.
        final Typeface typeface =
                Typeface.createFromAsset(getAssets(), "fonts/GE_SS_Two_Medium.otf");
        Button startButton = findViewById(R.id.start_button);
        startButton.setTypeface(typeface);
        Button settingsButton = findViewById(R.id.settings_button);
        settingsButton.setTypeface(typeface);
        Button loginButton = findViewById(R.id.login_button);
        loginButton.setTypeface(typeface);
        Button friendsButton = findViewById(R.id.friends_button);
        friendsButton.setTypeface(typeface);
        TextView titleTextView = findViewById(R.id.intro_small_title);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kharabeesh.ttf");
        titleTextView.setTypeface(font);
    }

    private void initAds()
    {
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
    }

    private void loadUserState()
    {
        // Execute the login thread
        FacebookLoginThread facebookLoginThread = new FacebookLoginThread(AppCommon.facebookHelper,
                                                                          AppCommon.firebaseHelper,
                                                                          this,
                                                                          loadListener);
        // Runs once per onCreate while loginInProgress is false, so its onFinish calls
        // restoreLives after setting the life cap.
        facebookLoginThread.execute(false);
    }

    /**
     * Credits one life per full 5 minutes (300000 ms) since the stored last-generate time, then
     * restarts the refill timer for the rest of the current interval. Example: 12 minutes elapsed
     * gives diff 720000, number 2 and leftTime 300000 - 120000 = 180000. So two lives are added,
     * last-generate moves forward 600000 ms, and the timer runs 3 more minutes if stars are below
     * the cap. Under 5 minutes, number is 0 and only the timer may start.
     */
    private void restoreLives()
    {
        // Check number of powers to restore
        long oldTime = GenerateTimeStore.getLastGenerate(getApplicationContext());
        long newTime = System.currentTimeMillis();
        long diff = newTime - oldTime;

        // Calculate number and left time (one life per 5 minutes)
        long number = diff / 300000L;
        long leftTime = 300000L - (diff - number * 300000L);

        if(number > 0)
        {
            AppCommon.getUser(getApplicationContext()).addStars((int)number);
            AppCommon.getUser(getApplicationContext()).saveToLocal(getApplicationContext());
            // The credited lives are used up from the last generate time
            GenerateTimeStore.setLastGenerate(getApplicationContext(), oldTime + number * 300000L);
        }
        // Compared against the cap that onFinish set just before, 6 when logged in or 4 when
        // logged out; at or above it no timer runs.
        if(AppCommon.getUser(getApplicationContext()).getStars() < AppCommon.maxRetries)
        {
            AppCommon.getRefillTimer().start(leftTime, getApplicationContext());
        }
    }

    private void loadClickSound()
    {
        // Loads at most one clip. releaseClickSound nulls the field, so the next call creates a
        // fresh one.
        if(clickSound == null)
        {
            clickSound = SoundManager.getInstance().loadSound(R.raw.click_level_and_group);
        }
    }

    private void releaseClickSound()
    {
        if(clickSound != null)
        {
            clickSound.unload();
            // A null field lets the click handlers skip playback and lets loadClickSound load
            // again.
            clickSound = null;
        }
    }

    /**
     * Function to update login buttons texts and images
     * @param isLoggedIn set true if the user is logged in
     */
    void updateLoginButtons(boolean isLoggedIn)
    {
        // Get views
        Button loginButton = findViewById(R.id.login_button);
        Button friendsButton = findViewById(R.id.friends_button);

        // Update buttons text and images and action
        if(isLoggedIn)
        {
            // The logged-in branch also shows a welcome toast, so one appears after each logged-in
            // load or login and on each RELOAD intent.
            loginButton.setText(getResources().getString(R.string.facebook_button_logged_in_label));
            loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_logo_active, 0, 0, 0);
            friendsButton.setVisibility(View.VISIBLE);
            // Use user name in welcome
            String title = "welcome " + AppCommon.getUser(getApplicationContext()).getName();
            TarakeebApplication.showToast(title);
        }
        else
        {
            loginButton.setText(getResources().getString(R.string.facebook_button_login_text));
            loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_logo_inactive, 0, 0, 0);
            // INVISIBLE keeps the friends button's space in the layout, so the other buttons do
            // not shift.
            friendsButton.setVisibility(View.INVISIBLE);
        }
    }

    private void scheduleLifeNotification()
    {
        // 24 hours ahead: 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before it is
        // added to the long current time.
        long nextAlarmTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24;

        // Set close time
        CloseTimeStore.setLastCloseMillis(getApplicationContext(), nextAlarmTime);

        // Start timer service if user still did not open
        TarakeebApplication.scheduleAlarm(getApplicationContext(), nextAlarmTime);
    }

    private void cancelNotification(int notifyId)
    {
        // Cancel notification
        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyMgr.cancel(notifyId);
    }

    /**
     * Private method to cancel life alarm
     */
    private void cancelLifeAlarm()
    {
        AlarmManager lifeAlarmManager;
        PendingIntent lifePendingAlarm;

        // AlarmManager.cancel matches alarms by their PendingIntent. This one must target the same
        // service with request code 0, as the alarm was set, or the alarm is not removed.
        lifeAlarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent lifeAlarmIntent = new Intent(getApplicationContext(), NotificationAlarmService.class);
        lifePendingAlarm = PendingIntent.getService(getApplicationContext(), 0, lifeAlarmIntent, 0);
        lifeAlarmManager.cancel(lifePendingAlarm);
    }


    //=============================================================================================
    // Threads classes
    //=============================================================================================
    private class IntroActivityListener implements FacebookLoginThread.LoginListener
    {
        /**
         * Created anew on each onStart and kept only so it can be dismissed; null until the first
         * login thread starts.
         */
        private ProgressDialog progressDialog = null;

        @Override
        public void onStart()
        {
            showProgress();
        }

        @Override
        public void onFinish()
        {
            // Check if the activity is not finish
            if(isFinishing())   // Activity may be finished, return
            {
                // A finishing activity gets no UI updates and no life changes; onDestroy hides the
                // dialog instead.
                return;
            }

            // Hide progress dialog
            hideProgress();

            // Update buttons according to login state
            switch (AppCommon.loginState)
            {
                case LOGGED_IN:
                    // The cap is set in every branch before restoreLives runs below, because
                    // restoreLives compares stars against it.
                    AppCommon.maxRetries = 6;
                    if(loginInProgress)
                    {
                        // After a login press, a refill countdown starts from now only if none is
                        // running and the user has fewer than 6 stars. It also resets the
                        // last-generate time, so later credits count from here.
                        if(!AppCommon.getRefillTimer().isRunning())
                        {
                            if(AppCommon.getUser(getApplicationContext()).getStars() < AppCommon.maxRetries)
                            {
                                GenerateTimeStore.setLastGenerate(getApplicationContext(), System.currentTimeMillis());
                                AppCommon.getRefillTimer().start(300000L, getApplicationContext());
                            }
                        }
                    }
                    updateLoginButtons(true);
                    break;

                case LOGGED_OUT:
                    AppCommon.maxRetries = 4;
                    updateLoginButtons(false);
                    break;

                case ERROR:
                    Resources resources = getResources();
                    TarakeebApplication.showLoadDialog(IntroActivity.this,
                                                       resources.getString(R.string.default_error_title),
                                                       resources.getString(R.string.facebook_connection_error),
                                                       resources.getString(R.string.OK_button_text),
                                                       R.drawable.warning,
                                                       MessageDialog.MessageType.FACEBOOK_CONNECTION_FAILED);
                    // After the error dialog, state falls back to logged out with the 4-life cap,
                    // and the buttons are left unchanged.
                    AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                    AppCommon.maxRetries = 4;
                    break;
            }

            // If it is loading at the beginning, restore the lives
            if(!loginInProgress)
            {
                restoreLives();
            }

            // Reset variables
            loginInProgress = false;
        }

        @Override
        public void onUpdate() { }


        //=========================================================================================
        // Progress dialog methods
        //=========================================================================================
        private void showProgress()
        {
            // Not cancelable, so the screen stays blocked until onFinish hides the dialog.
            progressDialog = new ProgressDialog(IntroActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

        private void hideProgress()
        {
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }
}
