package com.callalia.tarakeeb1.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalia.tarakeeb1.R;

/**
 * This is the button markup used to display the level groups' names and other
 * information.
 */
public class GroupButton extends LinearLayout {
    /**
     * The progress bar containing the progress fill bar.
     */
    private LinearLayout progressBar;
    /**
     * The image view of the progress fill bar.
     */
    private ImageView progressFill;
    /**
     * The text view of the group's name.
     */
    private TextView groupNameView;
    /**
     * The text view of the level's progress count.
     */
    private TextView countView;
    /**
     * The group's lock icon.
     */
    private ImageView lockIcon;
    /**
     * The height of the current view.
     */
    private int height;

    /**
     * Boolean indicating the lock state of the group.
     */
    private boolean open;

    /**
     * This is the constructor of the group button instant.
     *
     * @param context The container view's owner context.
     * @param width   The width of the group button view.
     * @param height  The height of the group button view.
     * @param id      The button id.
     */
    public GroupButton(Context context, int width, int height, int id) {
        super(context);
        this.height = height;
        setOrientation(LinearLayout.VERTICAL);
        // A weight sum of 3 splits the height 2:1 between the first line (weight 2) and the
        // progress bar (weight 1).
        setWeightSum(3);
        setBackgroundResource(R.drawable.group_button);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setSoundEffectsEnabled(false);
        setPadding((int) getResources().getDimension(R.dimen.group_button_padding_left),
            (int) getResources().getDimension(R.dimen.group_button_padding_top),
            (int) getResources().getDimension(R.dimen.group_button_padding_right),
            (int) getResources().getDimension(R.dimen.group_button_padding_bottom));
        // This flag is set before buildLayout(), so the initial lock icon is always the closed
        // one.
        open = false;
        setId(id);

        buildLayout(context);
    }

