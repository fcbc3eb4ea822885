package com.dk.qingdaobus.util;

import android.view.View;

/**
 * Guards against double taps: the view stays disabled for a moment after a click.
 */
public class ClickableDelayUtil {

    private static final long DELAY = 1000;
    private static final ClickableDelayUtil INSTANCE = new ClickableDelayUtil();

    public static ClickableDelayUtil getInstance() {
        return INSTANCE;
    }

    public void setView(final View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), DELAY);
    }
}
