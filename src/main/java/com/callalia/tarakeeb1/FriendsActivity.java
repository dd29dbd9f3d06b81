/*
 * Shows the player's friends as ranked rows, or a prompt to invite friends or grant the friends
 * permission when there are not enough records. onCreate starts a FacebookFriendsTask with a
 * LoadListener, which shows a non-cancelable progress dialog and, when the task ends, hands its
 * result code to onFriendsLoaded. The rows come from AppCommon.getUser(...).getRecords(), not from
 * the task callback, whose code only flags failure as -1. Rows are added to friends_main_layout
 * ten at a time, and a shared "more" button is appended while records remain. A successful
 * Facebook login from the permission prompt runs the load again.
 */
package com.callalia.tarakeeb1;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.callalia.tarakeeb1.User.UserRecord;
import com.callalia.tarakeeb1.dialogs.MessageDialog;
import com.callalia.tarakeeb1.dialogs.MessageDialog.MessageDialogListener;
import com.callalia.tarakeeb1.dialogs.MessageDialog.MessageType;
import com.callalia.tarakeeb1.social.FacebookFriendsTask;
import com.callalia.tarakeeb1.social.FacebookFriendsTask.FacebookFriendsListener;
import com.callalia.tarakeeb1.social.FacebookHelper;
import com.callalia.tarakeeb1.social.FacebookHelper.FacebookLoginState;
import com.callalia.tarakeeb1.social.FacebookHelper.FacebookPermissionType;
import com.callalia.tarakeeb1.widgets.FriendLineView;
import com.callalia.tarakeeb1.widgets.FriendLineView.Rank;

import java.util.Collections;
import java.util.List;

