/*
 * Checks the LocationUtil singleton before and after a location fix. Before the fine-location
 * permission is granted, a request answers at once with null and the latitude stays at
 * MyConstants.DEFAULT_LATLNG. Once it is granted, a location simulated on Robolectric's
 * LocationManager reaches the callback after the main looper idles, and becomes the stored
 * latitude and longitude. Both answers go into the same results list, so the second phase expects
 * a size of two.
 */
package com.dk.qingdaobus.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dk.qingdaobus.MyConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

    @Test
    public void defaultPositionUntilAFixThenTheFix() {
        LocationUtil util = LocationUtil.getInstance();
        List<Location> results = new ArrayList<>();
        // Without the permission the caller goes on at once with the default position.
        util.getCurrentLocation(results::add);
        assertEquals(1, results.size());
        assertNull(results.get(0));
        // A delta of 0 demands the default latitude unchanged, not just close to it.
        assertEquals(MyConstants.DEFAULT_LATLNG.latitude, util.getLatitude(), 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        util.getCurrentLocation(results::add);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.1);
        fix.setLongitude(120.4);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // The fix is delivered through the main looper, so the callback runs only once idle() is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertEquals(36.1, util.getLatitude(), 0);
        assertEquals(120.4, util.getLongitude(), 0);
    }
}
