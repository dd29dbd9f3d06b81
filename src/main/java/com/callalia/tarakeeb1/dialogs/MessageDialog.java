/*
 * Shows a full-screen one-button message dialog whose title, message, button text and optional
 * icon come from setters called before creation. The button and a cancel both call
 * MessageDialogListener.onOk on the host after a click sound. The dialog stays cancelable, so a
 * back press also ends in onOk. setType attaches a MessageType the dialog never displays; the host
 * reads it back with getType to tell which message is being acknowledged.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.callalia.tarakeeb1.R;
import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.util.SoundSettings;

public class MessageDialog extends DialogFragment
{
	public interface MessageDialogListener
	{
		void onOk(MessageDialog dialog);
	}
	
	/**
	 * Only a label returned by getType; nothing in this class branches on it.
	 */
	public enum MessageType
	{
		ERROR ,                                  
		AD_NOT_LOADED,
		AD_IS_LOADING,
		FACEBOOK_CONNECTION_FAILED , 
		FACEBOOK_GET_PERMISSION_FAILED , 
		FACEBOOK_INVITE_FRIENDS_FAILED ,
		FACEBOOK_SHARE_FAILED ,
	}
	
	private final String logTag = "MessageDialog";
	
	private MessageDialogListener listener;
	
	private SoundClip clickSound;
	
	/**
	 * The empty defaults show blank text when a setter is skipped. iconResId 0 means no icon.
	 */
	private String title = "";
	private String message = "";
	private String buttonText = "";
	private int iconResId = 0;
	
	/**
	 * Null unless setType is called, and getType then returns null.
	 */
	private MessageType type;
	
	private boolean soundEnabled;
	
	@Override
	public void onAttach(Activity activity)
	{
		Log.d(logTag, "onAttach");
		super.onAttach(activity);
		try
		{
			listener = (MessageDialogListener)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement MessageDialogListener");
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
		dialog.setContentView(R.layout.message_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		TextView titleText = dialog.findViewById(R.id.message_dialog_title_text_view);
		titleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		titleText.setText(title);
		
		TextView messageText = dialog.findViewById(R.id.message_dialog_content_text_view);
		messageText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		messageText.setText(message);
		
		// Hide the icon when no icon resource was set
		ImageView iconImage = dialog.findViewById(R.id.message_dialog_icon);
		// Android never hands out 0 as a resource id, so 0 marks the unset case. GONE also removes
		// the icon's space from the layout.
		if(iconResId == 0)
		{
			iconImage.setVisibility(View.GONE);
		}
		else
		{
			iconImage.setImageResource(iconResId);
		}
		
		Button button = dialog.findViewById(R.id.message_dialog_ok_button);
		button.setText(this.buttonText);
		button.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GE_SS_Two_Medium.otf"));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(clickSound != null)
				{
					clickSound.play();
				}
				// The dialog stays open; the host's onOk is expected to dismiss it.
				listener.onOk(MessageDialog.this);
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
		// A back press or outside touch counts as pressing the button, so the host handles a
		// single outcome.
		listener.onOk(this);
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public void setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
	}
	
	/**
	 * Pass 0 to show no icon. The value is read only in onCreateDialog.
	 */
	public void setIconResId(int resId)
	{
		this.iconResId = resId;
	}
	
	public void setType(MessageType type)
	{
		this.type = type;
	}
	
	public MessageType getType()
	{
		return type;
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
