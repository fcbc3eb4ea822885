/*
 * Exercises RequestUtil end to end against the stub server started in setUp. The server's City
 * object holds the data it serves and lets a test change it, such as the update edition. await()
 * turns each callback-style request into a plain return value by pumping the main looper through
 * waitFor. Tests check both what the listener receives and what RequestUtil leaves in the xUtils
 * database: news rows with their read flags, the cached route list and the type entries. A failed
 * request shows up as a null result, which several tests use to show that bad input or a bad sign
 * is refused.
 */
package com.dk.qingdaobus.util;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.activity.AlertNewVersionFoundActivity;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.bean.BusRealTimeInfo;
import com.dk.qingdaobus.bean.FeedBInfo;
import com.dk.qingdaobus.bean.InquiryGood;
import com.dk.qingdaobus.bean.RealTimeInfo;
import com.dk.qingdaobus.bean.ResultInfo;
import com.dk.qingdaobus.bean.SegmentBean;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.dbmodel.RouteBean;
import com.dk.qingdaobus.bean.dbmodel.Typeentry;
import com.dk.qingdaobus.global.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.DbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.City;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the screens rest on, through RequestUtil against the in-process stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    /**
     * The stub city returned by ensureStarted; tests read its routes, stations and news to work
     * out expected answers, and change its Update map.
     */
    private City city;
    private DbManager db;

    @Before
    public void setUp() {
        city = StubServer.ensureStarted();
        db = DbUtil.getInstance().getDbManager();
    }

    /** Runs the main looper until the request's listener is called, and gives what it got. */
    private static <T> T await(Consumer<RequestUtil.RequestListener<T>> request) {
        // The result is boxed in a list so that a null result can be told apart from no answer
        // yet; holding the result itself, a null answer would leave the reference null and the
        // wait would never end.
        AtomicReference<List<T>> answer = new AtomicReference<>();
        request.accept(result -> {
            List<T> box = new ArrayList<>();
            box.add(result);
            answer.set(box);
        });
        waitFor(() -> answer.get() != null);
        return answer.get().get(0);
    }

    @Test
    public void newsRefreshKeepsReadFlagsAndGivesDatabaseSids() throws Exception {
        RequestUtil requests = RequestUtil.getInstance();
        // The comma-separated string lists the news types fetched in one request.
        List<BusCompInfoSummary> first = await(l -> requests.getBusNewsByType("0,1,3,8,10,11,14", l));
        assertFalse(first.isEmpty());
        BusCompInfoSummary read = first.get(0);
        // The read flag is set only in the database; the next fetch must carry it over from the
        // stored row.
        read.setRead(true);
        db.update(read);

        List<BusCompInfoSummary> again = await(l -> requests.getBusNewsByType("0,1,3,8,10,11,14", l));
        List<BusCompInfoSummary> rows = db.selector(BusCompInfoSummary.class).findAll();
        // The table holds exactly the refreshed list, so the refresh replaced the earlier rows
        // instead of adding to them.
        assertEquals(again.size(), rows.size());
        for (BusCompInfoSummary item : again) {
            // The message argument is the item's ID; an item must be read exactly when it is the
            // one marked above.
            assertEquals(item.getID(), item.getID().equals(read.getID()), item.isRead());
            BusCompInfoSummary row = db.selector(BusCompInfoSummary.class).where("ID", "=", item.getID()).findFirst();
            // Each returned item carries the Sid of its database row, so callers get the id the
            // database assigned.
            assertEquals(row.getSid(), item.getSid());
        }

        // A refresh of one type replaces only that type's rows and keeps their flags too.
        String type = city.News.stream().filter(n -> n.get("ID").equals(read.getID())).findFirst().get().get("UseFor");
        List<BusCompInfoSummary> news = await(l -> requests.getBusNewsByType(type, l));
        assertTrue(news.stream().anyMatch(n -> n.getID().equals(read.getID()) && n.isRead()));
        // The row count is unchanged, so only that type's rows were replaced and the rows of the
        // other types were kept.
        assertEquals(rows.size(), db.selector(BusCompInfoSummary.class).findAll().size());
    }

    @Test
    public void routeListIsCachedAndKeptWhenABadSignIsRefused() throws Exception {
        // A blank RouteBean is saved first; the check below expects every cached row to have a
        // route id the city knows, so the fetch must remove it.
        RouteBean stale = new RouteBean();
        db.save(stale);
        List<RouteBean> routes = await(l -> RequestUtil.getInstance().getAllRouteData(l));
        List<RouteBean> rows = db.findAll(RouteBean.class);
        assertEquals(routes.size(), rows.size());
        assertTrue(rows.stream().allMatch(r -> r.getRouteID() != null && city.route(r.getRouteID()) != null));

        // A wrong app key makes the request's sign fail on the server, and the listener then gets
        // null.
        MyApplication.getInstance().setAppKey("not-the-key");
        try {
            assertNull(RequestUtilTest.<List<RouteBean>>await(l -> RequestUtil.getInstance().getAllRouteData(l)));
        } finally {
            MyApplication.getInstance().setAppKey(city.AppKey);
        }
        // The cached rows survive the refused request unchanged.
        assertEquals(rows.size(), db.findAll(RouteBean.class).size());
    }

    @Test
    public void nearbyStationsComeNearestFirstWithinTheRange() {
        List<StationInfo> stations = await(l -> RequestUtil.getInstance().getBusNearbyInfo(l));
        // The expected distances are measured from whatever position LocationUtil currently holds.
        double lat = LocationUtil.getInstance().getLatitude(), lng = LocationUtil.getInstance().getLongitude();
        long inRange = city.Stations.stream()
                .filter(s -> City.distance(lat, lng, s.Latitude, s.Longitude) <= MyConstants.NEARBY_STATION_DISTANCE).count();
        // Guards the stub data itself: at least two stations must be in range and at least one
        // outside, or the filtering would go untested.
        assertTrue(inRange >= 2 && inRange < city.Stations.size());
        assertEquals(inRange, stations.size());
        double last = 0;
        for (StationInfo s : stations) {
            // The distance comes back as a string of metres.
            double d = Double.parseDouble(s.getDistance());
            // Each listed distance matches City.distance to within one metre, and the list runs in
            // ascending order without passing NEARBY_STATION_DISTANCE.
            assertEquals(City.distance(lat, lng, s.getStationPostion().getLatitude(), s.getStationPostion().getLongitude()), d, 1);
            assertTrue(d >= last && d <= MyConstants.NEARBY_STATION_DISTANCE);
            last = d;
        }
    }

    @Test
    public void arrivalsFollowTheBusesPositions() {
        // Route 2 runs day and night, so buses are on their way to its last station at any hour.
        SegmentBean segment = await(l -> RequestUtil.getInstance().getRouteStationData("2", r -> l.result(r.get(0).getSegmentList().get(0))));
        List<StationInfo> stations = segment.getStationList();
        // The target is the segment's last station, which the route comment above says always has
        // buses heading to it.
        StationInfo target = stations.get(stations.size() - 1);
        List<BusRealTimeInfo> positions = await(l -> RequestUtil.getInstance().getRunningBus("2", segment.getSegmentID(), r -> l.result(r.getBusPosList())));
        List<StationRealTimeInfo> arrivals = await(l -> RequestUtil.getInstance().getFavoriteRealTime("2", target.getStationID(), l));

        assertEquals(target.getStationID(), arrivals.get(0).getStationID());
        List<RealTimeInfo> buses = arrivals.get(0).getRealtimeInfoList();
        assertFalse(buses.isEmpty());
        double last = 0;
        for (RealTimeInfo bus : buses) {
            double metres = Double.parseDouble(bus.getDistance());
            assertTrue("nearest first", metres >= last);
            last = metres;
            BusRealTimeInfo position = positions.stream().filter(p -> p.getBusName().equals(bus.getBusName())).findFirst().get();
            // The way left: from the bus to the next station, then station by station to the target.
            int at = indexOf(stations, bus.getStationID());
            // A bus already at the last station would have nothing left to travel, so each bus
            // must be before it.
            assertTrue(at < stations.size() - 1);
            // For example, with six stations (indices 0 to 5) and a bus after station 3, the way
            // is bus→4 plus 4→5, and getSpaceNum must be 6 - 1 - 3 = 2.
            double way = distance(position.getBusPostion().getLatitude(), position.getBusPostion().getLongitude(), stations.get(at + 1));
            for (int k = at + 1; k < stations.size() - 1; k++) {
                way += distance(stations.get(k).getStationPostion().getLatitude(), stations.get(k).getStationPostion().getLongitude(), stations.get(k + 1));
            }
            // The summed straight-line way may differ from the reported distance by up to 150
            // metres.
            assertEquals(way, metres, 150);
            assertEquals(stations.size() - 1 - at, bus.getSpaceNum());
        }
    }

    private static int indexOf(List<StationInfo> stations, String id) {
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).getStationID().equals(id)) {
                return i;
            }
        }
        // A bus at a station that is not on the segment fails the test and names the station id.
        throw new AssertionError("no station " + id);
    }

    private static double distance(double lat, double lng, StationInfo s) {
        return City.distance(lat, lng, s.getStationPostion().getLatitude(), s.getStationPostion().getLongitude());
    }

    @Test
    public void feedbackSentIsListedBack() throws Exception {
        // getTypeEntry fills the Typeentry table; its String result is not used here.
        RequestUtilTest.<String>await(l -> RequestUtil.getInstance().getTypeEntry(l));
        List<Typeentry> types = db.selector(Typeentry.class).where("TypeName", "=", "IDEATYPE").findAll();
        assertFalse(types.isEmpty());

        // nanoTime makes the content unique, so it cannot match feedback sent earlier to the same
        // server.
        String content = "车内空调太冷 " + System.nanoTime();
        assertEquals("true", RequestUtilTest.<String>await(l -> RequestUtil.getInstance().sendFeedback(content, types.get(0).getItemValue(), "", "", l)));
        List<FeedBInfo> listed = await(l -> RequestUtil.getInstance().getFeedback(l));
        assertTrue(listed.stream().anyMatch(f -> f.getContent().equals(content)));

        // Content that is only a space is refused, and the listener gets null.
        assertNull(RequestUtilTest.<String>await(l -> RequestUtil.getInstance().sendFeedback(" ", types.get(0).getItemValue(), "", "", l)));
    }

    @Test
    public void lostItemPostedIsListed() {
        String title = "寻找蓝色雨伞 " + System.nanoTime();
        ResultInfo posted = await(l -> RequestUtil.getInstance().postLostGoods(title, "在2路车上遗失", "张先生", "00000000009", l));
        assertTrue(posted.isIsSuccess());
        List<InquiryGood> listed = await(l -> RequestUtil.getInstance().getInqueryGoods(l));
        // The new post must come first, so the list is expected newest first.
        assertEquals(title, listed.get(0).getTitle());
    }

    @Test
    public void ratingIsAcceptedOnlyForARouteAndAScoreOfOneToFive() {
        ResultInfo accepted = await(l -> RequestUtil.getInstance().submitScore("2", 4, l));
        assertTrue(accepted.isIsSuccess());
        // A score of 6 lies outside 1 to 5, and an unknown route id is refused too; both give
        // null.
        assertNull(RequestUtilTest.<ResultInfo>await(l -> RequestUtil.getInstance().submitScore("2", 6, l)));
        assertNull(RequestUtilTest.<ResultInfo>await(l -> RequestUtil.getInstance().submitScore("no-such-route", 4, l)));
    }

    @Test
    public void updateCheckTellsANewerVersionFromTheLatest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String latest = city.Update.get("EditionNum");
        // Setting the stub's edition to the app's own version makes the check report 已是最新版本
        // through the listener.
        city.Update.put("EditionNum", MyApplication.getVersionName());
        try {
            assertEquals("已是最新版本", RequestUtilTest.<String>await(l -> RequestUtil.getInstance().checkForUpdate(activity, l)));

            city.Update.put("EditionNum", "99.0");
            List<String> told = new ArrayList<>();
            // told::add records any message; with a newer version nothing is told, and an activity
            // is started instead.
            RequestUtil.getInstance().checkForUpdate(activity, told::add);
            AtomicReference<Intent> started = new AtomicReference<>();
            // updateAndGet keeps the first intent found, because getNextStartedActivity takes it
            // off the queue and a later poll would see null.
            waitFor(() -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(AlertNewVersionFoundActivity.class.getName(), started.get().getComponent().getClassName());
            assertEquals("99.0", started.get().getStringExtra("EditionNum"));
            assertTrue(told.isEmpty());
        } finally {
            // Restores the stub's edition so later tests see the original update data.
            city.Update.put("EditionNum", latest);
        }
    }
}
