/*
 * Lists the unsolved answers of the Question passed in the intent as clickable clue texts and
 * returns the chosen answer's index to the caller. Each tap plays the click sound; the clue text
 * is then matched back to an answer index, which is sent with RESULT_OK.
 */
package com.callalia.tarakeeb1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.dialogs.MessageDialog;
import com.callalia.tarakeeb1.util.SoundSettings;

public class SelectQuestionActivity extends Activity implements MessageDialog.MessageDialogListener
{
	/**
	 * Read from the starting intent; when it is null, the error dialog is shown and no buttons are
	 * built.
	 */
	private Question level;
    private SoundClip clickSound;
    /**
     * Stays false when the level is missing, so no sound is loaded.
     */
    private boolean soundsEnabled;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_question_activity);
        
        // Assign level object
        level = getIntent().getParcelableExtra("Level Object Message");
        if (level == null)
        {
            TarakeebApplication.showLoadDialog(this,
                                               getResources().getString(R.string.default_error_title),
                                               getResources().getString(R.string.Loading_error),
                                               getResources().getString(R.string.OK_button_text),
                                               R.drawable.warning,
                                               MessageDialog.MessageType.ERROR);
            return;
        }

        // Build buttons
        buildQuestionButtons();

        // Load sounds
        soundsEnabled = SoundSettings.getSoundEnabled();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(soundsEnabled)
        {
            releaseSounds();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(soundsEnabled)
        {
            loadSounds();
        }
    }

    private void buildQuestionButtons()
    {
        LinearLayout linearLayout = findViewById(R.id.select_question_main_layout);

        // Set title font
        TextView titleView = findViewById(R.id.select_question_head_text_view);
        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/GE_SS_Two_Medium.otf");
        titleView.setTypeface(font);
        // Applies bold on top of the font just loaded.
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);

        for (int i = 0; i < level.getAnswerCount(); i++)
        {
            Answer answer = level.getAnswer(i);
            if(answer.isAnswered()) // Avoid adding passed answers
            {
                continue;
            }
            // Plain TextViews act as buttons. Only the clue text links a view back to its answer,
            // so onQuestionClicked matches by text.
            TextView button = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins((int) getResources().getDimension(R.dimen.select_question_button_margin_left),
                    (int) getResources().getDimension(R.dimen.select_question_button_margin_top),
                    (int) getResources().getDimension(R.dimen.select_question_button_margin_right),
                    (int) getResources().getDimension(R.dimen.select_question_button_margin_bottom));
            params.gravity = Gravity.CENTER;
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.question_button);

            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.parts_text_size));
            button.setTextColor(getResources().getColor(R.color.white));
            button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GE_SS_Two_Medium.otf"));

            button.setText(level.getAnswer(i).getClue());
            button.setSoundEffectsEnabled(false);

            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onQuestionClicked(v);
                }
            });
            linearLayout.addView(button);
        }
    }

    public void onQuestionClicked(View view)
    {
        if(clickSound != null)
        {
            clickSound.play();
        }
        TextView clickedButton = (TextView) view;

        // The result index i counts every answer, solved ones included; only unsolved ones have
        // buttons, and the first match wins.
        for (int i = 0; i < level.getAnswerCount(); i++)
        {
            if(!level.getAnswer(i).isAnswered()
                    && clickedButton.getText().toString().equals(level.getAnswer(i).getClue()))
            {
                Intent intent = new Intent();
                // The index counts all answers; with answers 0 and 1 solved, tapping the only
                // remaining clue returns 2.
                intent.putExtra("Question ID Message", i);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

	@Override
	public void onOk(MessageDialog messageDialog) 
	{
		// The error dialog only closes the screen. No result was set, so the caller receives
		// RESULT_CANCELED.
		messageDialog.dismiss();
        finish();
	}

    private void loadSounds()
    {
        // There is no null check here: each onResume loads a fresh clip and each onPause releases
        // it, so loads and releases alternate.
        clickSound = SoundManager.getInstance().loadSound(R.raw.click_level_and_group);
    }

    private void releaseSounds()
    {
        if(clickSound != null)
        {
            clickSound.unload();
            clickSound = null;
        }
    }
}
