/*
 * Shows a full-screen, untitled dialog with a transparent background that offers three help
 * choices: cancel, invite a friend, or watch a video. Each choice is reported to the host activity
 * through SelectHelpMethodDialogListener. The host is captured as the listener in onAttach, so it
 * must implement that interface. The sound setting is read once in onCreateDialog, and while it is
 * on, onResume loads the click clip and onPause releases it. The invite button is disabled unless
 * AppCommon.loginState is LOGGED_IN, and a back-press or outside-tap cancel is reported the same
 * way as the cancel button.
 */
package com.callalia.tarakeeb1.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.R;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.util.SoundSettings;

public class SelectHelpMethodDialog extends DialogFragment {
    private final String tag = "SelectHelpMethodDialog";
    /**
     * Callbacks the host activity receives; each one is passed this dialog instance, and none of
     * them dismisses the dialog by itself.
     */
    public interface SelectHelpMethodDialogListener {
        void onCancelClicked(SelectHelpMethodDialog dialog);
        void onWatchVideoClicked(SelectHelpMethodDialog dialog);
        void onInviteFriendClicked(SelectHelpMethodDialog dialog);
    }

    /**
     * Assigned in onAttach and null before it, so the click handlers and onCancel rely on onAttach
     * having run first.
     */
    private SelectHelpMethodDialogListener listener = null;
    /**
     * Non-null only between onResume and onPause while sound is enabled; every handler checks for
     * null, so clicks are silent when sound is off.
     */
    private SoundClip clickSound;
    /**
     * Snapshot of SoundSettings taken in onCreateDialog; onResume and onPause both use this same
     * value, so a clip loaded in onResume is the one released in onPause.
     */
    private boolean soundEnabled;

    public SelectHelpMethodDialog() {
        super();
    }
    @Override
    public void onAttach(Activity activity) {
        Log.d(tag, "onAttach");
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity instead of failing at the first click.
            listener = (SelectHelpMethodDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectHelpMethodDialogListener");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(tag, "onCreateDialog");
        // Read before the dialog is built; in the fragment lifecycle onCreateDialog runs before
        // onResume, so the flag is set by the time onResume decides whether to load the clip.
        soundEnabled = SoundSettings.getSoundEnabled();
        Dialog dialog = new Dialog(getActivity());

        // requestFeature must come before setContentView, otherwise Android throws when the
        // feature is requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.select_help_method_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView title = dialog.findViewById(R.id.select_help_method_dialog_title_text_view);
        Typeface tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf");
        title.setTypeface(tf);

        final Button cancelButton = dialog.findViewById(R.id.select_help_method_dialog_cancel_button);
        tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf");
        cancelButton.setTypeface(tf);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.play();
                }
                // Hands control to the host, which decides whether and how to close the dialog.
                listener.onCancelClicked(SelectHelpMethodDialog.this);
            }
        });

        final Button inviteFriendButton = dialog.findViewById(R.id.select_help_method_dialog_invite_friend_button);
        tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf");
        inviteFriendButton.setTypeface(tf);
        inviteFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.play();
                }
                listener.onInviteFriendClicked(SelectHelpMethodDialog.this);
            }
        });
        // Invites need a logged-in user; otherwise the button is made non-clickable and disabled
        // and gets the disabled drawable, though its click handler stays attached.
        if (AppCommon.loginState != TarakeebApplication.LoginState.LOGGED_IN) {
            inviteFriendButton.setClickable(false);
            inviteFriendButton.setEnabled(false);
            inviteFriendButton.setBackgroundResource(R.drawable.dialog_button_disabled);
        }

        final Button watchVideoButton = dialog.findViewById(R.id.select_help_method_dialog_watch_video_button);
        tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf");
        watchVideoButton.setTypeface(tf);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.play();
                }
                listener.onWatchVideoClicked(SelectHelpMethodDialog.this);
            }
        });

        return dialog;
    }

    @Override
    public void onPause() {
        Log.d(tag, "onPause");
        // Release runs before super.onPause, and only when sound was enabled at creation;
        // releaseClickSound also does nothing when no clip is loaded.
        if (soundEnabled) {
            releaseClickSound();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(tag, "onResume");
        if (soundEnabled) {
            loadClickSound();
        }
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(tag, "onCancel");
        super.onCancel(dialog);
        listener.onCancelClicked(this);
    }

    private void loadClickSound() {
        clickSound = SoundManager.getInstance().loadSound(R.raw.click_level_and_group);
    }
    /**
     * Nulling the field makes a second call a no-op and makes the button handlers skip playback.
     */
    private void releaseClickSound() {
        if (clickSound != null) {
            clickSound.unload();
            clickSound = null;
        }
    }
}
