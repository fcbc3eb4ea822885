/*
 * These tests cover the new-version dialog, started through start() with a download URL, a version
 * and the forceUpdate flag as extras. When the update is forced, the left button reads 退出, and
 * clicking it finishes with RESULT_OK. When it is optional, the right button starts an ACTION_VIEW
 * intent for the URL and finishes the dialog.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dk.qingdaobus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertNewVersionFoundActivityTest {
    private static final String URL = "http://127.0.0.1:18080/download.html";

    @Test
    public void forcedUpdateLeavesWithOkAndDownloadOpensTheUrl() {
        AlertNewVersionFoundActivity forced = start(true);
        assertEquals("退出", ((TextView) forced.findViewById(R.id.tv_left)).getText().toString());
        forced.findViewById(R.id.tv_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(forced).getResultCode());
        assertTrue(forced.isFinishing());

        AlertNewVersionFoundActivity optional = start(false);
        optional.findViewById(R.id.tv_right).performClick();
        Intent download = shadowOf(optional).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(URL, download.getDataString());
        assertTrue(optional.isFinishing());
    }

    private static AlertNewVersionFoundActivity start(boolean force) {
        // All three extras are set on each start; only forceUpdate differs between the two cases.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertNewVersionFoundActivity.class)
                .putExtra("UrlStr", URL).putExtra("EditionNum", "9.0.0").putExtra("forceUpdate", force);
        return Robolectric.buildActivity(AlertNewVersionFoundActivity.class, intent).setup().get();
    }
}
