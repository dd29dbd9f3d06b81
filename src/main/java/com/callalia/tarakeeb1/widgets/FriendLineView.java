package com.callalia.tarakeeb1.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalia.tarakeeb1.R;
import com.callalia.tarakeeb1.User.UserRecord;

/**
 * Display a single line, displaying the specified information about a friend
 * which is picture, name and score.
 */
public class FriendLineView extends LinearLayout {
    /*
     * The line dimensions
     */
    int lineWidth = (int) getResources().getDimension(
            R.dimen.friend_line_width);
    /**
     * These initializers run after the LinearLayout constructor returns and before the constructor
     * body, so getResources() is usable here and buildLayout() sees every value. Each dimension is
     * truncated to whole pixels.
     */
    int lineHeight = (int) getResources().getDimension(
            R.dimen.friend_line_height);
    int lineMargin = (int) getResources().getDimension(
            R.dimen.friend_line_margin);
    int lineTextMarginLeft = (int) getResources().getDimension(
            R.dimen.friend_line_text_margin_left);
    int lineTextMarginRight = (int) getResources().getDimension(
            R.dimen.friend_line_text_margin_right);
    int lineTextMarginTop = (int) getResources().getDimension(
            R.dimen.friend_line_text_margin_top);
    int lineTextMarginBottom = (int) getResources().getDimension(
            R.dimen.friend_line_text_margin_bottom);
    int imageWidth = (int) getResources().getDimension(
            R.dimen.friend_image_width);
    int imageHeight = (int) getResources().getDimension(
            R.dimen.friend_image_height);
    int imageMarginLeft = (int) getResources().getDimension(
            R.dimen.friend_image_margin_left);
    int imageMarginTop = (int) getResources().getDimension(
            R.dimen.friend_image_margin_top);
    int imageFrameWidth = (int) getResources().getDimension(
            R.dimen.friend_image_frame_width);
    int imageFrameHeight = (int) getResources().getDimension(
            R.dimen.friend_image_frame_height);
    /**
     * The Line layout attributes.
     */
    private LayoutParams layoutParams;
    /**
     * The View of the display of the name.
     */
    private TextView nameView;
    /**
     * The View of the display of the score.
     */
    private TextView scoreView;
    /**
     * The View of the picture.
     */
    private ImageView imageView;
    /**
     * The View of the picture frame.
     */
    private ImageView frameView;


    /**
     * Create an empty friend line view.
     *
     * @param context The view's context.
     */
    public FriendLineView(Context context) {
        super(context);

        // The name, score and picture views must exist before buildLayout() styles and attaches
        // them. The frame view is created inside buildLayout() itself.
        nameView = new TextView(context);
        scoreView = new TextView(context);
        imageView = new ImageView(context);

        buildLayout(context);
    }

    /**
     * Instantiate the view using an instant of UserRecord containing the
     * needed user's information.
     *
     * @param context The context of the view's parent view.
     * @param user    The UserRecord of the specified user.
     */
    public FriendLineView(Context context, UserRecord user) {
        this(context);
        // The user must be non-null. Its description becomes the name line.
        nameView.setText(user.getDescription());
        // The order is displayed one-based, so an order of 0 reads as 1.
        scoreView.setText(String.format("المستوى: %d", user.getOrder()+1));
    }

    /**
     * Build the layout's view's parameters.
     *
     * @param context The view's owner context.
     */
    private void buildLayout(Context context) {
        // Main view
        layoutParams = new LayoutParams(lineWidth, lineHeight);
        layoutParams.setMargins(0, 0, 0, lineMargin);
        // The layoutParams field is later pointed at new objects for the children. The instance
        // set here therefore stays with this line view.
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.friend_item_background);

        // Image wrapper
        FrameLayout imageMainViewWrapper = new FrameLayout(context);
        imageMainViewWrapper.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(imageMainViewWrapper);

        // Image view
        android.widget.FrameLayout.LayoutParams imageLayoutParams = new android.widget
                .FrameLayout.LayoutParams(imageWidth,
                imageHeight);
        // These margins offset the picture so it sits inside the larger frame drawn over it.
        imageLayoutParams.setMargins(imageMarginLeft, imageMarginTop, 0, 0);
        imageView.setLayoutParams(imageLayoutParams);
        imageMainViewWrapper.addView(imageView);

