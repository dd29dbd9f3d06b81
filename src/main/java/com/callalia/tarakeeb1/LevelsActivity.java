/*
 * Shows one group's questions as a 3 by 3 grid of level buttons and opens LevelActivity for the
 * chosen one. The group comes from GroupDatabase by the id in the starting intent. Buttons get ids
 * 101 to 109, so a button id minus 101 is the question index, which is also the request code for
 * LevelActivity. onActivityResult uses that code to mark the level completed and open the next
 * one. When the whole group is finished, it plays a sound and moves the grid to the next group,
 * and finish hands back the current group id with RESULT_OK.
 */
package com.callalia.tarakeeb1;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.dialogs.MessageDialog;
import com.callalia.tarakeeb1.util.SoundSettings;

public class LevelsActivity extends AppCompatActivity
        implements View.OnClickListener, MessageDialog.MessageDialogListener
{
    private final String tag = "LevelsActivity";
    /**
     * The current group. It is replaced in onActivityResult when finished, so it may differ from
     * the one in the intent, and it is null when loading failed.
     */
    private Quiz group;
    private TextView titleView;
    private SoundClip clickSound;
    private SoundClip finishSound;
    /**
     * Read once in onCreate and left false when loading fails, so a later change to the setting
     * applies only to a new instance.
     */
    private boolean soundsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Sets current layout
        Log.d(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levels_activity);

        Intent intent = getIntent();
        if (!loadGroup(intent))
        {
            TarakeebApplication.showLoadDialog(this,
                                               getResources().getString(R.string.default_error_title),
                                               getResources().getString(R.string.Loading_error),
                                               getResources().getString(R.string.OK_button_text),
                                               R.drawable.warning,
                                               MessageDialog.MessageType.ERROR);
            // Returning here leaves the buttons unbuilt. The dialog's OK then sends the app back
            // to IntroActivity with EXIT.
            return;
        }

        // Initialize the buttons
        buildLevelButtons();
        updateLevelButtons();

        // Load sounds in preference
        soundsEnabled = SoundSettings.getSoundEnabled();

        // After reload activity - open question activity
        if(intent.getBooleanExtra("RELOAD", false))
        {
            int levelId = intent.getIntExtra("Level ID Message", -1);
            // Only a level already solved, or the one right after the last solved, may be
            // reopened; for example, with solvedLevel 20, ids up to 21 pass.
            int solvedLevel = AppCommon.getUser(getApplicationContext()).getSolvedLevel();

            // Check if this level is solved
            if (levelId <= solvedLevel + 1)
            {
                // Level ids run on across groups; LevelActivity takes the index within this group.
                levelId -= group.getQuestion(0).getId();
                // Open question activity
                Intent levelIntent = new Intent(this, LevelActivity.class);
                // Example: level id 23, in a group whose first question has id 19, opens index 4,
                // which is sent both as the extra and as the request code.
                levelIntent.putExtra("Group ID Message", group.getId());
                levelIntent.putExtra("Level ID Message", levelId);
                startActivityForResult(levelIntent, levelId);
            }
        }
    }

    @Override
    public void onResume()
    {
        Log.d(tag, "onResume");
        super.onResume();

        if(soundsEnabled)
        {
            loadSounds();
        }
    }

    @Override
    public void onPause()
    {
        Log.d(tag, "onPause");
        super.onPause();

        if(soundsEnabled)
        {
            releaseSounds();
        }
    }

    @Override
    public void finish()
    {
        Log.d(tag, "finish");
        Intent intent = new Intent();
        // Every exit, including back, returns RESULT_OK with the group id, if the group was found.
        if (group != null)
        {
            intent.putExtra("Group ID Message", group.getId());
        }

        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onClick(View clickedView)
    {
        // Buttons carry ids i + 101, so id 104 maps to index 3. The loop covers only indexes the
        // group has, and the index doubles as the request code.
        for (int i = 0; i < group.getQuestionCount(); i++)
        {
            if (clickedView.getId() == i + 101)
            {
                if(clickSound != null)
                {
                    clickSound.play();
                }
                Intent intent = new Intent(this, LevelActivity.class);
                intent.putExtra("Group ID Message", group.getId());
                intent.putExtra("Level ID Message", i);
                startActivityForResult(intent, i);
            }
        }
    }

    private boolean loadGroup(Intent intent)
    {
        int groupId = intent.getIntExtra("Group ID Message", -1);
        if (groupId == -1)
        {
            return false;
        }

        // Get group by its id
        group = GroupDatabase.getInstance(getApplicationContext()).getGroup(groupId);

        // A missing extra (-1) and an unknown id both make onCreate show the error dialog.
        return (group != null);
    }

    private void buildLevelButtons()
    {
        LinearLayout linearLayout = findViewById(R.id.levels_buttons_linear_layout);
        titleView = findViewById(R.id.levels_title_text_view);

        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kharabeesh.ttf");
        titleView.setTypeface(font);

        // The grid always has 9 buttons in rows of 3; updateLevelButtons hides any that have no
        // question.
        int buttonsPerLine = 3;
        int buttonsCount = 9;

        // This weight-1 spacer and the one added after the rows split the leftover height, which
        // centers the grid vertically.
        View view = new View(this);
        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0);
        params.weight = 1.0f;
        view.setLayoutParams(params);
        linearLayout.addView(view);

        LinearLayout rowLayout = null;
        for (int i = 0; i < buttonsCount; i++)
        {
            // The first element in the line
            if ((i % buttonsPerLine == 0) && (i < buttonsCount))
            {
                // A row starts at i = 0, 3 and 6, so rowLayout is never null when buttons are
                // added.
                rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams rowParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                );
                rowParams.setMargins(    (int) getResources().getDimension(R.dimen.levels_line_margin_left),
                        (int) getResources().getDimension(R.dimen.levels_line_margin_top),
                        (int) getResources().getDimension(R.dimen.levels_line_margin_right),
                        (int) getResources().getDimension(R.dimen.levels_line_margin_bottom));
                rowLayout.setLayoutParams(rowParams);
                linearLayout.addView(rowLayout);
            }

            // This view as placeholder to separate between buttons
            view = new View(this);
            LayoutParams spacerParams = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT);
            spacerParams.weight = 1.0f;
            view.setLayoutParams(spacerParams);
            rowLayout.addView(view);


            Button button = new Button(this);
            // onClick, updateLevelButtons and onActivityResult all locate this button by its id.
            button.setId(i + 101);
            button.setTypeface(font);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.level_button_text_size));
            button.setOnClickListener(this);
            button.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.level_button_padding_bottom));
            // The shared click clip plays instead of the system click.
            button.setSoundEffectsEnabled(false);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.level_button_width),
                    (int) getResources().getDimension(R.dimen.level_button_height)
            );
            buttonParams.setMargins((int) getResources().getDimension(R.dimen.level_button_margin_left),
                    (int) getResources().getDimension(R.dimen.level_button_margin_top),
                    (int) getResources().getDimension(R.dimen.level_button_margin_right),
                    (int) getResources().getDimension(R.dimen.level_button_margin_bottom));
            buttonParams.gravity = Gravity.CENTER;
            button.setLayoutParams(buttonParams);
            button.setGravity(Gravity.CENTER);
            // Starts unclickable; updateLevelButtons then enables completed levels and the first
            // open one.
            button.setClickable(false);
            rowLayout.addView(button);
        }

        view = new View(this);
        params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0);
        params.weight = 1.0f;
        view.setLayoutParams(params);
        linearLayout.addView(view);
    }

    private void updateLevelButtons()
    {
        LinearLayout linearLayout = findViewById(R.id.levels_buttons_linear_layout);
        titleView.setText(group.getTitle());

        int buttonsCount = 9;

        // Only the first unanswered question becomes open; later unanswered ones stay closed.
        // Example: answered, unanswered, answered, unanswered gives completed, open, completed,
        // closed, and only the last is not clickable.
        boolean isOpenSelected = false;
        for (int i = 0; i < buttonsCount; i++)
        {
            Button button;
            button = linearLayout.findViewById(i + 101);

            // Get question in the specific place
            Question question = group.getQuestion(i);
            if(question != null) // Update button if the level exist
            {
                button.setText(question.getText());
                button.setVisibility(View.VISIBLE);

                // Disable/Enable button, and choose correct image but only choose the first open and all the closed
                if (question.isAnswered())
                {
                    button.setBackgroundResource(R.drawable.level_button_completed);
                    button.setClickable(true);
                }
                else if(!isOpenSelected)
                {
                    button.setBackgroundResource(R.drawable.level_button_open);
                    button.setClickable(true);
                    isOpenSelected = true;
                }
                else
                {
                    button.setBackgroundResource(R.drawable.level_button_closed);
                    button.setClickable(false);
                }
            }
            else    // Hide button is level doesn't exist
            {
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        // requestCode is the question index sent by onClick or the RELOAD path. Results other than
        // RESULT_OK leave the buttons as they are.
        Log.d(tag, "onActivityResult");

        // Check if the question was finished
        if (resultCode == RESULT_OK)
        {
            // check if group finished
            if(group.isFinished())
            {
                if(soundsEnabled)
                {
                    loadSounds();
                    if(finishSound != null)
                    {
                        finishSound.play();
                    }
                }
                // Load new group
                int newGroupIndex = group.getIndex() + 1;
                // The next group's index is getIndex() + 1. When no group has that index, the
                // buttons keep their current state.
                Quiz newGroup = GroupDatabase.getInstance(getApplicationContext()).getGroup(newGroupIndex);
                if(newGroup != null)
                {
                    group = newGroup;
                    // The grid is refilled from the new group's questions and title, and buttons
                    // beyond its question count are hidden.
                    updateLevelButtons();
                }
            }
            else
            {
                // A result for a level not marked answered leaves the grid unchanged.
                Question question = group.getQuestion(requestCode);
                if(question.isAnswered())   // Change button's image, but if it was marked all, don't change.
                {
                    // Get button from activity
                    int buttonId = requestCode + 101;
                    Button button = findViewById(buttonId);

                    // Update button
                    button.setBackgroundResource(R.drawable.level_button_completed);

                    // Check if the next level exist
                    question = group.getQuestion(requestCode + 1);
                    if(question != null)
                    {
                        if(!question.isAnswered())
                        {
                            // The next button's id is one higher, matching index requestCode + 1.
                            // It is opened only if that question exists and is unanswered, so an
                            // already completed next level keeps its image.
                            button = findViewById(buttonId + 1);
                            button.setBackgroundResource(R.drawable.level_button_open);
                            button.setClickable(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onOk(MessageDialog messageDialog)
    {
        MessageDialog.MessageType type = messageDialog.getType();
        messageDialog.dismiss();

        if(type == MessageDialog.MessageType.ERROR)
        {
            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
            // CLEAR_TOP finishes the activities above IntroActivity, including this one, and the
            // EXIT extra makes IntroActivity finish as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }
    }

    private void loadSounds()
    {
        // Already loaded when a result arrived before onResume
        if(clickSound == null)
        {
            clickSound = SoundManager.getInstance().loadSound(R.raw.click_level_and_group);
            // Both clips are loaded and released together, so checking clickSound alone covers
            // both.
            finishSound = SoundManager.getInstance().loadSound(R.raw.finish_group);
        }
    }

    private void releaseSounds()
    {
        if(clickSound != null)
        {
            clickSound.unload();
            clickSound = null;
        }
        if(finishSound != null)
        {
            finishSound.unload();
            finishSound = null;
        }
    }

}
