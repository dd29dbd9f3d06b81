/*
 * Shows a full-screen, non-cancelable end-of-level dialog whose title and body come from setTitle
 * and setContent. The share and next buttons call FinishDialogListener on the host after a click
 * sound. The two strings round-trip through onSaveInstanceState, and onCreateDialog reads them
 * back when the framework rebuilds the fragment. Sharing is disabled unless AppCommon.loginState
 * is LOGGED_IN. A cancel is reported as onNext, so the host treats it as moving on.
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

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.R;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.util.SoundSettings;

/**
 * Shown with share and next actions. The host Activity must implement FinishDialogListener. Call
 * setTitle and setContent before the dialog is created, because they are read only in
 * onCreateDialog. They are kept in the saved state for a recreated dialog.
 */
public class FinishLevelDialog extends DialogFragment
{
	public interface FinishDialogListener
	{
		void onShare(FinishLevelDialog dialog);
		void onNext(FinishLevelDialog dialog);
	}
	
	private final String logTag = "FinishLevelDialog";
	
	/**
	 * Assigned in onAttach; both buttons and onCancel call through it.
	 */
	private FinishDialogListener listener;
	
	private String title;
	private String content;
	
	private SoundClip clickSound;
	
	/**
	 * Read once per onCreateDialog, so the load in onResume and the release in onPause follow the
	 * same value.
	 */
	private boolean soundEnabled;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
		{
			listener = (FinishDialogListener)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement FinishDialogListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Log.d(logTag, "onCreateDialog");
		
		soundEnabled = SoundSettings.getSoundEnabled();
		
		// The bundle is null on first creation, so setter values are used. After recreation the
		// saved values replace whatever the fields hold.
		if(savedInstanceState != null)
		{
			title = savedInstanceState.getString("title");
			content = savedInstanceState.getString("content");
		}
		
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.finish_level_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Back presses and outside touches do not close the dialog.
		dialog.setCancelable(false);
		
		TextView titleTextView = dialog.findViewById(R.id.finish_level_dialog_title_text_view);
		titleTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		titleTextView.setText(title);
		
		TextView contentTextView = dialog.findViewById(R.id.finish_level_dialog_content_text_view);
		contentTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		contentTextView.setText(content);
		
		Button shareButton = dialog.findViewById(R.id.finish_level_dialog_share_button);
		shareButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				listener.onShare(FinishLevelDialog.this);
			}
		});
		
		// Sharing is only available when logged in
		if(AppCommon.loginState != TarakeebApplication.LoginState.LOGGED_IN)
		{
			// The click listener stays attached, but a disabled button does not deliver clicks, so
			// onShare is reached only when logged in. The background is swapped so the button
			// looks disabled.
			shareButton.setClickable(false);
			shareButton.setEnabled(false);
			shareButton.setBackgroundResource(R.drawable.dialog_button_disabled);
		}
		
		
		Button nextButton = dialog.findViewById(R.id.finish_level_dialog_next_button);
		nextButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				// The dialog stays open; the host is expected to dismiss it.
				listener.onNext(FinishLevelDialog.this);
			}
		});
		
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreateDialog.
		outState.putString("title", title);
		outState.putString("content", content);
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
		// Cancelling counts as choosing next, so the host follows a single path either way.
		listener.onNext(this);
	}
	
	/**
	 * Takes effect only if called before onCreateDialog; later calls change only what gets saved.
	 */
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	private void loadSound()
	{
		clickSound = SoundManager.getInstance().loadSound(R.raw.click_level_and_group);
	}
	
	private void releaseSound()
	{
		if(clickSound != null)
		{
			clickSound.unload();
			clickSound = null;
		}
	}
}
