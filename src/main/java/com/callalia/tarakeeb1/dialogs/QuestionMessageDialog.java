/*
 * Shows a full-screen, non-cancelable yes/no dialog with a single message. The ok and cancel
 * buttons call QuestionMessageDialogListener on the host after a click sound, and the dialog never
 * closes itself. The message is read only in onCreateDialog, so setMessage must come first. The
 * click sound is loaded on resume and released on pause while sound was enabled at creation.
 */
package com.callalia.tarakeeb1.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.callalia.tarakeeb1.R;
import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.util.SoundSettings;

public class QuestionMessageDialog extends DialogFragment
{
	public interface QuestionMessageDialogListener
	{
		void onOk(QuestionMessageDialog dialog);
		void onCancel(QuestionMessageDialog dialog);
	}
	
	private final String logTag = "QuestionMessageDialog";
	
	/**
	 * Set in onAttach; both buttons and onCancel call through it.
	 */
	private QuestionMessageDialogListener listener;
	
	/**
	 * Read only when the dialog is built; a later setMessage does not change the shown text.
	 */
	private String message;
	
	private SoundClip clickSound;
	
	private boolean soundEnabled;
	
	@Override
	public void onAttach(Activity activity)
	{
		Log.d(logTag, "onAttach");
		super.onAttach(activity);
		try
		{
			listener = (QuestionMessageDialogListener)activity;
		}
		catch(ClassCastException ex)
		{
			throw new ClassCastException(activity.toString() + " must implement QuestionPopupMessageListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Log.d(logTag, "onCreateDialog");
		
		soundEnabled = SoundSettings.getSoundEnabled();
		
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.question_message_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Unlike the other dialogs, this sets cancelable on the fragment. DialogFragment passes
		// that to the dialog it shows, so back presses and outside touches do not cancel it.
		setCancelable(false);
		
		TextView messageText = dialog.findViewById(R.id.question_message_dialog_content_text_view);
		messageText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		messageText.setText(this.message);
		
		Button okButton = dialog.findViewById(R.id.question_message_dialog_ok_button);
		okButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				listener.onOk(QuestionMessageDialog.this);
			}
		});
		
		Button cancelButton = dialog.findViewById(R.id.question_message_dialog_cancel_button);
		cancelButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				// Both buttons only notify the host, which must dismiss the fragment itself.
				listener.onCancel(QuestionMessageDialog.this);
			}
		});
		
		return dialog;
	}
	
	@Override
	public void onPause()
	{
		Log.d(logTag, "onPause");
		if(soundEnabled)
		{
			releaseSound();
		}
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		Log.d(logTag, "onResume");
		if(soundEnabled)
		{
			loadSound();
		}
		super.onResume();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		Log.d(logTag, "onCancel");
		super.onCancel(dialog);
		// Reports a cancel through the same listener method as the cancel button, so the host sees
		// one outcome.
		listener.onCancel(this);
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	private void loadSound()
	{
		clickSound = SoundManager.getInstance().loadSound(R.raw.click_level_and_group);
	}
	
	/**
	 * Unloads and clears the clip; the null check makes a second call do nothing.
	 */
	private void releaseSound()
	{
		if(clickSound != null)
		{
			clickSound.unload();
			clickSound = null;
		}
	}
}