public class FriendsActivity extends AppCompatActivity implements MessageDialogListener,
        FacebookHelper.FacebookLoginListener {

    private final static String TAG = "FriendsActivity";

    /**
     * One listener instance is reused for every load; it owns the progress dialog so onDestroy can
     * reach it.
     */
    private LoadListener loadListener;

    /**
     * Number of records already turned into rows, which is also the index of the next record to
     * show.
     */
    private int displayedCount = 0;
    /**
     * True while moreButton is attached to the layout, so the next page can detach it first.
     */
    private boolean hasMoreButton = false;
    private Button moreButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_activity);
        // Must be created before loadFriends, which passes it to the task, and before onDestroy
        // reads its dialog.
        loadListener = new LoadListener();
        setupTitleFont();
        loadFriends();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearFriendViews();
        // A load still running must not leak its progress dialog.
        if (loadListener.progressDialog != null) {
            loadListener.progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to AppCommon.facebookHelper so Facebook login and game-request dialogs
        // started here get their outcome.
        AppCommon.facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onOk(MessageDialog dialog) {
        MessageType type = dialog.getType();
        dialog.dismiss();
        // Only a failed friends load closes the screen; invite and permission failures just
        // dismiss the dialog so the user stays and can retry.
        switch (type) {
        case FACEBOOK_CONNECTION_FAILED:
            finish();
            break;
        default:
        }
    }

    private void setupTitleFont() {
        TextView view = findViewById(R.id.friends_activity_title);
        view.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kharabeesh.ttf"));
    }

    private void loadFriends() {
        FacebookFriendsTask task = new FacebookFriendsTask(getApplicationContext(),
                AppCommon.facebookHelper, AppCommon.firebaseHelper, loadListener);
        // The task reports through loadListener: onFriendsLoadStarted first, then
        // onFriendsLoadFinished with the result.
        task.execute();
    }

    private void onFriendsLoaded(int result) {
        // Old rows and prompts are removed first so a reload after login does not stack a second
        // set of views.
        clearFriendViews();
        List<UserRecord> friends = AppCommon.getUser(getApplicationContext()).getRecords();
        // A result of -1 means the load failed; the FACEBOOK_CONNECTION_FAILED type makes onOk
        // close the activity when the user presses OK.
        if (result == -1) {
            Resources resources = getResources();
            TarakeebApplication.showLoadDialog(this, resources.getString(R.string.default_error_title),
                    resources.getString(R.string.facebook_friends_loading_error),
                    resources.getString(R.string.OK_button_text), R.drawable.warning,
                    MessageType.FACEBOOK_CONNECTION_FAILED);
        } else if (friends.size() < 2) {
            // With zero or one record, no list is shown; a message and one action button are built
            // instead. getDimension returns pixels as a float, and the int cast drops the
            // fraction.
            int buttonWidth = (int) getResources().getDimension(
                    R.dimen.friend_activity_button_width);
            int buttonHeight = (int) getResources().getDimension(
                    R.dimen.friend_activity_button_height);

            LinearLayout layout = findViewById(R.id.friends_main_layout);

            TextView noFriendsTextView = new TextView(this);
            noFriendsTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kharabeesh.ttf"));
            // COMPLEX_UNIT_PX is used because getDimension has already converted the size to
            // pixels, so it is not scaled again.
            noFriendsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.friend_activity_message_text_size));
            noFriendsTextView.setGravity(Gravity.CENTER);
            layout.addView(noFriendsTextView);

            Button noFriendsButton = new Button(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth,
                    buttonHeight);
            final int marginTop = (int) getResources().getDimension(
                    R.dimen.friend_activity_button_margin_top);
            layoutParams.setMargins(0, marginTop, 0, 0);
            noFriendsButton.setLayoutParams(layoutParams);
            noFriendsButton.setGravity(Gravity.CENTER);
            noFriendsButton.setBackgroundResource(R.drawable.intro_button);
            noFriendsButton.setTextColor(Color.WHITE);
            noFriendsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.friend_activity_button_text_size));
            noFriendsButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GE_SS_Two_Medium.otf"));
            layout.addView(noFriendsButton);

            // With the user_friends permission the button opens the invite dialog; without it, the
            // button starts a login that asks for that permission.
            if (AppCommon.facebookHelper.hasUserFriendsPermission()) {
                noFriendsTextView.setText(getResources().getString(
                        R.string.invite_friends_text_view_text));
                noFriendsButton.setText(getResources().getText(
                        R.string.send_invitation_button_text));
                noFriendsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        inviteFriends();
                    }

                });
            } else {
                noFriendsTextView.setText(getResources().getString(
                        R.string.get_permission_text_view_text));
                noFriendsButton.setText(getResources().getText(
                        R.string.add_permission_button_text));
                noFriendsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        requestFriendsPermission();
                    }

                });
            }
        } else {
            showFriendsList();
        }
    }

    private void clearFriendViews() {
        LinearLayout layout = findViewById(R.id.friends_main_layout);
        // Each FriendLineView recycles its profile bitmap before removeAllViews drops it; other
        // children such as the prompt and the buttons are only removed.
        for (int i=0; i<layout.getChildCount(); ++i) {
            View view = layout.getChildAt(i);
            if (view instanceof FriendLineView) {
                ((FriendLineView) view).recycleProfileBitmap();
            }
        }
        layout.removeAllViews();
    }

    /**
     * Builds the shared "more" button before showing the first page, because showNextFriends may
     * attach it and its click handler shows the following page.
     */
    public void showFriendsList() {
        int buttonWidth = (int) getResources().getDimension(
                R.dimen.friend_activity_button_width);
        int buttonHeight = (int) getResources().getDimension(
                R.dimen.friend_activity_button_height);

        moreButton = new Button(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth,
                buttonHeight);
            final int marginTop = (int) getResources().getDimension(
                R.dimen.friend_activity_button_margin_top);
        layoutParams.setMargins(0, marginTop, 0, 0);
        moreButton.setLayoutParams(layoutParams);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setBackgroundResource(R.drawable.intro_button);
        moreButton.setText(getResources().getText(R.string.display_more_friends_button_text));
        moreButton.setTextColor(Color.WHITE);
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimension(R.dimen.friend_activity_button_text_size));
        moreButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GE_SS_Two_Medium.otf"));
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showNextFriends();
            }

        });

        // The list is read here only to log its size.
        List<UserRecord> friends = AppCommon.getUser(getApplicationContext()).getRecords();
        Log.d(TAG, "Friends list size: " + friends.size());
        showNextFriends();
    }

    /**
     * Example with 23 records: the first call adds rows 0 to 9 and the button, the second removes
     * the button, adds rows 10 to 19 and re-adds it, the third adds rows 20 to 22 and, with
     * displayedCount at 23, adds no button.
     */
    private void showNextFriends() {
        List<UserRecord> friends = AppCommon.getUser(getApplicationContext()).getRecords();
        LinearLayout layout = findViewById(R.id.friends_main_layout);

        // Detaching the button before adding rows keeps it below the newest rows when it is added
        // back.
        if (hasMoreButton) {
            hasMoreButton = false;
            if (moreButton != null) {
                layout.removeView(moreButton);
            }
        }

        // Friends are shown in pages of 10
        int count = 0;
        // Starting at displayedCount continues where the previous page stopped; i is also the
        // record's list position, which addFriendView uses for the rank.
        int i = displayedCount;
        for (; i < friends.size(); ++i) {
            UserRecord friend = friends.get(i);
            addFriendView(friend, i);
            ++displayedCount;
            ++count;
            if (count == 10) {
                break;
            }
        }

        // The button is attached only while some records are still not shown.
        if (displayedCount < friends.size()) {
            layout.addView(moreButton);
            hasMoreButton = true;
        }
    }

    private void addFriendView(UserRecord friend, int i) {
        LinearLayout layout = findViewById(R.id.friends_main_layout);
        FriendLineView friendLineView = new FriendLineView(this, friend);
        // Positions 0, 1 and 2 in the record list get the first, second and third rank; all later
        // rows get none.
        switch (i) {
        case 0:
            friendLineView.setRank(Rank.FIRST);
            break;
        case 1:
            friendLineView.setRank(Rank.SECOND);
            break;
        case 2:
            friendLineView.setRank(Rank.THIRD);
            break;
        default:
        }
        // The image named by the record's hint is loaded into the row's image view.
        ImageLoader.load(friend.getHint(), friendLineView.getImageView());
        layout.addView(friendLineView);
    }

    private void inviteFriends() {
        final GameRequestDialog inviteDialog = new GameRequestDialog(this);
        // The callback is registered on the shared callbackManager, which receives results through
        // the onActivityResult forwarding above. Success shows a toast and closes the screen,
        // cancel does nothing, and an error shows a dialog that onOk only dismisses.
        inviteDialog.registerCallback(
                AppCommon.facebookHelper.callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {

                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onCancel() {
                    }

                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        Toast.makeText(FriendsActivity.this,
                                "Invitation sent successfully", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onError(FacebookException error) {
                        Resources resources = getResources();
                        TarakeebApplication.showLoadDialog(FriendsActivity.this, resources.getString(R.string.default_error_title),
                                resources.getString(R.string.facebook_connection_error),
                                resources.getString(R.string.OK_button_text), R.drawable.warning,
                                MessageType.FACEBOOK_INVITE_FRIENDS_FAILED);
                    }
                });

        GameRequestContent content = new GameRequestContent.Builder().setMessage("Come play this level with me")
                .setFilters(GameRequestContent.Filters.APP_NON_USERS).build();
        inviteDialog.show(content);
    }

    private void requestFriendsPermission() {
        // This activity is both the login caller and the listener, so the outcome arrives in
        // onLoginStateChanged.
        AppCommon.facebookHelper.logIn(FacebookPermissionType.READ,
                Collections.singletonList("user_friends"), this, this);
    }

    @Override
    public void onLoginStateChanged(FacebookLoginState state) {
        Log.d(TAG, "We've got Facebook logging result");
        // LOGGED_IN reloads the friends so the newly granted permission takes effect; LOGGED_OUT
        // is only logged; ERROR shows a dialog that onOk just dismisses.
        switch (state) {
        case LOGGED_OUT:
            Log.d(TAG, "facebook login result \"LOGGED_OUT\"");
            break;
        case LOGGED_IN:
            Log.d(TAG, "facebook login result \"LOGGED_IN\"");
            loadFriends();
            break;
        case ERROR:
            Log.d(TAG, "facebook login result \"ERROR\"");
            Resources resources = getResources();
            TarakeebApplication.showLoadDialog(FriendsActivity.this, resources.getString(R.string.default_error_title),
                    resources.getString(R.string.facebook_connection_error),
                    resources.getString(R.string.OK_button_text), R.drawable.warning,
                    MessageType.FACEBOOK_GET_PERMISSION_FAILED);
            break;
        default:
            Log.d(TAG, "facebook login result \"unknown\"");
        }
    }

    /**
     * Receives the task's callbacks and keeps the progress dialog between the start and finish
     * calls.
     */
    private class LoadListener implements FacebookFriendsListener {

        private ProgressDialog progressDialog;

        @SuppressWarnings("synthetic-access")
        @Override
        public void onFriendsLoadStarted() {
            progressDialog = new ProgressDialog(FriendsActivity.this);
            // Not cancelable, so the user cannot close it while loading; it is closed only in
            // onFriendsLoadFinished or onDestroy.
            progressDialog.setCancelable(false);
            String text = getResources().getString(R.string.please_wait);
            progressDialog.setMessage(text);
            progressDialog.show();
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onFriendsLoadProgress() {
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onFriendsLoadFinished(int result) {
            // The dialog is dismissed before any error dialog opens. onFriendsLoadStarted must run
            // first, or progressDialog is null here. A late result for a closed screen is dropped.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            onFriendsLoaded(result);
        }

    }

}
