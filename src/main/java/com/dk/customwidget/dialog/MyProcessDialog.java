/*
 * Builds a small untitled dialog in code: a horizontal row holding a spinner followed by a loading
 * text, with equal padding around the row and between the spinner and the text.
 */
package com.dk.customwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog: a spinner and a loading text, shown while a page loads.
 */
public class MyProcessDialog extends Dialog {

    public MyProcessDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView, so this call stays ahead of
        // the layout code.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels for this screen, for example density 2.0 gives 32 px. The same
        // value pads the row on all sides and separates the text from the spinner.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
