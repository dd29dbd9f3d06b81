/*
 * Builds a full-screen, non-cancelable dialog with watch, close and Facebook buttons, and forwards
 * each press to the host Activity through AddStarsDialogListener after a click sound. The dialog
 * never dismisses itself, so the host decides what each press does. updateContent picks the body
 * text and whether the Facebook button shows from AppCommon.loginState. onCreateDialog calls it
 * once, and the host can call it again after the login state changes. The click sound is loaded in
 * onResume and released in onPause, but only when sound was enabled at creation.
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

public class AddStarsDialog extends DialogFragment
{
	public interface AddStarsDialogListener
	{
        void onWatch(AddStarsDialog dialog);
        void onClose(AddStarsDialog dialog);
        void onFacebook(AddStarsDialog dialog);
	}
	
	private final String logTag = "AddStarsDialog";
	
	/**
	 * Set in onAttach and used by every button and by onCancel, so the host Activity must
	 * implement the interface before any of them can fire.
	 */
	private AddStarsDialogListener listener;
	
	/**
	 * Kept as a field, like facebookButton, because updateContent changes it after creation.
	 * Calling updateContent before onCreateDialog would find it null.
	 */
	private TextView contentText;
	private Button facebookButton;
	
	private SoundClip clickSound;
	
	/**
	 * A snapshot taken once in onCreateDialog. onResume and onPause both test this same value, so
	 * every load is paired with a release even if the setting changes while the dialog is open.
	 */
	private boolean soundEnabled;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
		{
			// A host that does not implement the interface fails here at attach time, with a
			// message naming the Activity, rather than later on a button press.
			listener = (AddStarsDialogListener)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement AddStarsDialogListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Log.d(logTag, "onCreateDialog");
		
		soundEnabled = SoundSettings.getSoundEnabled();
		
		Dialog dialog = new Dialog(getActivity());
		// Window features must be requested before setContentView, so this order is required.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.add_stars_dialog);
		// The transparent window background lets only the layout's own drawn shape show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Back presses and outside touches do not close this dialog, so it is closed only through
		// the host's handling of the buttons.
		dialog.setCancelable(false);
		
		TextView titleText = dialog.findViewById(R.id.add_stars_dialog_title_text_view);
		titleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		titleText.setText(this.getResources().getString(R.string.add_stars_dialog_title));
		
		contentText = dialog.findViewById(R.id.add_stars_dialog_content_text_view);
		contentText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		
		Button watchButton = dialog.findViewById(R.id.add_stars_dialog_watch_button);
		watchButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		watchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// clickSound is null when sound is disabled or the fragment is paused. The press
				// still reaches the listener, just without the sound.
				if(clickSound != null)
				{
					clickSound.play();
				}
				listener.onWatch(AddStarsDialog.this);
			}
		});
		
		Button closeButton = dialog.findViewById(R.id.add_stars_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				listener.onClose(AddStarsDialog.this);
			}
		});
		
		facebookButton = dialog.findViewById(R.id.add_stars_dialog_facebook_button);
		facebookButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				listener.onFacebook(AddStarsDialog.this);
			}
		});
		
		updateContent();
		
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
		listener.onClose(this);
	}
	
	/**
	 * With loginState LOGGED_IN, shows the logged-in text and removes the Facebook button from the
	 * layout. Any other state shows the other text and makes the button visible again, so repeated
	 * calls follow the current state.
	 */
	public void updateContent()
	{
		if(AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN)
		{
			String content = this.getResources().getString(R.string.add_stars_dialog_content_with_login);
			contentText.setText(content);
			facebookButton.setVisibility(View.GONE);
		}
		else
		{
			String content = this.getResources().getString(R.string.add_stars_dialog_content_without_login);
			contentText.setText(content);
			facebookButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces clickSound with a newly loaded clip. It runs on every resume, matching the release
	 * in onPause.
	 */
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
