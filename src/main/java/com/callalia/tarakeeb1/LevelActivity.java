package com.callalia.tarakeeb1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.FirebaseDatabase;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.dialogs.AddStarsDialog;
import com.callalia.tarakeeb1.dialogs.FinishLevelDialog;
import com.callalia.tarakeeb1.dialogs.HelpDialog;
import com.callalia.tarakeeb1.dialogs.MessageDialog;
import com.callalia.tarakeeb1.dialogs.SelectHelpMethodDialog;
import com.callalia.tarakeeb1.social.FacebookLoginThread;
import com.callalia.tarakeeb1.util.SoundSettings;
import com.callalia.tarakeeb1.widgets.AnswerPartTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * This class is the control of a level in the "Tarakeeb" app.
 * It loads the data of the level and of each question, shows them,
 * and checks if the answers written by the user are correct or not.
 * It's composed of -
 * - A line for each question (the number, the clue, the length of the answer and the answer itself).
 * - A "reload" button (reload the solved questions).
 * - An answer text box (to write the answer in).
 * - 6 star buttons (pointing out the stars, 4 max for a logged out user, 6 max for a logged in user).
 * - A timer (showing the remaining time for the stars).
 * - A check button (used to check the answer).
 * - A help button (to select a question to help).
 */
public class LevelActivity
        extends AppCompatActivity
        implements
        RewardedVideoAdListener,
        AddStarsDialog.AddStarsDialogListener,
        FinishLevelDialog.FinishDialogListener,
        HelpDialog.HelpDialogListener,
        MessageDialog.MessageDialogListener,
        SelectHelpMethodDialog.SelectHelpMethodDialogListener {

    // The collector of all objects in this level.
    private Question currentLevel;
    // Question sub part
    private TextView[] clueTextViews;
    private TextView[] lengthLabels;
    private TextView[] answerTextViews;
    private TextView[] numberLabels;
    private LinearLayout[] questionLayouts;
    private Button reloadButton;      // Reload Button
    // Answer Part
    private EditText answerEditText;  // The text field that the answer is being written at
    private Button checkButton;       // Check Button
    // Part group changed variable
    private AnswerPartTextView[] answerParts;
    // Help Dialog
    private HelpDialog helpDialog;
    // Facebook used data
    private FacebookLoginHandler loginHandler;

    // Score Variables
    private Button[] starButtons;
    private TextView timerTextView;
    /**
     * True while the user has no stars and the level is unsolved. The check button then opens
     * AddStarsDialog instead of checking.
     */
    private boolean showStarsHint;        // Show check button hint for the user
    private Runnable starsTimerRunnable;

    // Current group
    private Quiz currentGroup;

    // Ad Mob Objects Variables
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Chosen by the dialog that asked for the video and read in onRewarded. It must be set before
     * displayVideoAd.
     */
    private RewardType rewardType;
    // Report that the result of current will be okay or not
    private int resultCode;
    // Fields used to play sounds in this
    private boolean soundsEnabled;
    private SoundClip clickSound;
    private SoundClip selectSound;
    private SoundClip wrongSound;
    private SoundClip correctSound;
    private SoundClip finishSound;
    // The first question index
    private final int firstQuestionIndex = 1;
    // Some variables used to load the video ad
    private boolean videoAdLoading;
    /**
     * Set while the waiting dialog is up. The load callbacks then dismiss that dialog and call
     * displayVideoAd again.
     */
    private boolean waitingForVideoAd = false;
    private MessageDialog videoAdDialog = null;
    private Runnable videoAdRetryRunnable;
    // Handler used to retry loading the video ad
    private final Handler uiHandler = new Handler();
    // Handler to run the stars timer
    private final Handler timerHandler = new Handler();

    // Tag used to inform the finishing dialog.
    private final String finishLevelTag = "FinishLevelDialog";
    private final String finishGameTag = "FinishGameDialog";
    private final String addStarsTag = "AddStarsDialog";

    // The number of question into this level.
    private int questionCount;

    // Used to manage the loading of the rewarded video ad.
    private final Object adLock = new Object();

    /**
     * Called when the activity is first creating.
     * It will create the level, add the information in the level,
     * and add the user control.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle).  <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // LogCat Message.
        Log.d("LevelActivity", "onCreate");

        // Call the onCreate method in the super class.
        super.onCreate(savedInstanceState);
        // Set the main content of this activity
        setContentView(R.layout.level_activity);

        // Parse the level and loading it - if it fails, a message dialog will be displayed to notify the user.
        if (!parseIntent(getIntent())) {
            // Show the error message to the user
            TarakeebApplication.showLoadDialog(this,
                    getResources().getString(R.string.default_error_title),
                    getResources().getString(R.string.Loading_error),
                    getResources().getString(R.string.OK_button_text),
                    R.drawable.warning,
                    MessageDialog.MessageType.ERROR);
            // Returning here skips initiateVariables and the ads, so soundsEnabled stays false and
            // the lifecycle methods load no sounds.
            return;
        }

        // Initiate variables - call tha initiateVariables() method
        initiateVariables();

        // Initiate the user interface - call tha initiateUI() method
        initiateUI();

        // Initiate the advertising views - call the initiateAds() method
        initiateAds();

        // Only Error is caught here, which is what loadLevel throws for too many parts. Exceptions
        // still propagate.
        try {
            // Load the level - call the loadLevel() method
            loadLevel();
        } catch (Error e) {
            // Show the error message to the user
            TarakeebApplication.showLoadDialog(this,
                    getResources().getString(R.string.default_error_title),
                    e.getMessage(),
                    getResources().getString(R.string.OK_button_text),
                    R.drawable.warning,
                    MessageDialog.MessageType.ERROR);
            return;
        }

        // Check if the level has been answered before or not
        if (currentLevel.isAnswered()) {
            // Hide reload button
            reloadButton.setVisibility(View.INVISIBLE);
            // This code goes back to the caller through finish(), together with the level id.
            // RESULT_CANCELED means the level was already solved when it was opened.
            resultCode = RESULT_CANCELED;
        } else {
            resultCode = RESULT_OK;
        }

        // Determine rather sounds are enabled or not
        soundsEnabled = SoundSettings.getSoundEnabled();

        // Schedule a timer to update the stars each 500 ms
        startStarsTimer();

        // Call the runStartAnimation() method
        runStartAnimation();

    }

    /**
     * Called as part of the activity lifecycle when an activity is going into the background,
     * but has not (yet) been killed.
     */
    @Override
    public void onPause() {

        // LogCat Message.
        Log.d("LevelActivity", "onPause");

        // Call the onPause method in the super class.
        super.onPause();

        // soundsEnabled is read once in onCreate. Sounds are released on every pause and reloaded
        // on every resume, so the play sites always check the sound fields for null.
        if (soundsEnabled)
            // Release the sound used in this level
            releaseSounds();

    }

    /**
     * Called after onRestoreInstanceState(), onRestart(), or onPause(),
     * for your activity to start interacting with the user.
     */
    @Override
    public void onResume() {

        // LogCat Message.
        Log.d("LevelActivity", "onResume");

        // Call the onResume method in the super class.
        super.onResume();

        if (soundsEnabled)
            // Load the sound used in this level
            loadSounds();

    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    public void onDestroy() {

        // LogCat Message.
        Log.d("LevelActivity", "onDestroy");

        // Call the onDestroy method in the super class.
        super.onDestroy();

        // Prevent asynchronous messages
        uiHandler.removeCallbacksAndMessages(null);

        // Prevent starting new timer
        timerHandler.removeCallbacksAndMessages(null);

        // rewardedVideoAd is still null when onCreate returned early. The catch also swallows that
        // case.
        try {
            rewardedVideoAd.destroy(this);
        } catch (Exception e) {
            // Does nothing
        }

        ((AdView) findViewById(R.id.adView)).destroy();

    }

    /**
     * Overrides the finish method to set the app result
     */
    @Override
    public void finish() {

        // LogCat Message.
        Log.d("LevelActivity", "finish");

        // Create an empty intent
        Intent intent = new Intent();

        // Put level id in the intent, if the level was found
        if (currentLevel != null)
            intent.putExtra("Level ID Message", currentLevel.getId());

        // Inform the result activity with the result code
        setResult(resultCode, intent);

        // Call the superclass method
        super.finish();

    }

    /**
     * Overrides the onActivityResult method to call the super class method and
     * determine which activity return the result. If the user selected a question,
     * the help dialog of this question is displayed, otherwise the result is passed
     * to the Facebook helper and the facebook callback manager.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Call the superclass method
        super.onActivityResult(requestCode, resultCode, data);

        // Every other request code belongs to the Facebook helper and to Facebook's callback
        // manager, which covers share, game request and login results.
        if (requestCode == 1) { // If user select the question
            if (resultCode == RESULT_OK) { // The help can now be displayed
                // Get the ID of answer the user need help with
                int questionId = data.getIntExtra("Question ID Message", -1);
                // Show the help
                showHelpDialog(questionId);
            }
        } else {
            // Pass the result to the Facebook helper
            AppCommon.facebookHelper.onActivityResult(requestCode, resultCode, data);
            // Call to the facebook callback manager to pass the result to it also
            AppCommon.facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * This method is created to parse the intent been send to this activity.
     * it gets the id of the group which the current level in it,
     * then loads the level into the question object.
     *
     * @param intent the intent contain the data
     * @return false if the wanted level couldn't be found, otherwise true
     */
    private boolean parseIntent(Intent intent) {

        // LogCat Message.
        Log.d("LevelActivity", "parseInfoFromIntent");

        // Get the group ID send be the intent - before starting this activity by another one
        int groupId = intent.getIntExtra("Group ID Message", -1);
        // Get the level ID send be the intent
        int levelId = intent.getIntExtra("Level ID Message", -1);

        // Check if the data is broken
        if (groupId == -1 || levelId == -1)
            return false;

        // Get the group with the ID from the storage system
        currentGroup = GroupDatabase.getInstance(getApplicationContext()).getGroup(groupId);
        // Check if currentGroup equal null
        if (currentGroup == null)
            return false;

        currentLevel = currentGroup.getQuestion(levelId);
        if (currentLevel == null)
            return false;

        return true;
    }

    /**
     * This method initiate the variable used to handle the code
     * this method been called by onCreate() method.
     */
    private void initiateVariables() {

        // LogCat Message.
        Log.d("LevelActivity", "initiateVariables");

        rewardType = RewardType.HelpReward;

        showStarsHint = false;
        loginHandler = new FacebookLoginHandler();

        answerEditText = findViewById(R.id.answer_edit_text);
        reloadButton = findViewById(R.id.level_reload_button);
        checkButton = findViewById(R.id.check_button);

        // There are always six buttons. updateStarButtons colors them up to a cap of 4 when logged
        // out, or 6 otherwise.
        starButtons = new Button[6];

        // Every per-question array is sized from the answer count. initiateUI and loadLevel index
        // them from 0 to questionCount - 1.
        questionCount = currentLevel.getAnswerCount();
        clueTextViews = new TextView[questionCount];
        lengthLabels = new TextView[questionCount];
        answerTextViews = new TextView[questionCount];
        numberLabels = new TextView[questionCount];
        questionLayouts = new LinearLayout[questionCount];

        // The 20 tiles come from the layout. This count must match the limit checked in loadLevel
        // and every fixed 20-iteration loop.
        answerParts = new AnswerPartTextView[20];
        answerParts[0] = findViewById(R.id.answer_part_1);
        answerParts[1] = findViewById(R.id.answer_part_2);
        answerParts[2] = findViewById(R.id.answer_part_3);
        answerParts[3] = findViewById(R.id.answer_part_4);
        answerParts[4] = findViewById(R.id.answer_part_5);
        answerParts[5] = findViewById(R.id.answer_part_6);
        answerParts[6] = findViewById(R.id.answer_part_7);
        answerParts[7] = findViewById(R.id.answer_part_8);
        answerParts[8] = findViewById(R.id.answer_part_9);
        answerParts[9] = findViewById(R.id.answer_part_10);
        answerParts[10] = findViewById(R.id.answer_part_11);
        answerParts[11] = findViewById(R.id.answer_part_12);
        answerParts[12] = findViewById(R.id.answer_part_13);
        answerParts[13] = findViewById(R.id.answer_part_14);
        answerParts[14] = findViewById(R.id.answer_part_15);
        answerParts[15] = findViewById(R.id.answer_part_16);
        answerParts[16] = findViewById(R.id.answer_part_17);
        answerParts[17] = findViewById(R.id.answer_part_18);
        answerParts[18] = findViewById(R.id.answer_part_19);
        answerParts[19] = findViewById(R.id.answer_part_20);

        // This is posted 30 seconds after a failed video load and cleared in onDestroy with the
        // rest of uiHandler.
        videoAdRetryRunnable = new Runnable() {
            @Override
            public void run() {
                loadRewardedVideoAd();
            }
        };

        // Each run reposts itself 500 ms ahead, so the timer keeps going until onDestroy clears
        // timerHandler.
        starsTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Schedule a timer to update the stars each 500 ms
                timerHandler.postDelayed(this, 500);
                // Update the timers
                updateTimer();
            }
        };

    }

    /**
     * This method is creates the user interface in the activity,
     * it gets the root view from the xml layout and start to create the question objects from a loop,
     * this method been called by onCreate() method.
     */
    private void initiateUI() {

        // LogCat Message.
        Log.d("LevelActivity", "initiateUI");

        // Layouts
        final LinearLayout innerLayout = findViewById(R.id.level_questions_layout);
        LinearLayout headerLayout = findViewById(R.id.level_header_linear_layout);

        // Layout params
        LinearLayout.LayoutParams layoutParams;

        // Get the colors
        final int separatorColor = getResources().getColor(R.color.separator_color);

        // Variables used in construction
        int startStarButtonWidth = (int) getResources().getDimension(R.dimen.level_star_button_width);    // Width of the star buttons
        int startStarButtonHeight = (int) getResources().getDimension(R.dimen.level_star_button_height);    // Height of the star buttons
        int startStarButtonMargin = (int) getResources().getDimension(R.dimen.level_star_button_margin_left);    // Margin of the star buttons
        int startSeparatorMargin = (int) getResources().getDimension(R.dimen.level_activity_separator_margin_left);
        int endSeparatorMargin = (int) getResources().getDimension(R.dimen.level_activity_separator_margin_right);
        int startQuestionLayoutMargin = (int) getResources().getDimension(R.dimen.level_activity_question_layout_margin_left);
        int endQuestionLayoutMargin = (int) getResources().getDimension(R.dimen.level_activity_question_layout_margin_right);
        int questionLineHeight = (int) getResources().getDimension(R.dimen.question_line_height);
        float questionTextSize = getResources().getDimension(R.dimen.question_text_size);

        // Create 6 star buttons
        layoutParams = new LinearLayout.LayoutParams(startStarButtonWidth, startStarButtonHeight);
        layoutParams.setMargins(0, startStarButtonMargin, 0, 0);
        layoutParams.gravity = Gravity.CENTER;
        // Buttons are added from index 5 down to 0, so starButtons[0] is the last child of the
        // header. updateStarButtons fills from index 0.
        for (int i = 5; i >= 0; --i) {
            // Create the button
            starButtons[i] = new Button(this);
            // Set the layout parameters
            starButtons[i].setLayoutParams(layoutParams);
            // Set the background resource
            starButtons[i].setBackgroundResource(R.drawable.star_black);
            // Event handler
            starButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStarButtonClicked(view);
                }
            });
            // Add the button to the layout
            headerLayout.addView(starButtons[i]);
        }

        View separatorView;
        // This is a 1-pixel line. One separator goes before the first question and one after each
        // question, so 3 questions give 4 separators.
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        separatorParams.setMargins(startSeparatorMargin, 0, endSeparatorMargin, 0);

        // Hide the clear button first
        Button clearButton = findViewById(R.id.clear_button);
        clearButton.setVisibility(View.INVISIBLE);

        // Set the font to the text field
        answerEditText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
        // Disable the keyboard
        answerEditText.setKeyListener(null);

        // Add a listener to the edit text
        answerEditText.addTextChangedListener(new TextWatcher() {
            Button clearButton = findViewById(R.id.clear_button);

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Does nothing
            }

            @Override
            public void onTextChanged(CharSequence editText, int start, int end, int count) {

                // The clear button is visible exactly while the text is not empty.
                if (editText.length() == 0)
                    clearButton.setVisibility(View.INVISIBLE);
                else
                    clearButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable editText) {
                // Does nothing
            }

        });

        // Initialize timer text view
        timerTextView = findViewById(R.id.level_star_timer_text_view);
        timerTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kharabeesh.ttf"));
        timerTextView.setText("0:00");

        separatorView = new View(this);
        separatorView.setLayoutParams(separatorParams);
        separatorView.setBackgroundColor(separatorColor);
        innerLayout.addView(separatorView);

        for (int i = 0; i < questionCount; ++i) {

            // Question Linear Layout
            questionLayouts[i] = new LinearLayout(this);
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(startQuestionLayoutMargin, 0, endQuestionLayoutMargin, 0);
            questionLayouts[i].setLayoutParams(layoutParams);
            questionLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            questionLayouts[i].setSoundEffectsEnabled(false);
            questionLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onQuestionClicked(view);
                }
            });

            // Answer part
            answerTextViews[i] = new TextView(this);
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, questionLineHeight);
            answerTextViews[i].setLayoutParams(layoutParams);
            answerTextViews[i].setGravity(Gravity.CENTER);
            // Pixels, which match getDimension.
            answerTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, questionTextSize);
            answerTextViews[i].setTextColor(Color.WHITE);
            answerTextViews[i].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
            questionLayouts[i].addView(answerTextViews[i]);

            // Length part
            lengthLabels[i] = new TextView(this);
            layoutParams = new LinearLayout.LayoutParams(questionLineHeight, questionLineHeight);
            lengthLabels[i].setLayoutParams(layoutParams);
            lengthLabels[i].setGravity(Gravity.CENTER);
            lengthLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, questionTextSize);
            lengthLabels[i].setTextColor(Color.WHITE);
            lengthLabels[i].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
            questionLayouts[i].addView(lengthLabels[i]);

            // Spaces View
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            viewParams.weight = 1;
            View spacesView = new View(this);
            spacesView.setLayoutParams(viewParams);
            questionLayouts[i].addView(spacesView);

            // Clue part
            clueTextViews[i] = new TextView(this);
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, questionLineHeight);
            layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.question_margin_right), 0);
            clueTextViews[i].setLayoutParams(layoutParams);
            clueTextViews[i].setGravity(Gravity.RIGHT);
            clueTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, questionTextSize);
            clueTextViews[i].setTextColor(Color.WHITE);
            clueTextViews[i].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
            questionLayouts[i].addView(clueTextViews[i]);

            // Number part
            numberLabels[i] = new TextView(this);
            // Get number width and height from resources
            int numberWidth = (int) getResources().getDimension(R.dimen.number_width);
            int numberHeight = (int) getResources().getDimension(R.dimen.number_height);
            // Fix the parameters
            layoutParams = new LinearLayout.LayoutParams(numberWidth, numberHeight);
            numberLabels[i].setLayoutParams(layoutParams);
            numberLabels[i].setGravity(Gravity.CENTER);
            numberLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, questionTextSize);
            numberLabels[i].setTextColor(Color.WHITE);
            numberLabels[i].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
            questionLayouts[i].addView(numberLabels[i]);

            // Add question layout to the inner layout
            innerLayout.addView(questionLayouts[i]);

            separatorView = new View(this);
            separatorView.setLayoutParams(separatorParams);
            separatorView.setBackgroundColor(separatorColor);
            innerLayout.addView(separatorView);
        }

        checkButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GE_SS_Two_Medium.otf"));

        // A solved level gets disabled check and help buttons. onCreate also hides reload and
        // onCheckButtonClicked returns early.
        if (currentLevel.isAnswered()) { // Check if the question has been answered
            // Disable the help button
            Button helpButton = findViewById(R.id.help_button);
            helpButton.setClickable(false);
            helpButton.setBackgroundResource(R.drawable.help_button_disabled);
            // Disable the check button
            checkButton.setClickable(false);
            checkButton.setBackgroundResource(R.drawable.check_button_disabled);
        } else { // Lock for stars
            // A user with zero stars on an unsolved level starts with the stars look, and the
            // first check opens AddStarsDialog.
            if (AppCommon.getUser(getApplicationContext()).getStars() == 0 && !currentLevel.isAnswered()) {
                showStarsHint = true;
                checkButton.setBackgroundResource(R.drawable.check_button_stars);
            }
        }

    }

    /**
     * This method been called to initial the ads view in this activity.
     */
    private void initiateAds() {
        // LogCat Message.
        Log.d("LevelActivity", "initiateAds");
        // Call other functions to initial each view with its ID
        initiateBannerAd();
        initiateInterstitialAd();
        initiateRewardedVideoAd();
    }

    /**
     * This method been called to add the ADs banner into this activity.
     */
    private void initiateBannerAd() {

        // LogCat Message.
        Log.d("LevelActivity", "initiateBannerAd");

        // Create an ad request
        AdRequest request = new AdRequest.Builder().build();

        // Add the request into the view
        ((AdView) findViewById(R.id.adView)).loadAd(request);
    }

    /**
     * This method been called to add the ADs interstitial into this activity.
     */
    private void initiateInterstitialAd() {

        // LogCat Message.
        Log.d("LevelActivity", "initiateInterstitialAd");

        // Create the ad
        interstitialAd = new InterstitialAd(this);
        // Set the ID to the ad
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Set the Listener events
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // LogCat Message.
                Log.d("LevelActivity", "onAdClosed");

                super.onAdClosed();
                // Finish this activity after showing the ad
                finish();
            }
        });

        // Create and request a new ad
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

    }

    /**
     * This method been called to add the rewarded video ad into this activity.
     */
    private void initiateRewardedVideoAd() {
        // LogCat Message.
        Log.d("LevelActivity", "initiateRewardedVideoAd");
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // LogCat Message.
        Log.d("LevelActivity", "loadRewardedVideoAd");
        // Load a new video ad if it is not loading or is available.
        synchronized (adLock) {
            // Only one request is in flight at a time. videoAdLoading is cleared by
            // onRewardedVideoAdLoaded and onRewardedVideoAdFailedToLoad, and adLock guards the
            // test and the set together.
            if (!videoAdLoading && !rewardedVideoAd.isLoaded()) {
                videoAdLoading = true;
                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);

                AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                rewardedVideoAd.loadAd(getResources().getString(R.string.video_ad_unit_id), request);
            }
        }
    }

    /**
     * This method loads the questions of the level and shuffles their answer parts.
     */
    private void loadLevel() {

        // LogCat Message.
        Log.d("LevelActivity", "loadLevel");

        List<AnswerEntry> answers = new ArrayList<>();

        // This turns true if any question is already solved. Only then does the reload button stay
        // visible.
        boolean answered = false;
        // Load answers
        updateTimer();
        for (int i = 0; i < questionCount; ++i) {

            if (currentLevel.getAnswer(i).isAnswered()) {
                loadSolvedAnswer(i, answers);
                answered = true;
            } else {
                loadUnsolvedAnswer(i, answers);
            }

        }

        // Add the answer parts into the shuffled parts buffer
        int answerLength = answers.size();
        // No reload in case of not answering
        if (!answered) {
            reloadButton.setVisibility(View.INVISIBLE);
        }
        // There are only 20 tiles. More parts throw an Error, which onCreate catches and shows as
        // a load error before any tile is filled.
        if (answerLength > 20) {
            throw new Error(getResources().getString(R.string.Loading_error));
        }

        Random random = new Random();
        int index;
        for (int j = 0; j < answerLength; ++j) {
            // This draws without replacement: step j picks one of the answerLength - j entries
            // still in the list and removes it. With 5 parts the picks range over 5, 4, 3, 2 and 1
            // entries, so each tile slot gets a different part.
            index = random.nextInt(answerLength - j);
            answerParts[j].setText(answers.get(index).text);
            answerParts[j].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
            // unsolved is true for parts of unsolved answers, and those stay visible as tiles.
            // Parts of solved answers are placed too, but kept invisible and used so no restore
            // loop brings them back.
            if (!answers.get(index).unsolved) {
                answerParts[j].setVisibility(View.INVISIBLE);
                answerParts[j].setUsed(true);
            }
            answers.remove(index);
        }
        // Mask any remaining answers as disabled
        for (int j = answerLength; j < 20; ++j) {
            // Slots beyond the part count are marked used and hidden, so clearAnswer and
            // runStartAnimation never touch them.
            answerParts[j].setUsed(true);
            answerParts[j].setVisibility(View.INVISIBLE);
        }

    }

    /**
     * This method been called to load the question information into the user interface.
     * It will be used if the question is answered.
     *
     * @param answerId the ID of the answer to load
     * @param answers  the list of answers to append the answer parts to
     */
    private void loadSolvedAnswer(int answerId, List<AnswerEntry> answers) {
        // LogCat Message.
        Log.d("LevelActivity", "loadSolvedAnswer");

        Answer answer = currentLevel.getAnswer(answerId);

        clueTextViews[answerId].setText(answer.getClue());
        clueTextViews[answerId].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf"));

        lengthLabels[answerId].setVisibility(View.GONE);

        // '#' only marks where an answer is split into tiles, so it is removed before display.
        answerTextViews[answerId].setText(answer.getAnswerText().replace("#", ""));
        answerTextViews[answerId].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf"));

        numberLabels[answerId].setText("");
        numberLabels[answerId].setBackgroundResource(R.drawable.correct);

        // Split the answer along the hiding locations
        String[] parts;
        // Solved answers still add their parts. This keeps the total tile count, and the 20-part
        // limit, the same whether questions are solved or not.
        parts = answer.getAnswerText().split("#");
        for (String answerPart : parts)
            answers.add(new AnswerEntry(answerPart, false));

    }

    /**
     * This method been called to load the question information into the user interface.
     * It will be used if the question is *not* answered.
     *
     * @param answerId the id of the answer to load
     * @param answers  the list of answers to append the answer parts
     */
    private void loadUnsolvedAnswer(int answerId, List<AnswerEntry> answers) {
        // LogCat Message.
        Log.d("LevelActivity", "loadUnsolvedAnswer");

        Answer answer = currentLevel.getAnswer(answerId);

        clueTextViews[answerId].setText(answer.getClue());
        answerTextViews[answerId].setText(R.string.letters);
        // The length shown leaves out '#' and spaces and goes through ArabicNormalizer. For
        // example, "ab c#de" counts the letters of "abcde".
        lengthLabels[answerId].setText(String.format(Locale.getDefault(), "%d", normalizeAnswer(answer.getAnswerText()).length()));
        // The number text is never empty while the question is unsolved. findAnswerIndex relies on
        // that. Index 0 shows " -1" because firstQuestionIndex is 1.
        numberLabels[answerId].setText(String.format(Locale.getDefault(), " -%d", answerId + firstQuestionIndex));

        // Split the answer along the hiding locations
        String[] parts = answer.getAnswerText().split("#");
        for (String answerPart : parts)
            answers.add(new AnswerEntry(answerPart, true));

    }

    /**
     * This method been called to show the accepted answer after it has been entered.
     *
     * @param answerId         the index of the answered question in this level
     * @param answerTextString the text of the answer to show
     */
    private void showAnsweredQuestion(int answerId, String answerTextString) {

        // The visible state of a solved row must match loadSolvedAnswer: no length label, bold
        // clue and answer, and an empty number label with the correct mark. findAnswerIndex treats
        // an empty number label as solved.
        lengthLabels[answerId].setVisibility(View.GONE);

        // Put the text of the answer at the end of the question
        answerTextViews[answerId].setText(answerTextString);
        answerTextViews[answerId].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf"));
        clueTextViews[answerId].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf"));

        // Remove the answer number from the text view
        numberLabels[answerId].setText("");
        numberLabels[answerId].setBackgroundResource(R.drawable.correct);

        // Mark the hidden answer parts as used
        for (int i = 0; i < 20; ++i) {

            // Parts that are invisible but not yet used are the ones the user tapped to build this
            // answer. Marking them used here, before the edit text is cleared, keeps clearAnswer
            // and the reload loop from showing them again while this question stays solved.
            if (!answerParts[i].getUsed() && answerParts[i].getVisibility() == View.INVISIBLE)
                answerParts[i].setUsed(true);

        }

    }

    /**
     * This method been called to normalize the answer.
     * It will remove the spaces and the parts hiding symbol '#'
     *
     * @param answer the answer want to normalize
     * @return the normalized answer
     */
    private String normalizeAnswer(String answer) {
        // Remove the hiding symbol and the spaces
        // after that normalize the answer
        return (new ArabicNormalizer((answer.replace("#", "")).replace(" ", ""))).getNormalized();
    }

    /**
     * This method updates the timer text with the remaining time
     * and the star buttons with the stars of the user.
     * This method been called from the stars timer.
     */
    private void updateTimer() {

        // Get the milliseconds remaining
        long remainingMillis = AppCommon.getRefillTimer().getRemainingMillis();

        // Cap the milliseconds
        if (remainingMillis < 0)
            remainingMillis = 0;

        // Get the seconds
        int remainingSeconds = (int) remainingMillis / 1000;

        // This is whole minutes and leftover seconds. For example, 125,500 ms is 125 s, shown as
        // "2:05". Negative remaining time shows "0:00".
        int minutes = remainingSeconds / 60;
        int seconds = remainingSeconds - 60 * minutes;

        // Update the timer widget
        timerTextView.setText(String.format(Locale.getDefault(), "%d:%02d", minutes, seconds));

        // Update the stars
        int stars = AppCommon.getUser(getApplicationContext()).getStars();
        // Stars are re-read every tick, so stars earned elsewhere, such as a rewarded video, show
        // up within 500 ms and turn off the stars hint.
        updateStarButtons(stars);
        // Show normal button based on number of stars
        if (stars > 0 && !currentLevel.isAnswered() && showStarsHint == true) {
            showStarsHint = false;
            checkButton.setBackgroundResource(R.drawable.check_button);
        }
    }

    /**
     * This method updates the star buttons
     */
    private void updateStarButtons(int stars) {
        int maxStar;
        // Maximum stars for the login state
        if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_OUT) {
            // The caps 4 and 6 match the maxRetries values set by FacebookLoginHandler. With 3
            // stars logged out, indexes 0-2 are normal, 3 is gray, and 4-5 are black.
            maxStar = 4;
        } else {
            maxStar = 6;
        }
        // Normal stars
        for (int i = 0; i < stars; ++i)
            starButtons[i].setBackgroundResource(R.drawable.star_normal);
        // Gray stars
        for (int i = stars; i < maxStar; ++i)
            starButtons[i].setBackgroundResource(R.drawable.star_gray);
        // Black stars
        for (int i = maxStar; i < 6; ++i)
            starButtons[i].setBackgroundResource(R.drawable.star_black);
    }

    /**
     * This method schedules the timer updating the stars.
     */
    private void startStarsTimer() {

        // LogCat Message.
        Log.d("LevelActivity", "runStarsTimerUpdater()");

        // Schedule a timer to update the stars each 500 ms
        timerHandler.postDelayed(starsTimerRunnable, 500);

    }

    /**
     * This method been called to animate the start of the level by create animation from resources,
     * and run it on the answer parts one after one.
     */
    private void runStartAnimation() {

        // LogCat Message.
        Log.d("LevelActivity", "runStartAnimation");

        // Run the starting animation for the answer parts
        Animation[] animations = new Animation[20];
        // This value need to be set to start the animation delay
        int delay = 0;
        // Only unused tiles animate. Each one starts 100 ms after the previous, so 5 tiles start
        // at 0, 100, 200, 300 and 400 ms.
        for (int i = 0; i < 20; ++i) {
            if (!answerParts[i].getUsed()) {
                // Load the animation
                animations[i] = AnimationUtils.loadAnimation(this, R.anim.part_text_view_anim);
                // Set the animation start offset
                animations[i].setStartOffset(delay);
                delay += 100;
                // Clear the animation of the part
                answerParts[i].clearAnimation();
                // Start the animation
                answerParts[i].startAnimation(animations[i]);
                // Reset the animation
                animations[i].reset();
            }
        }

    }

    /**
     * This method is used to detect what question is clicked,
     * after detecting this value the start help dialog.
     */
    protected void onQuestionClicked(View view) {

        // Check which question is clicked
        for (int i = 0; i < questionCount; ++i)
            if (view == questionLayouts[i]) {
                // Play the sound
                if (clickSound != null)
                    clickSound.play();
                // Call the start help method
                showHelpDialog(i);
                return;
            }

    }

    /**
     * This method will show the help question to the user if it is not solved before.
     */
    private void showHelpDialog(int questionId) {

        // Check if the question id is valid or not
        if (questionId == -1)
            return;

        // Get the question
        Answer question = currentLevel.getAnswer(questionId);

        // Check if this question is answered or not
        if (question.isAnswered())
            return;

        // Do nothing if the dialog is already shown
        if (getFragmentManager().findFragmentByTag("HelpDialog") != null)
            return;

        // The title shows the user's remaining help count next to the label.
        String questionTitle = String.format(
                Locale.getDefault(),
                "%s %d",
                getResources().getString(R.string.available_helps),
                AppCommon.getUser(getApplicationContext()).getAllowedHelps()
        );

        // The reference is kept so the select, ad and invite paths can show the dialog again after
        // onAdd hides it. onDismissed clears it.
        helpDialog = new HelpDialog();
        helpDialog.setTitle(questionTitle);
        helpDialog.setQuestion(question.getClue());
        helpDialog.setExtra(question.getAnswerText());
        helpDialog.show(getFragmentManager(), "HelpDialog");
    }

    /**
     * This method is used if the user wants to reload the answer,
     * it will remove the answered questions from the user data file
     * and hide the reload button until it needed again.
     *
     * @param v the reload button
     */
    public void onReloadButtonClicked(View v) {

        // Clear the answer text
        answerEditText.setText("");

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.part_text_view_anim);
        for (int i = 0; i < questionCount; ++i) {

            // Get the answer from the level
            Answer answer = currentLevel.getAnswer(i);

            // Check if the question answered or not to reload it
            if (answer.isAnswered()) {

                // Mark the answered question as unanswered
                answer.setAnswered(false);

                // Reset the answer
                answerTextViews[i].setText(R.string.letters);
                answerTextViews[i].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
                clueTextViews[i].setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));

                lengthLabels[i].setText(String.format(Locale.getDefault(), "%d", normalizeAnswer(answer.getAnswerText()).length()));

                numberLabels[i].setText(String.format(Locale.getDefault(), " -%d", i + firstQuestionIndex));
                numberLabels[i].setBackgroundResource(0);
                lengthLabels[i].setVisibility(View.VISIBLE);

            }

        }

        for (int i = 0; i < 20; ++i) {

            // This restores every hidden tile with text, including the tiles of solved answers. It
            // relies on the unfilled slots past the part count having empty text, so they stay
            // hidden.
            if (!answerParts[i].getText().equals("") && answerParts[i].getVisibility() == View.INVISIBLE) {

                answerParts[i].setUsed(false);

                // One Animation object is shared by all restored tiles and reset after each start.
                answerParts[i].setAnimation(anim);

                answerParts[i].clearAnimation();
                answerParts[i].startAnimation(anim);

                answerParts[i].setVisibility(View.VISIBLE);

                anim.reset();

            }

        }

        // Reset the answers in the user data
        User user = AppCommon.getUser(getApplicationContext());

        // Clear user solved questions
        user.clearSolvedQuestions();

        // Store changes into the user file
        user.saveToLocal(getApplicationContext());

        // The remote copy is only written while logged in. The local save happens first in every
        // case.
        if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN)
            user.saveToRemote(FirebaseDatabase.getInstance().getReference());

        // Hide the reload button, it will appear again when a question is answered
        reloadButton.setVisibility(View.INVISIBLE);

    }

    /**
     * This method is used if the check in the check button is clicked.
     * this method will detect if the answer in the answer text box been correct or not,
     * then make the proper actions.
     *
     * @param v the check button
     */
    public void onCheckButtonClicked(View v) {

        // LogCat Message.
        Log.d("LevelActivity", "onCheckButtonClicked");

        // Nothing to check if the level is already answered
        if (currentLevel.isAnswered())
            return;

        // Empty text is ignored before the stars check, so an empty check neither opens
        // AddStarsDialog nor costs a star.
        String answer = answerEditText.getText().toString();

        // Do nothing if the text box is empty
        if (answer.isEmpty())
            return;

        // Check if user has stars or not
        if (showStarsHint)
            displayAddStarsDialog();
        else
            validateAnswer(answer);

    }

    /**
     * This method is used to find which question contains the specified answer
     *
     * @param answer the answer of which we want the question ID
     * @return the ID of the question if matches otherwise -1
     */
    private int findAnswerIndex(String answer) {

        // Returns the found question index
        for (int i = 0; i < questionCount; ++i)
            if (numberLabels[i].getText().length() != 0 && answer.equals(currentLevel.getAnswer(i).getAnswerText().replace("#", "")))
                return i;

        // Return -1 if no question was found
        return -1;

    }

    /**
     * This method is used to check if all the questions in the level are solved or not
     *
     * @return true if all questions are solved otherwise false
     */
    private boolean allQuestionsSolved() {

        // An empty level has no unsolved answers, so this reports true.
        for (int i = 0; i < questionCount; ++i)
            if (!currentLevel.getAnswer(i).isAnswered())
                return false;
        return true;

    }

    /**
     * This method checks if all the levels of the current group are solved.
     *
     * @return true if all levels are solved otherwise false
     */
    private boolean allLevelsSolved() {

        // Null entries from getQuestion are skipped and count as solved.
        for (int i = 0; i < currentGroup.getQuestionCount(); ++i) {

            Question level = currentGroup.getQuestion(i);

            if (level != null && !level.isAnswered())
                return false;

        }

        return true;
    }

    /**
     * This method used to check if the current group is the last group out there.
     */
    private boolean isLastGroup() {

        GroupDatabase groupDatabase = GroupDatabase.getInstance(getApplicationContext());

        // The next group is looked up by currentGroup.getIndex() + 1. When no group is found, this
        // is the last one.
        int groupIndex = currentGroup.getIndex();
        Quiz group = groupDatabase.getGroup(groupIndex + 1);
        if (group == null) { // Reach to the last group {no more groups}
            return true;
        } else {
            return false;
        }

    }

    /**
     * this method will display the dialog that adds stars to the game.
     */
    private void displayAddStarsDialog() {

        // LogCat Message.
        Log.d("LevelActivity", "displayAddStarsDialog");

        // Get an instance of dialog fragment class
        AddStarsDialog dialog = new AddStarsDialog();
        // Show the dialog
        dialog.show(getFragmentManager(), addStarsTag);


    }

    /**
     * This method will display the finish dialog,
     * after notify the user with this level solving.
     */
    private void displayFinishLevelDialog() {

        // The dialog tag is what onNext and onShare use to tell a finished level from a finished
        // game.
        FinishLevelDialog dialog = new FinishLevelDialog();
        dialog.setTitle(getResources().getString(R.string.finish_dialog_title));
        dialog.setContent(getResources().getString(R.string.finish_level_dialog_content));
        dialog.show(getFragmentManager(), finishLevelTag);

    }

    /**
     * This method is used to notify the user with the game ending.
     */
    private void displayFinishGameMessage() {

        // LogCat Message.
        Log.d("LevelActivity", "displayFinishGameMessage");

        FinishLevelDialog dialog = new FinishLevelDialog();
        dialog.setTitle(getResources().getString(R.string.finish_dialog_title));
        dialog.setContent(getResources().getString(R.string.finish_game_dialog_content));
        dialog.show(getFragmentManager(), finishGameTag);

    }

    /**
     * This method is used to go back to the intro activity.
     */
    private void finishGame() {

        // LogCat Message.
        Log.d("LevelActivity", "finishGame");

        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing IntroActivity
        // instead of adding another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * This method will be called when the user clicks the clear button
     * which will reset the text box to empty and show the character which
     * the user had selected.
     *
     * @param v the clear button
     */
    public void onClearClicked(View v) {

        // LogCat Message.
        Log.d("LevelActivity", "onClearClicked");

        if (clickSound != null)
            clickSound.play();

        // Call clear function to reset the text
        clearAnswer();

    }

    /**
     * The method was created for us to have another way to clear question answer
     * not only by clear button, but also when answer is wrong.
     */
    private void clearAnswer() {
        // LogCat Message.
        Log.d("LevelActivity", "clearAnswer");

        // Clear the answer text
        answerEditText.setText("");

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.part_text_view_anim);

        // Only tiles taken into the current answer are invisible and unused. Tiles of solved
        // questions are marked used and stay hidden.
        for (int i = 0; i < 20; ++i)
            if (answerParts[i].getVisibility() == View.INVISIBLE && !answerParts[i].getUsed()) {
                answerParts[i].setAnimation(anim);
                answerParts[i].clearAnimation();
                answerParts[i].startAnimation(anim);
                answerParts[i].setVisibility(View.VISIBLE);
                anim.reset();
            }

    }

    /**
     * This method will be called when the user clicked the check button
     * to check the answer that been written inside the text box.
     *
     * @param answer the answer to validate
     */
    private void validateAnswer(String answer) {

        // LogCat Message.
        Log.d("LevelActivity", "validateAnswer");

        // Detect if the answer in the answer text box equal to one of the questions in the questions box or not.
        int index = findAnswerIndex(answer);

        // Get the user from the application
        User user = AppCommon.getUser(getApplicationContext());

        // findAnswerIndex only matches questions whose number label is not empty, which means
        // unsolved ones. It compares the typed text exactly with the stored answer minus '#', so
        // spaces count and no normalizing is done. -1 means no match.
        if (index == -1) { // Check if the answer doesn't equal to any of the answers.

            // Play the sound
            if (wrongSound != null)
                wrongSound.play();

            // Decrease the user score by 1 star
            user.removeStars(1);
            // A wrong answer costs one star and is saved locally only. The remote copy is only
            // written on the paths that save after a correct answer, a reload or a help.
            user.saveToLocal(getApplicationContext());

            // Check if the score is 0 or not
            // Prevent the user from clicking on the check button
            if (user.getStars() == 0) {
                // At zero stars the check button switches to its stars look. Later checks open
                // AddStarsDialog instead of validating, until updateTimer sees stars again.
                showStarsHint = true;
                checkButton.setBackgroundResource(R.drawable.check_button_stars);
            }

            // Do life notification
            AppCommon.getRefillTimer().start(300000L, getApplicationContext());

            // Besides emptying the text, this puts back the tapped parts, which are invisible and
            // unused, so the user can try again.
            clearAnswer();

        } else { // Answer is correct

            // Show the answer in the text view
            showAnsweredQuestion(index, answer);

            // Mark the current question as solved
            currentLevel.getAnswer(index).setAnswered(true);

            // Mark the current question as answered
            user.setSolvedQuestion(index, Boolean.TRUE);

            // Play the sound
            if (correctSound != null)
                correctSound.play();

            // This must come after showAnsweredQuestion, which needs the tapped parts still
            // invisible so it can mark them used.
            answerEditText.setText("");

            // Check if the level is solved or not
            if (allQuestionsSolved()) {

                // Mark level as answered
                currentLevel.setAnswered(true);

                // Mark the level as solved
                user.setSolvedLevel(currentLevel.getId());
                // Clear user solved questions
                user.clearSolvedQuestions();

                // This runs once per level completion, before the group scan.
                currentGroup.incrementCorrectCount();
                if (allLevelsSolved()) {
                    // Mark the group as solved if all levels are finished
                    currentGroup.setFinished(true);
                    if (isLastGroup()) {
                        // Group is the last one
                        displayFinishGameMessage();
                        // The last-group branch returns before the shared save at the end of the
                        // method, so it saves here. It also skips the finish sound and the level
                        // dialog.
                        user.saveToLocal(getApplicationContext());
                        if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN)
                            user.saveToRemote(FirebaseDatabase.getInstance().getReference());
                        return;
                    }
                }

                if (finishSound != null)
                    finishSound.play();

                // Show a message
                displayFinishLevelDialog();

            } else {
                // Show the reload button
                reloadButton.setVisibility(View.VISIBLE);
            }

            // Store user changes
            user.saveToLocal(getApplicationContext());
            if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN)
                user.saveToRemote(FirebaseDatabase.getInstance().getReference());

        }

    }

    /**
     * This method will be called when the user clicks the help button,
     * then will open the select question activity to return the selected question.
     *
     * @param v The help button
     */
    public void onHelpButtonClicked(View v) {

        // LogCat Message.
        Log.d("LevelActivity", "onHelpButtonClicked");

        if (clickSound != null)
            clickSound.play();

        // Construct the intent
        Intent intent = new Intent(this, SelectQuestionActivity.class);
        // Add the level to the intent
        intent.putExtra("Level Object Message", currentLevel);
        // Request code 1 is the one onActivityResult treats as a question picked for help.
        startActivityForResult(intent, 1);

    }

    /**
     * This method will be called when the user clicks the answer parts,
     * then will detect this word and print it in the answer text,
     * then will hide it from the display.
     *
     * @param v the text of the part will add to the text view
     */
    public void onPartClicked(View v) {

        if (selectSound != null)
            selectSound.play();

        // Get a reference to the clicked text
        TextView label = (TextView) v;
        // Append text of the view to the edit text
        answerEditText.append(label.getText());
        // The tile stays unused, so clearAnswer can bring it back. showAnsweredQuestion marks it
        // used once the answer is accepted.
        label.setVisibility(View.INVISIBLE);

    }

    /**
     * This method is used to share the user's progress into facebook.
     * Informing the user with the new level been reached after completing the current level.
     */
    private void shareReachedLevelOnFacebook() {

        // LogCat Message.
        Log.d("LevelActivity", "shareReachedLevelOnFacebook");

        // Setup the content to be shared
        String title = String.format(
                Locale.getDefault(),
                getResources().getString(R.string.finish_level_share_message_title),
                AppCommon.getUser(getApplicationContext()).getSolvedLevel() + 2);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://share.example/"))
                .setContentTitle(title)
                .setContentDescription(getResources().getString(R.string.share_message_description))
                .build();

        // Match the facebook callback manager to share the content
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(AppCommon.facebookHelper.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Give the user a help when the user share his progress
                User user = AppCommon.getUser(getApplicationContext());
                // Only a successful share grants a help. Every outcome then either calls
                // interstitialAd.show() or finishes. The listener set in initiateInterstitialAd
                // calls finish() from onAdClosed().
                user.addAllowedHelps(1);
                user.saveToLocal(getApplicationContext());
                if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN)
                    user.saveToRemote(FirebaseDatabase.getInstance().getReference());
                // Show the interstitial ad and quit the activity
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    finish();
            }

            @Override
            public void onCancel() {
                // Show the interstitial ad and quit the activity
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    finish();
            }

            @Override
            public void onError(FacebookException error) {
                // Show the interstitial ad and quit the activity
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    finish();
            }
        });

        // Display the dialog to the user
        ShareDialog.show(this, content);
    }

    /**
     * This method is used to share the user's progress into facebook.
     * Informing the user with the completing the last level.
     */

    private void shareFinishingGameOnFacebook() {
        // LogCat Message.
        Log.d("LevelActivity", "shareFinishingGameOnFacebook");

        // Setup the content to be shared
        String title = getResources().getString(R.string.finish_game_share_message_title);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://share.example/"))
                .setContentTitle(title)
                .setContentDescription(getResources().getString(R.string.share_message_description))
                .build();

        // Match the facebook callback manager to share the content
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(AppCommon.facebookHelper.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Give the user a help when the user share his progress
                User user = AppCommon.getUser(getApplicationContext());
                user.addAllowedHelps(1);
                user.saveToLocal(getApplicationContext());
                if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN)
                    user.saveToRemote(FirebaseDatabase.getInstance().getReference());
                // Finish the game
                finishGame();
            }

            @Override
            public void onCancel() {
                // Finish the game
                finishGame();
            }

            @Override
            public void onError(FacebookException error) {
                // Finish the game
                finishGame();
            }
        });

        // Display the dialog to the user
        ShareDialog.show(this, content);
    }

    /**
     * This method performs the code associated with the help button related to the
     * HelpDialog
     *
     * @param dialog the help dialog
     */
    @Override
    public void onHelp(HelpDialog dialog) {

        // LogCat Message.
        Log.d("LevelActivity", "onHelpDialogHelpClicked");

        // Get user now
        User user = AppCommon.getUser(getApplicationContext());
        // With no helps left, the same button opens the ways of earning helps, and nothing is
        // charged.
        if (user.getAllowedHelps() > 0) {
            EditText helpEditText = dialog.getDialog().findViewById(R.id.help_dialog_edit_text);
            String answer = helpEditText.getText().toString();
            // When the full answer is already shown, this returns before useAllowedHelps, so no
            // help is charged. Every later path charges exactly one help.
            if (answer.equals(dialog.getExtra().replace("#", ""))) {
                return;
            }
            // Show help to the user
            String extra = dialog.getExtra(); // Parts of the answer
            // The hint hands out the answer one '#'-separated part at a time. Java's split drops
            // trailing empty strings, so "ab#cd#" gives ["ab", "cd"], while a leading '#' gives an
            // empty first part.
            String[] answers = extra.split("#"); // Split around the hidden parts
            if (answer.equals(getResources().getString(R.string.empty_answer))) {
                helpEditText.setText(answers[0]); // Empty string is stored as string not null value
            } else {
                // Parts are joined until the joined text equals what the edit text already shows,
                // then one more part is added. With extra "ab#cd#ef": "ab" becomes "abcd", and
                // "abcd" becomes "abcdef". Text that matches no prefix runs the loop to the end,
                // so the full answer "abcdef" is shown.
                String sum = answers[0];
                int i = 1;
                while (!answer.equals(sum) && i < answers.length)
                    sum = sum.concat(answers[i++]);
                // i stops at answers.length when the last match was the full answer or nothing
                // matched; the check keeps answers[i] in range.
                sum = (i < answers.length) ? sum.concat(answers[i]) : sum;
                helpEditText.setText(sum);
            }

            // Reduce the number of helps by using one help
            user.useAllowedHelps(1);
            // Store changes into user data file
            user.saveToLocal(getApplicationContext());

            if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN)
                user.saveToRemote(FirebaseDatabase.getInstance().getReference());

            String questionTitle = String.format(
                    Locale.getDefault(),
                    "%s %d",
                    getResources().getString(R.string.available_helps),
                    user.getAllowedHelps()
            );
            dialog.updateTitle(questionTitle);
        } else {
            // Get more helps for the user
            onAdd(dialog);
        }

    }

    /**
     * This method performs the code associated with the add helps to the user
     * in the HelpDialog
     *
     * @param dialog the help dialog
     */
    @Override
    public void onAdd(HelpDialog dialog) {
        // LogCat Message.
        Log.d("LevelActivity", "onHelpDialogAddClicked");

        // Hide the dialog
        dialog.getDialog().hide();

        // Start new dialog to select way to get helps
        SelectHelpMethodDialog selectDialog = new SelectHelpMethodDialog();
        selectDialog.show(getFragmentManager(), "SelectHelpMethodDialog");
    }

    /**
     * This method performs the code associated with the closing the HelpDialog
     *
     * @param dialog the help dialog
     */
    @Override
    public void onDismissed(HelpDialog dialog) {

        // LogCat Message.
        Log.d("LevelActivity", "onHelpDialogClose");
        // All other callers test helpDialog for null before showing it again.
        helpDialog = null;

    }

    /**
     * This method shows the rewarded ad to the user if it is loaded
     */
    private void displayVideoAd() {
        // LogCat Message.
        Log.d("LevelActivity", "displayVideoAd");
        // To be sure
        waitingForVideoAd = false;

        // Show the ad if it is loaded
        if (rewardedVideoAd.isLoaded())
            rewardedVideoAd.show();
        else if (!videoAdLoading) { // Display error message
            // This message only appears when no load is in progress. onOk for AD_NOT_LOADED
            // reopens the help dialog.
            TarakeebApplication.showLoadDialog(this,
                    getResources().getString(R.string.default_error_title),
                    getResources().getString(R.string.failed_to_load_ad),
                    getResources().getString(R.string.OK_button_text),
                    R.drawable.warning,
                    MessageDialog.MessageType.AD_NOT_LOADED);
        } else { // Show a progress dialog
            // The Cancel button of this dialog reaches onOk as AD_IS_LOADING and clears the flag,
            // so a later load does not pop the video.
            waitingForVideoAd = true;
            videoAdDialog = TarakeebApplication.showLoadDialog(this,
                    "",
                    getResources().getString(R.string.ad_is_loading),
                    getResources().getString(R.string.cancel_button_text),
                    0,
                    MessageDialog.MessageType.AD_IS_LOADING);
        }

    }

    /**
     * This method performs the code associated with the canceling the select
     * method for gaining helps by the user
     *
     * @param selectDialog the select help method dialog
     */
    @Override
    public void onCancelClicked(SelectHelpMethodDialog selectDialog) {

        // Dismiss the select dialog
        selectDialog.dismiss();

        // Show the help dialog again
        if (helpDialog != null)
            helpDialog.getDialog().show();
    }

    /**
     * This method performs the code associated with the select watch video
     * method for gaining helps by the user
     *
     * @param selectDialog the select help method dialog
     */
    @Override
    public void onWatchVideoClicked(SelectHelpMethodDialog selectDialog) {
        // LogCat Message.
        Log.d("LevelActivity", "onSelectHelpMethodDialogWatchClicked");

        // Dismiss the dialog
        selectDialog.dismiss();
        // Get the ad to the user
        rewardType = RewardType.HelpReward;
        // rewardType is set before displayVideoAd so that onRewarded credits helps.
        displayVideoAd();

    }

    /**
     * This method performs the code associated with the select invite friend
     * method for gaining helps by the user
     *
     * @param selectDialog the select help method dialog
     */
    @Override
    public void onInviteFriendClicked(SelectHelpMethodDialog selectDialog) {
        // LogCat Message.
        Log.d("LevelActivity", "onSelectHelpMethodDialogInviteClicked");

        // Don't forget to close method dialog
        selectDialog.dismiss();

        GameRequestDialog inviteDialog = new GameRequestDialog(this);
        inviteDialog.registerCallback(AppCommon.facebookHelper.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result appInviteDialogResult) {
                // Inform the user
                Toast.makeText(LevelActivity.this, "Invitation sent successfully", Toast.LENGTH_LONG).show();
                // Show the HelpDialog again
                if (helpDialog != null)
                    helpDialog.getDialog().show();
            }

            @Override
            public void onCancel() {
                // Show the HelpDialog again
                if (helpDialog != null)
                    helpDialog.getDialog().show();
            }

            @Override
            public void onError(FacebookException exception) {
                // Inform the user
                Resources r = getResources();
                TarakeebApplication.showLoadDialog(
                        LevelActivity.this,
                        r.getString(R.string.default_error_title),
                        r.getString(R.string.facebook_connection_error),
                        r.getString(R.string.OK_button_text),
                        R.drawable.warning,
                        MessageDialog.MessageType.FACEBOOK_INVITE_FRIENDS_FAILED
                );
            }
        });
        inviteDialog.show(new GameRequestContent.Builder()
                .setMessage("Come play this level with me")
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build());
    }

    /**
     * This method performs the code associated with the OK button
     * of the message dialog
     *
     * @param dialog the message dialog
     */
    @Override
    public void onOk(MessageDialog dialog) {

        // LogCat Message.
        Log.d("LevelActivity", "onMessageDialogOkClicked");

        // Get the message type to handle the relative action
        MessageDialog.MessageType type = dialog.getType();

        // Dismiss
        dialog.dismiss();

        // The type is read before dismiss, and each case reopens the dialog that was hidden before
        // the message appeared.
        switch (type) {
            case ERROR:
                // Exit the app
                Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                break;
            case AD_NOT_LOADED:
                // Show the help dialog
                if (helpDialog != null)
                    helpDialog.getDialog().show();
                break;
            case AD_IS_LOADING:
                // Stop waiting for the video ad
                waitingForVideoAd = false;
                // Show the help dialog
                if (helpDialog != null)
                    helpDialog.getDialog().show();
                break;
            case FACEBOOK_SHARE_FAILED:
                // Show the interstitial ad and quit the activity
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    finish();
                break;
            case FACEBOOK_INVITE_FRIENDS_FAILED:
                if (helpDialog != null)
                    helpDialog.getDialog().show();
                break;
            case FACEBOOK_CONNECTION_FAILED:
                // The handler holds the AddStarsDialog from onFacebook. The ERROR branch of
                // onFinish hid it, and this shows it again.
                AddStarsDialog addStarsDialog = loginHandler.getAddStarsDialog();
                if (addStarsDialog != null)
                    addStarsDialog.getDialog().show();
                break;
            default:
                break;
        }

    }

    /**
     * This method performs the code associated with the next button of the
     * finish dialog
     *
     * @param dialog The FinishLevelDialog
     */
    @Override
    public void onNext(FinishLevelDialog dialog) {
        // LogCat Message.
        Log.d("LevelActivity", "onFinishDialogNextClicked");

        // Get the tag
        String tag = dialog.getTag();

        // Dismiss the dialog
        dialog.dismiss();

        // Decide where to go
        if (tag.equals(finishLevelTag)) {
            // Show interstitial ad
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            else
                finish(); // Finish the activity
        } else
            finishGame(); // Go back all the way to intro activity
    }

    /**
     * This method performs the code associated with the share button of the
     * finish dialog
     *
     * @param dialog The FinishLevelDialog
     */
    @Override
    public void onShare(FinishLevelDialog dialog) {
        // LogCat Message.
        Log.d("LevelActivity", "onFinishDialogShareClicked");

        // Get the tag
        String tag = dialog.getTag();

        // Don't forget to dismiss the dialog
        dialog.dismiss();

        // Decide which dialog to display
        if (tag.equals(finishLevelTag))
            shareReachedLevelOnFacebook(); // Share progress on facebook
        else {
            shareFinishingGameOnFacebook();
        }
    }

    @Override
    public void onClose(AddStarsDialog dialog) {
        // LogCat Message.
        Log.d("LevelActivity", "onAddStarsDialogCancelClicked");

        // Dismiss the dialog
        dialog.dismiss();

    }

    @Override
    public void onWatch(AddStarsDialog dialog) {
        // LogCat Message.
        Log.d("LevelActivity", "onAddStarsDialogWatchClicked");

        // Dismiss the dialog
        dialog.dismiss();

        // Get the ad to the user
        rewardType = RewardType.StarsReward;
        // This is the stars path. onRewarded will refill stars to maxRetries instead of adding
        // helps.
        displayVideoAd();
    }

    @Override
    public void onFacebook(AddStarsDialog dialog) {
        // LogCat Message.
        Log.d("LevelActivity", "onAddStarsDialogFacebookClicked");

        // The handler needs the dialog so onFinish can hide it on error or refresh it when logged
        // out.
        loginHandler.setAddStarsDialog(dialog);

        FacebookLoginThread loginThread = new FacebookLoginThread(AppCommon.facebookHelper, AppCommon.firebaseHelper, this, loginHandler);
        loginThread.execute(true);

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // LogCat Message.
        Log.d("LevelActivity", "onRewarded");
        // HelpReward adds rewardItem.getAmount() helps and saves both locally and remotely.
        // StarsReward refills to AppCommon.maxRetries (4 or 6) and saves locally only.
        User user = AppCommon.getUser(getApplicationContext());

        // Reward the user based on the type
        if (rewardType == RewardType.HelpReward) {
            // Get more helps for the user
            user.addAllowedHelps(rewardItem.getAmount());
            // Store the new data
            user.saveToLocal(getApplicationContext());
            if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN)
                user.saveToRemote(FirebaseDatabase.getInstance().getReference());
            // Show number of helps
            if (helpDialog != null)
                helpDialog.updateTitle(String.format(Locale.getDefault(), "%s %d", getResources().getString(R.string.available_helps), user.getAllowedHelps()));
        } else if (rewardType == RewardType.StarsReward) {
            // Give the user full stars
            AppCommon.getRefillTimer().stop();
            // Update user data
            user.setStars(AppCommon.maxRetries);
            user.saveToLocal(getApplicationContext());
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // LogCat Message.
        Log.d("LevelActivity", "onRewardedVideoAdClosed");
        // Show the help dialog after closing the ad
        loadRewardedVideoAd();
        // This requests the next video first, then brings back the help dialog that onAdd hid, if
        // it still exists.
        if (helpDialog != null)
            helpDialog.getDialog().show();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // LogCat Message.
        Log.d("LevelActivity", "onRewardedVideoAdFailedToLoad");
        // After every failure a new attempt is posted 30 seconds later, which keeps retrying until
        // onDestroy clears uiHandler.
        videoAdLoading = false;
        // This dismisses the waiting dialog and calls displayVideoAd again. Since loading is now
        // false, that call shows the AD_NOT_LOADED message unless an ad is ready.
        if (waitingForVideoAd) {
            runOnUiThread(new Runnable() {
                public void run() {
                    videoAdDialog.dismiss();
                    displayVideoAd();
                }
            });
        }
        // Retry after 30 seconds
        uiHandler.postDelayed(videoAdRetryRunnable, 30 * 1000);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // LogCat Message.
        Log.d("LevelActivity", "onRewardedVideoAdLoaded");
        // Same hand-off as the failure path: a waiting user gets displayVideoAd again, run through
        // runOnUiThread so the dialog work happens on the UI thread.
        videoAdLoading = false;
        if (waitingForVideoAd) {
            runOnUiThread(new Runnable() {
                public void run() {
                    videoAdDialog.dismiss();
                    displayVideoAd();
                }
            });
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Does nothing
    }

    @Override
    public void onRewardedVideoStarted() {
        // Does nothing
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Does nothing
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Star buttons have a listener but take no action.
     */
    public void onStarButtonClicked(View v) {
        // Does nothing
    }

    private void loadSounds() {
        clickSound = SoundManager.getInstance().loadSound(R.raw.click_level_and_group);
        selectSound = SoundManager.getInstance().loadSound(R.raw.select_the_word);
        wrongSound = SoundManager.getInstance().loadSound(R.raw.wrong_answer_sound_effect);
        correctSound = SoundManager.getInstance().loadSound(R.raw.correct_answer);
        finishSound = SoundManager.getInstance().loadSound(R.raw.finish_level);
    }

    private void releaseSounds() {
        if (clickSound != null) {
            clickSound.unload();
            clickSound = null;
        }
        if (selectSound != null) {
            selectSound.unload();
            selectSound = null;
        }
        if (wrongSound != null) {
            wrongSound.unload();
            wrongSound = null;
        }
        if (correctSound != null) {
            correctSound.unload();
            correctSound = null;
        }
        if (finishSound != null) {
            finishSound.unload();
            finishSound = null;
        }
    }

    private class AnswerEntry {

        String text;
        /**
         * True for parts of unsolved answers, which start as visible tiles. False for parts of
         * solved answers, which start hidden and used.
         */
        boolean unsolved;

        AnswerEntry(String text, boolean unsolved) {
            this.text = text;
            this.unsolved = unsolved;
        }

    }

    private class FacebookLoginHandler implements FacebookLoginThread.LoginListener {

        private AddStarsDialog addStarsDialog;
        private ProgressDialog progressDialog;

        @Override
        public void onStart() {
            // LogCat Message.
            Log.d("LevelActivity", "onFacebookLoginThreadPreExecute");

            progressDialog = new ProgressDialog(LevelActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        public void onUpdate() {
            // LogCat Message.
            Log.d("LevelActivity", "onFacebookLoginThreadProgressUpdate");
        }

        @Override
        public void onFinish() {
            // LogCat Message.
            Log.d("LevelActivity", "onFacebookLoginThreadPostExecute");

            // Dismiss the dialog
            this.progressDialog.dismiss();

            // Check the user state now
            switch (AppCommon.loginState) {
                case ERROR:
                    // Inform the user
                    Resources r = getResources();
                    // The AddStarsDialog is only hidden, not dismissed, so onOk for
                    // FACEBOOK_CONNECTION_FAILED can show it again.
                    addStarsDialog.getDialog().hide();
                    TarakeebApplication.showLoadDialog(
                            LevelActivity.this,
                            r.getString(R.string.default_error_title),
                            r.getString(R.string.facebook_connection_error),
                            r.getString(R.string.OK_button_text),
                            R.drawable.warning,
                            MessageDialog.MessageType.FACEBOOK_CONNECTION_FAILED
                    );
                    // A failed login falls back to logged out with the 4-star cap.
                    AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                    AppCommon.maxRetries = 4;
                    break;
                case LOGGED_IN:
                    // Logged in raises the cap to 6. Restarting from IntroActivity passes the same
                    // group and level ids along with "RELOAD".
                    AppCommon.maxRetries = 6;
                    // Start intro activity and pass level
                    Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("RELOAD", true);
                    intent.putExtra("Group ID Message", currentGroup.getId());
                    intent.putExtra("Level ID Message", currentLevel.getId());
                    startActivity(intent);
                    break;
                case LOGGED_OUT:
                    // Update ad dialog to show facebook button
                    AppCommon.maxRetries = 4;
                    // A user who is still logged out only sees the AddStarsDialog content
                    // refreshed.
                    addStarsDialog.updateContent();
                    break;
                default:
                    break;
            }

        }

        void setAddStarsDialog(AddStarsDialog dialog) {
            addStarsDialog = dialog;
        }

        AddStarsDialog getAddStarsDialog() {
            return addStarsDialog;
        }

    }

    /**
     * This decides what onRewarded grants for a finished video.
     */
    private enum RewardType {
        HelpReward,
        StarsReward
    }

}
