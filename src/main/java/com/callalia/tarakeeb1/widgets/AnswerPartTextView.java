/*
 * TextView that carries a used flag, false after every constructor, which callers read and change
 * through getUsed and setUsed; drawing is left to TextView unchanged.
 */
package com.callalia.tarakeeb1.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnswerPartTextView extends TextView {

    /**
     * Changes only through setUsed; nothing in this class clears it again after construction.
     */
    private boolean used;

    public AnswerPartTextView(Context context) {
        super(context);
        used = false;
    }

    public AnswerPartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        used = false;
    }

    public AnswerPartTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        used = false;
    }

    /**
     * Only delegates to TextView, so the used flag never changes how the text is drawn.
     */
    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
    }

    public boolean getUsed() {
        return used;
    }

    public void setUsed(boolean used) {

        this.used = used;
    }
}
