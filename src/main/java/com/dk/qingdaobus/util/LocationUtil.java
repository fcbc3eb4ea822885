/*
 * Keeps the app's last position and address, starting from a default point, and gets fixes from
 * the platform LocationManager on the main looper. getLocation keeps one continuous request at a
 * time, while getCurrentLocation answers once, from the last known fix or from a single update.
 * Each new fix goes through update, which stores the coordinates at once and fills in the address
 * by geocoding on a worker thread, then sends the location-changed message. Without permission or
 * an enabled provider, no request is made.
 */
package com.dk.qingdaobus.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.global.MyApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位工具类，未定位前使用MyConstants.DEFAULT_LATLNG
 */

public class LocationUtil {

    public interface OnLocationListener {
        /**
         * @param location 定位结果，无权限或无可用定位源时为null
         */
        void onLocation(Location location);
    }

    private final Context mContext;
    private final LocationManager mManager;
    private double mLatitude = MyConstants.DEFAULT_LATLNG.latitude;
    private double mLongitude = MyConstants.DEFAULT_LATLNG.longitude;
    private String mAddress = "";
    /**
     * Starts as a listener with no callback, so the first removeUpdates in getLocation has an
     * object to pass.
     */
    private Updates mUpdates = new Updates(null);

    private static LocationUtil sInstance;

    private LocationUtil() {
        mContext = MyApplication.getInstance();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 单例模式，每个运行中的应用一个
     */
    public static synchronized LocationUtil getInstance() {
        // A new instance is built when the application object differs from the one the current
        // instance was made with.
        if (sInstance == null || sInstance.mContext != MyApplication.getInstance()) {
            sInstance = new LocationUtil();
        }
        return sInstance;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * 开始持续定位，每次定位后回调listener
     */
    public void getLocation(OnLocationListener listener) {
        String provider = getProvider();
        if (provider == null) {
            return;
        }
        // A later call replaces the earlier request and its listener.
        mManager.removeUpdates(mUpdates);
        // Each new position also reloads the nearby stations (message 16).
        mUpdates = new Updates(location -> {
            MessageManager.getInstance().sendMessege(MessageManager.UPDATE_NEARBY_LIST);
            if (listener != null) {
                listener.onLocation(location);
            }
        });
        // Fixes come at most every 10 000 ms and only after at least 10 m of movement.
        mManager.requestLocationUpdates(provider, 10000, 10, mUpdates, Looper.getMainLooper());
    }

    /**
     * 单次定位，回调一次listener
     */
    public void getCurrentLocation(OnLocationListener listener) {
        String provider = getProvider();
        if (provider == null) {
            // The position stays as it was, and the caller goes on with it.
            if (listener != null) {
                listener.onLocation(null);
            }
            return;
        }
        // A cached fix answers at once. Otherwise one fresh fix is asked for; its listener is not
        // kept in mUpdates, so getLocation does not cancel it.
        Location last = mManager.getLastKnownLocation(provider);
        if (last == null) {
            mManager.requestSingleUpdate(provider, new Updates(listener), Looper.getMainLooper());
            return;
        }
        update(last);
        if (listener != null) {
            listener.onLocation(last);
        }
    }

    /**
     * @return 可用的定位源，无定位权限时为null
     */
    private String getProvider() {
        // Either fine or coarse permission is enough; with enabledOnly set, getBestProvider gives
        // null when no enabled provider exists.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return mManager.getBestProvider(new Criteria(), true);
    }

    private void update(Location location) {
        // The coordinates change before the address does, so a reader may briefly see the new
        // position with the old address.
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        // Geocoding may go to the network, so it runs off the main thread; the address and
        // message 4 follow on the main thread.
        new Thread(() -> {
            String address = findAddress(location);
            new Handler(Looper.getMainLooper()).post(() -> {
                mAddress = address;
                MessageManager.getInstance().sendMessege(MessageManager.LOCATION_CHANGED);
            });
        }).start();
    }

    private String findAddress(Location location) {
        try {
            // Locale.CHINA asks for Chinese address text; one result is enough.
            List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                return list.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            LogUtil.show(e.getMessage());
        }
        // On an I/O error, no result or no address line, the previous address is kept.
        return mAddress;
    }

    private class Updates implements LocationListener {
        private final OnLocationListener mListener;

        Updates(OnLocationListener listener) {
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // update runs before the callback, so listeners already see the new coordinates.
            update(location);
            if (mListener != null) {
                mListener.onLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