        // Frame view
        frameView = new ImageView(context);
        android.widget.FrameLayout.LayoutParams frameLayoutParams = new android
                .widget
                .FrameLayout.LayoutParams(
                imageFrameWidth, imageFrameHeight);
        frameView.setLayoutParams(frameLayoutParams);
        frameView.setImageResource(R.drawable.facebook_profile_picture_frame);
        // The frame is added after the picture, so the FrameLayout draws it on top.
        imageMainViewWrapper.addView(frameView);

        // Name and info
        LinearLayout layoutInfo = new LinearLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(lineTextMarginLeft, lineTextMarginTop,
                lineTextMarginRight, lineTextMarginBottom);
        layoutParams.gravity = Gravity.CENTER;
        layoutInfo.setLayoutParams(layoutParams);
        layoutInfo.setOrientation(LinearLayout.VERTICAL);
        layoutInfo.setGravity(Gravity.CENTER);
        // With match_parent, the info column fills the width left beside the picture wrapper.
        addView(layoutInfo);

        // Name view
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) getResources()
                        .getDimension(
                                R.dimen.friend_name_height));
        nameView.setLayoutParams(layoutParams);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.friend_name_text_size));
        nameView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/GE_SS_Two_Medium.otf"));
        // Only the name gets an explicit color. The score keeps the default text color but reuses
        // the name's text size.
        nameView.setTextColor(0xff000000);
        nameView.setShadowLayer(4, 2, 1,
                Color.rgb(140, 102, 4));
        layoutInfo.addView(nameView);

        // Score view
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) getResources()
                        .getDimension(
                                R.dimen.friend_score_height));
        scoreView.setLayoutParams(layoutParams);
        scoreView.setGravity(Gravity.CENTER);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.friend_name_text_size));
        // Each createFromAsset call loads the font file again, and a missing asset makes it throw.
        scoreView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/GE_SS_Two_Medium.otf"));
        scoreView.setShadowLayer(4, 2, 1,
                Color.rgb(140, 102, 4));
        layoutInfo.addView(scoreView);
    }

    /**
     * Get an instant of the current used picture view.
     *
     * @return Return an instant of the picture view.
     */
    public ImageView getImageView() {
        return this.imageView;
    }

    /**
     * Set frame according to the specified rank.
     *
     * @param rank The rank of this user.
     */
    public void setRank(Rank rank) {
        // NON and any other value fall through to the plain frame. A null rank throws when
        // switched on.
        switch (rank) {
            case FIRST:
                frameView.setImageResource(R.drawable
                        .facebook_profile_picture_frame_first);
                break;

            case SECOND:
                frameView.setImageResource(R.drawable
                        .facebook_profile_picture_frame_second);
                break;

            case THIRD:
                frameView.setImageResource(R.drawable
                        .facebook_profile_picture_frame_third);
                break;

            case STAR:
                frameView.setImageResource(R.drawable
                        .facebook_profile_picture_frame_star);
                break;

            default:
                frameView.setImageResource(R.drawable
                        .facebook_profile_picture_frame);
                break;
        }
    }

    /**
     * Release the profile picture if needed only.
     */
    public void recycleProfileBitmap() {
        // A row whose picture has not arrived yet has nothing to recycle.
        if (imageView.getDrawable() == null) {
            return;
        }
        Bitmap userBitmap = ((BitmapDrawable) imageView.getDrawable())
                .getBitmap();
        Drawable facebookDrawable = ResourcesCompat.getDrawable
                (getResources(), R.drawable.facebook_default_male_profile_picture, null);
        Bitmap defaultImageBitmap = null;
        if (facebookDrawable != null) {
            defaultImageBitmap = ((BitmapDrawable) facebookDrawable)
                    .getBitmap();
        }

        // Drawables loaded from resources share their bitmap through the resource cache, so
        // reference equality identifies the default picture. Recycling it would break every view
        // that shows it. After a recycle, this view must not draw its picture again.
        if (userBitmap != defaultImageBitmap) {
            // Only recycle a bitmap that is not the default picture.
            userBitmap.recycle();
        }
    }

    /**
     * Describe the rank of the specified player. FIRST, SECOND, THIRD, STAR
     * and NON also.
     */
    public enum Rank {
        FIRST, SECOND, THIRD, STAR, NON
    }
}
