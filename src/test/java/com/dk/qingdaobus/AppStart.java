package com.dk.qingdaobus;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a plain program (start.sh runs it): the manifest's
 * launcher activity through the real Application, then each screen it goes on to. Each screen's
 * activity and texts are printed and its picture saved as target/start-N-NAME.png. With the
 * argument "agree" it taps the consent dialog's agree, and then the guide's button, as a user would.
 */
public class AppStart {
    public static void main(String[] args) {
        // The sandbox loads this class anew, so the argument goes over as a system property.
        System.setProperty("appstart.agree", String.valueOf(Arrays.asList(args).contains("agree")));
        Result result = new JUnitCore().run(Screens.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screens {
        private int mShots;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            boolean agree = Boolean.getBoolean("appstart.agree");
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Intents to other apps (such as the permission request) are left aside.
            while (intent != null && intent.getComponent() != null) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // The splash waits 2 s; network answers come in meanwhile.
                settle(3000);
                Dialog dialog = ShadowDialog.getLatestDialog();
                boolean dialogShown = dialog != null && dialog.isShowing();
                show(activity, dialogShown ? dialog : null);
                if (agree && dialogShown && dialog.findViewById(R.id.tv_ok) != null) {
                    dialog.findViewById(R.id.tv_ok).performClick();
                } else if (agree && activity.findViewById(R.id.tv_enter) != null) {
                    activity.findViewById(R.id.tv_enter).performClick();
                }
                settle(500);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }

        private void show(Activity activity, Dialog dialog) throws Exception {
            System.out.println("== " + activity.getClass().getSimpleName() + (dialog == null ? "" : " (with a dialog)"));
            StringBuilder texts = new StringBuilder();
            texts(activity.getWindow().getDecorView(), texts);
            if (dialog != null) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.print(texts);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            File file = new File("target", "start-" + (++mShots) + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file.getPath());
        }

        private static void texts(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append("   ").append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }

        /** Runs the main looper on the app's clock while the network answers come in. */
        private static void settle(long millis) throws InterruptedException {
            for (long t = 0; t < millis; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }
    }
}
