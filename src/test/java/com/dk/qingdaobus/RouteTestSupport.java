package com.dk.qingdaobus;

import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the route screens' tests share: the stub server, a city clock in service hours and a
 * wait for the server's answers.
 */
public class RouteTestSupport {

    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * Starts the stub server and sets the clock of the app and of the in-process server (both read
     * the default time zone) to 10 o'clock, when every route of the city runs.
     */
    public static void startCityAtTen() {
        StubServer.ensureStarted();
        int offset = Math.floorMod(10 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
    }

    public static void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    /** Runs the main looper for a while, so the answers already asked for come in. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idleBriefly();
        }
    }

    private static void idleBriefly() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the map shows: the markers its stand-in holds. */
    @SuppressWarnings("unchecked")
    public static List<Marker> markers(MapView map) {
        try {
            Field markers = AMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            return new ArrayList<>((List<Marker>) markers.get(map.getMap()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as the server's answers come in. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            idleBriefly();
        }
    }
}
