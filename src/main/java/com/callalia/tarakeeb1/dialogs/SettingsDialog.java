/*
 * Shows a full-screen settings dialog with a sound checkbox and save and cancel buttons, and
 * reports the outcome to the host activity through SettingsDialogListener. The caller sets the
 * current sound state with setSoundOn before the dialog is built, because onCreateDialog copies
 * soundOn into the checkbox; without it the box starts unchecked. Save switches sound on and plays
 * the click when the box is checked, then hands control to the host, which reads the choice
 * through isSoundChecked. Cancel and a back-press both end in onSettingsCancelled. While soundOn
 * is true, onResume loads the click clip and onPause releases it.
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
import android.widget.CheckBox;

import com.callalia.tarakeeb1.R;
import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;

public class SettingsDialog extends DialogFragment {
    private final String tag = "SettingsDialog";
    public interface SettingsDialogListener {
        void onSettingsCancelled(SettingsDialog dialog);

        void onSettingsSaved(SettingsDialog dialog);
    }
    private SettingsDialogListener listener = null;
    /**
     * Loaded only while soundOn is true between onResume and onPause, or by save when sound is
     * newly turned on.
     */
    private SoundClip clickSound = null;
    /**
     * Bound in onCreateDialog; isSoundChecked needs it, so it can only be used after the dialog
     * view exists.
     */
    private CheckBox soundCheckbox = null;
    /**
     * Sound state as this dialog tracks it: set by setSoundOn and flipped to true by save; it
     * decides whether onResume and onPause load and release the clip.
     */
    private boolean soundOn;

    public SettingsDialog() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(tag, "onAttach");
        super.onAttach(activity);

        try {
            listener = (SettingsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SettingsDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(tag, "onCreateDialog");

        final Typeface tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf");
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.settings_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        soundCheckbox = dialog.findViewById(R.id.sound_checkbox);
        soundCheckbox.setTypeface(tf);
        soundCheckbox.setChecked(soundOn);

        final Button saveButton = dialog.findViewById(R.id.settings_dialog_save_button);
        saveButton.setTypeface(tf);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // play click if sound gets enabled
                if (isSoundChecked()) {
                    // Example: soundOn false with the box checked loads the clip and sets soundOn,
                    // so this very click is heard; with soundOn already true the clip from
                    // onResume is reused. Unchecking changes neither soundOn nor the clip, and the
                    // new value reaches the host only through isSoundChecked.
                    if (!soundOn) {
                        loadClickSound();
                        soundOn = true;
                    }

                    if (clickSound != null) {
                        clickSound.play();
                    }
                }

                listener.onSettingsSaved(SettingsDialog.this);
            }
        });

        final Button cancelButton = dialog.findViewById(R.id.settings_dialog_cancel_button);
        cancelButton.setTypeface(tf);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays only if a clip is loaded, meaning sound was on at onResume or was switched
                // on by save.
                if (clickSound != null) {
                    clickSound.play();
                }

                listener.onSettingsCancelled(SettingsDialog.this);
            }
        });

        return dialog;
    }

    @Override
    public void onPause() {
        Log.d(tag, "onPause");
        if (soundOn) {
            releaseClickSound();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(tag, "onResume");
        if (soundOn) {
            loadClickSound();
        }
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(tag, "onDismiss");
        super.onCancel(dialog);
        listener.onSettingsCancelled(this);
    }

    /**
     * Must be called before onCreateDialog for the checkbox to start in this state.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public boolean isSoundChecked() {
        return soundCheckbox.isChecked();
    }

    private void loadClickSound() {
        clickSound = SoundManager.getInstance().loadSound(R.raw.click_level_and_group);
    }

    private void releaseClickSound() {
        if (clickSound != null) {
            clickSound.unload();
            clickSound = null;
        }
    }
}
