/*
 * Text field that shows a clear control in its end drawable slot whenever it holds text, and
 * empties itself when a touch is released over that slot. The constructor picks the drawable once,
 * and updateClearControl adds or removes it on every text change. onTouchEvent consumes the tap
 * only while the drawable is showing.
 */
package com.dk.customwidget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear control at its end, shown while it holds text; touching the control
 * empties it. The control is the layout's drawableRight, else the framework's clear icon.
 */
public class CleanableEditText extends EditText {
    /**
     * Kept separately because the end slot is set to null while the field is empty, so the
     * drawable could not be recovered from the view later.
     */
    private final Drawable clearDrawable;

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 of the compound drawables is the right slot, so a drawableRight from the layout
        // is reused as the clear control.
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable == null) {
            drawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // A drawable passed to setCompoundDrawables needs bounds. The size is 1.5 times the
            // text size after truncation, for example 31.5 px gives 31 * 3 / 2 = 46 px square.
            drawable.setBounds(0, 0, (int) getTextSize() * 3 / 2, (int) getTextSize() * 3 / 2);
        }
        clearDrawable = drawable;
        // Sets the starting state, so text already present from attributes shows the control right
        // away.
        updateClearControl();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearControl();
            }
        });
    }

    private void updateClearControl() {
        Drawable[] drawables = getCompoundDrawables();
        // Rewrites only the right slot and passes the left, top and bottom drawables through
        // unchanged.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts when it is released inside the right total padding, which includes the
        // drawable's width. It also requires the slot to be filled, so an empty field passes the
        // touch on to the normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            // Returning true consumes the release, so the cursor handling in super never runs for
            // a clear tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
