package com.dk.qingdaobus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.dbmodel.FavoritePlace;
import com.dk.qingdaobus.util.MessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RouteGuideTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    /** Lets the stand-ins' and the app's background requests answer on the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void guidePicksSwapsUsesHomeAndKeepsHistoryNewestFirst() {
        RouteGuideActivity activity = Robolectric.setupActivity(RouteGuideActivity.class);
        TextView tv_from = activity.findViewById(R.id.tv_from);
        TextView tv_to = activity.findViewById(R.id.tv_to);
        LinearLayout history = activity.findViewById(R.id.ly_historylist);
        assertEquals("当前位置", tv_from.getText().toString());

        // A destination chosen in the picker comes back as message 9 and searches at once.
        pick(9, "老街", 36.065256, 120.372587);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteGuideListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("当前位置", list.getStringExtra("strfrom"));
        assertEquals("老街", list.getStringExtra("strto"));

        activity.findViewById(R.id.iv_switch).performClick();
        assertEquals("老街", tv_from.getText().toString());
        assertEquals("当前位置", tv_to.getText().toString());
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("老街", shadowOf(activity).getNextStartedActivity().getStringExtra("strfrom"));
        assertEquals("老街 — 当前位置", ((TextView) history.getChildAt(0).findViewById(R.id.tv_itemname)).getText().toString());
        assertEquals(2, history.getChildCount());

        FavoritePlace.triggerFavorite("海边小区", 36.0652, 120.4126, "home");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("海边小区", ((TextView) activity.findViewById(R.id.tv_homeadd)).getText().toString());
        activity.findViewById(R.id.ly_gohome).performClick();
        assertEquals("我的家", shadowOf(activity).getNextStartedActivity().getStringExtra("strto"));

        activity.findViewById(R.id.tv_cleanhistory).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cleanhistory).getVisibility());
    }

    private static void pick(int flag, String name, double lat, double lng) {
        Tip tip = new Tip();
        tip.setName(name);
        tip.setPostion(new LatLonPoint(lat, lng));
        MyConstants.sTipSelected = tip;
        MessageManager.getInstance().sendMessege(flag);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MyConstants.sTipSelected);
    }
}
