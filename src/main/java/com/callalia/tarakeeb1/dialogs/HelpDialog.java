/*
 * Shows a full-screen help dialog with a close button, a help button and an add button. Help and
 * add call HelpDialogListener on the host after a click sound, while close dismisses the fragment.
 * Every dismissal, by the close button or by a back press (the dialog stays cancelable), ends in
 * onDismiss, which reports onDismissed. Title and question are written into the views in onResume,
 * not onCreateDialog, so values set before a resume show up. updateTitle changes the title while
 * the dialog is open. extra is a string the host stores and reads back through getExtra; it is
 * never shown.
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

public class HelpDialog extends DialogFragment
{
	public interface HelpDialogListener
	{
		void onHelp(HelpDialog dialog);
		void onAdd(HelpDialog dialog);
		void onDismissed(HelpDialog dialog);
	}
	
	private final String logTag = "HelpDialog";
	
	private HelpDialogListener listener;
	
	private String title;
	private String question;
	/**
	 * Held only for the host through setExtra and getExtra; no view shows it.
	 */
	private String extra;
	
	private SoundClip clickSound;
	
	private boolean soundEnabled;
	
	@Override
	public void onAttach(Activity activity)
	{
		Log.d(logTag, "onAttach");
		super.onAttach(activity);
		try
		{
			listener = (HelpDialogListener)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement HelpDialogListener");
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
		dialog.setContentView(R.layout.help_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		Button closeButton = dialog.findViewById(R.id.help_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				// Dismissing here leads to onDismiss, so the host hears about a close only through
				// onDismissed.
				HelpDialog.this.dismiss();
			}
		});
		
		Button button = dialog.findViewById(R.id.help_dialog_button);
		button.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				listener.onHelp(HelpDialog.this);
			}
		});
		
		Button addButton = dialog.findViewById(R.id.help_dialog_add_button);
		addButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				listener.onAdd(HelpDialog.this);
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
		
		// By onResume the dialog from onCreateDialog exists, so getDialog returns it.
		Dialog dialog = getDialog();
		super.onResume();
		// Re-applied on every resume, so a title or question set while paused appears when the
		// fragment comes back.
		TextView titleText = dialog.findViewById(R.id.help_dialog_title);
		titleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		titleText.setText(title);
		
		TextView questionText = dialog.findViewById(R.id.help_dialog_question);
		questionText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		questionText.setText(question);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		Log.d(logTag, "onDismiss");
		super.onDismiss(dialog);
		// Runs after any dismissal, including those from the close button and from a cancel.
		listener.onDismissed(this);
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setQuestion(String question)
	{
		this.question = question;
	}
	
	public void setExtra(String extra)
	{
		this.extra = extra;
	}
	
	public String getExtra()
	{
		return this.extra;
	}
	
	/**
	 * Requires the dialog to exist, because it calls getDialog right away. It also stores the
	 * title, so the next onResume keeps the new value instead of restoring the old one.
	 */
	public void updateTitle(String title)
	{
		this.title = title;
		TextView titleText = getDialog().findViewById(R.id.help_dialog_title);
		titleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		titleText.setText(this.title);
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
