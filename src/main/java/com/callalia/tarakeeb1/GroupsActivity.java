/*
 * Lists the quiz groups from GroupDatabase as GroupButtons and opens LevelsActivity for the tapped
 * group. Each button's view id is 100 plus the group index, and that index is also the request
 * code, so onClick and onActivityResult map ids and results back to groups. Groups unlock in
 * order: finished groups and the first unfinished one are open, the rest are locked, and a
 * finished group opens the next when its levels screen returns RESULT_OK. When started with
 * RELOAD, it reopens LevelsActivity for the passed group and level at once.
 */
package com.callalia.tarakeeb1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.callalia.tarakeeb1.data.SoundClip;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.util.SoundSettings;
import com.callalia.tarakeeb1.widgets.GroupButton;

public class GroupsActivity extends AppCompatActivity implements View.OnClickListener {

    private SoundClip clickSound;

    /**
     * Read once in onCreate, so onResume and onPause use the same value and every loaded sound is
     * also released.
     */
    private boolean soundEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.groups_activity);
        setupGroupButtons();

        soundEnabled = SoundSettings.getSoundEnabled();

        Intent intent = getIntent();
        boolean reloadAfterLevel = intent.getBooleanExtra("RELOAD", false);

        if (reloadAfterLevel) {
            int groupId = intent.getIntExtra("Group ID Message", -1);
            int levelId = intent.getIntExtra("Level ID Message", -1);
            // A missing group extra gives -1, and then nothing is launched; the level id is
            // forwarded even when it is -1.
            if (groupId != -1) {
                Intent levelsIntent = new Intent(this, LevelsActivity.class);
                levelsIntent.putExtra("RELOAD", true);
                levelsIntent.putExtra("Group ID Message", groupId);
                levelsIntent.putExtra("Level ID Message", levelId);
                // The group index is the request code so onActivityResult knows which button to
                // update.
                startActivityForResult(levelsIntent, groupId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (soundEnabled) {
            loadClickSound();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (soundEnabled) {
            releaseClickSound();
        }
    }

    private void setupGroupButtons() {
        LinearLayout layout = findViewById(R.id.groups_main_layout);

        int buttonWidth = (int) getResources().getDimension(
                R.dimen.group_button_width);
        int buttonHeight = (int) getResources().getDimension(
                R.dimen.group_button_height);

        int marginLeft = (int) getResources().getDimension(
                R.dimen.group_button_margin_left);
        int marginRight = (int) getResources().getDimension(
                R.dimen.group_button_margin_right);
        int marginTop = (int) getResources().getDimension(
                R.dimen.group_button_margin_top);
        int marginBottom = (int) getResources().getDimension(
                R.dimen.group_button_margin_bottom);

        // Example: if groups 0 and 1 are finished and 2 and 3 are not, buttons 0 to 2 are open, 3
        // is locked, and focus goes to 2. A finished group after a locked one is still open.
        boolean isFirstGroup = true;
        for (int groupId = 0; groupId < GroupDatabase.getInstance(
                getApplicationContext()).getGroupCount(); groupId++) {
            Quiz group = GroupDatabase.getInstance(
                    getApplicationContext()).getGroup(groupId);
            // A null group gets no button, which leaves a gap in the view ids.
            if (group != null) {
                // Group button ids are the group index offset by 100
                GroupButton button = new GroupButton(this, buttonWidth,
                        buttonHeight, 100 + groupId);
                button.setListener(this);
                button.setMarginsDp(marginLeft, marginTop, marginRight,
                        marginBottom);
                button.setGroupName(group.getTitle());
                button.setProgress(group.getCorrectCount(),
                        group.getQuestionCount());

                layout.addView(button);

                if (group.isFinished()) {
                    button.setClickable(true);
                    button.setOpen(true);
                } else {
                    if (isFirstGroup) {
                        button.setClickable(true);
                        button.setOpen(true);
                        isFirstGroup = false;
                        // Called after addView because focusGroup works through the button's
                        // parent.
                        focusGroup(button);
                    } else {
                        button.setClickable(false);
                        button.setOpen(false);
                    }
                }
            }
        }
    }

    private void focusGroup(GroupButton button) {
        ViewParent layout = button.getParent();
        layout.requestChildFocus(button, button);
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();

        for (int groupId = 0; groupId < GroupDatabase.getInstance(
                getApplicationContext()).getGroupCount(); groupId++) {
            if (buttonId == 100 + groupId) {
                // clickSound is null when sound is disabled or the activity is paused, so the
                // click is silent then.
                if (clickSound != null) {
                    clickSound.play();
                }
                Intent intent = new Intent(this, LevelsActivity.class);
                intent.putExtra("Group ID Message", groupId);
                startActivityForResult(intent, groupId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code leaves the buttons unchanged. The button for the group is found by
        // the same 100 offset used when it was created.
        if (resultCode == RESULT_OK) {
            Quiz group = GroupDatabase.getInstance(
                    getApplicationContext()).getGroup(requestCode);
            GroupButton button = findViewById(requestCode
                    + 100);
            button.setProgress(group.getCorrectCount(), group.getQuestionCount());

            if (group.isFinished()) {
                // The next group's button has id 101 plus the request code; it is null after the
                // last group or when the next group had no button.
                button = findViewById(requestCode
                        + 100 + 1);
                if (button != null) {
                    button.setClickable(true);
                    button.setOpen(true);
                    focusGroup(button);
                }
            }
        }
    }

    private void loadClickSound() {
        // Loaded on every resume and released on every pause, so the clip is held only while the
        // screen is in front.
        clickSound = SoundManager.getInstance().loadSound(
                R.raw.click_level_and_group);
    }

    private void releaseClickSound() {
        if (clickSound != null) {
            clickSound.unload();
            clickSound = null;
        }
    }

}