    /**
     * A function that builds the appearance and layout of the view.
     *
     * @param context The view's owner context.
     */
    private void buildLayout(Context context) {
        // The padding is read again to work out the inner height available to the two rows.
        int paddingTop = (int) getResources().getDimension(R.dimen.group_button_padding_top);
        int paddingBottom = (int) getResources().getDimension(R.dimen.group_button_padding_bottom);
        int lineMargin = (int) getResources().getDimension(R.dimen.group_button_line_margin);

        // the real height is 2/3 of the given height because the remaining is
        // split to margin and progress bar
        final int progressBarLineSize = (this.height - paddingTop - paddingBottom - lineMargin) /
            3 * 2;
        // Lock width equals to progress line size + 25%
        final int lockSize = (progressBarLineSize / 4) + progressBarLineSize;

        // First line
        final LinearLayout firstLine = new LinearLayout(context);
        // Worked example: height 120, padding 10 and 10, and line margin 10 give (120-30)/3*2 =
        // 60. The lock width is then 60/4+60 = 75, and the progress bar height is 30. Integer
        // division floors before the multiply, so 91/3*2 = 60.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            progressBarLineSize);
        layoutParams.setMargins(0, 0, 0, lineMargin);
        // Because the heights are fixed and weights are set, LinearLayout spreads leftover space
        // 2:1, so final heights can differ from the computed sizes.
        layoutParams.weight = 2;
        firstLine.setLayoutParams(layoutParams);
        firstLine.setGravity(Gravity.CENTER);
        firstLine.setOrientation(LinearLayout.HORIZONTAL);
        addView(firstLine);

        // Lock icon
        lockIcon = new ImageView(context);
        layoutParams = new LayoutParams(lockSize, progressBarLineSize);
        layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen
            .lock_margin_right), 0);
        layoutParams.gravity = Gravity.START;
        lockIcon.setLayoutParams(layoutParams);
        // This needs lockIcon assigned first, because it sets the icon's background.
        updateLockIcon();
        firstLine.addView(lockIcon);

        // Progress Count
        countView = new TextView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            progressBarLineSize);
        layoutParams.gravity = Gravity.CENTER;
        countView.setLayoutParams(layoutParams);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(Color.rgb(12, 76, 143));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
            .getDimension(R.dimen.group_button_text_size));
        // The style argument asks for bold, and it is synthesized if the font file has no bold
        // face.
        countView.setTypeface(Typeface.createFromAsset(context.getAssets(),
            "fonts/GE_SS_Two_Medium.otf"), Typeface.BOLD);

        firstLine.addView(countView);

        // Group name
        groupNameView = new TextView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            progressBarLineSize);
        // Weight 1 lets the name take the width left over by the lock and count. The single line
        // keeps the row height fixed.
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.START;
        groupNameView.setLayoutParams(layoutParams);
        groupNameView.setGravity(Gravity.START);
        groupNameView.setTextColor(0xffffffff);
        groupNameView.setLines(1);
        groupNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
            .getDimension(R.dimen.group_button_text_size));
        groupNameView.setTypeface(Typeface.createFromAsset(context.getAssets(),
            "fonts/GE_SS_Two_Medium.otf"));
        groupNameView.setShadowLayer(4, 2, 1,
            Color.rgb(140, 102, 4));
        firstLine.addView(groupNameView);

        // Progress bar
        progressBar = new LinearLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            progressBarLineSize / 2);
        layoutParams.weight = 1;
        progressBar.setLayoutParams(layoutParams);
        // The filler has weight 1 and the fill starts at width 0. The filler takes whatever the
        // fill does not, so the fill grows from the end side.
        progressBar.setGravity(Gravity.END);
        progressBar.setBackgroundResource(R.drawable.rounded_progress_bar);
        addView(progressBar);
        // Filler
        View fillerView = new View(context);
        layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        fillerView.setLayoutParams(layoutParams);
        progressBar.addView(fillerView);

        // Progress fill bar
        progressFill = new ImageView(context);
        layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        progressFill.setLayoutParams(layoutParams);
        progressFill.setBackgroundResource(R.drawable.group_button_progress);
        progressBar.addView(progressFill);
    }

    /**
     * A function that loads the correct lock icon according to the group lock
     * state.
     */
    private void updateLockIcon() {
        if (open)
            lockIcon.setBackgroundResource(R.drawable.lock_open);
        else lockIcon.setBackgroundResource(R.drawable.lock_closed);
    }

    /**
     * Set margins in dp units.
     *
     * @param left   Left margin in dp.
     * @param top    Top margin in dp.
     * @param right  Right margin in dp.
     * @param bottom Bottom margin in dp.
     */
    public void setMarginsDp(int left, int top, int right, int bottom) {
        // The cast relies on the LinearLayout.LayoutParams set in the constructor. Example:
        // density 2 turns 8 dp into 16 px, and fractions are truncated.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.setMargins((int) (left * metrics.density),
            (int) (top * metrics.density), (int) (right * metrics.density),
            (int) (bottom * metrics.density));
        setLayoutParams(layoutParams);
    }

    /**
     * Set the button's group name.
     *
     * @param groupName Group name.
     */
    public void setGroupName(String groupName) {
        groupNameView.setText(groupName);
    }

    /**
     * Set the button's progress using a group of questions progress which is
     * the current progress and the total questions count.
     *
     * @param progress The current progress.
     * @param total    The total questions count.
     */
    public void setProgress(final int progress, final int total) {
        countView.setText(String.format("%d/%d", progress, total));

        // The bar's measured width is 0 until layout, so the fill width is applied on the next
        // global layout. Each call adds its own listener.
        getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi") @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    float progressValue = progress;
                    float totalValue = total;
                    // Before API 16 only the older, later deprecated method name exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The division is done in float. Progress 3 of 4 on a 200 px bar gives 150 px
                    // instead of 0 from integer division. Progress 0 of 0 gives NaN, which casts
                    // to 0.
                    final int progressFrameWidth = (int) ((((progressValue) / (totalValue))) * progressBar
                        .getMeasuredWidth());

                    LayoutParams layoutParams = (LayoutParams) progressFill.getLayoutParams();
                    layoutParams.width = progressFrameWidth;
                    progressFill.setLayoutParams(layoutParams);
                }
            }
        );


    }


    /**
     * Set if the group button is open or closed according to the boolean.
     *
     * @param open The open boolean.
     */
    public void setOpen(boolean open) {
        this.open = open;
        updateLockIcon();
    }


    /*
     * Set the click listener of the button.
     */
    public void setListener(OnClickListener onClickListener) {
        this.setOnClickListener(onClickListener);


    }

}
