// Stand-in for the AMap map SDK's AMap (the SDK and its map renderer cannot be had here). It
// keeps the markers, lines, camera and listeners the screen gives it and draws none of them. A
// camera move reaches the camera listener on the main thread, as the SDK reports it after a
// frame. A tap on the MapView is placed on the map with the Web Mercator projection round the
// camera: on a marker it is a marker click (when the listener does not take it, the marker's
// info window counts as shown), elsewhere a map click at that point. No info window, own
// position or control is drawn, so their adapter, listener and style are not kept.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers and polylines sit in two lists until clear or Marker.remove. moveCamera replaces the
 * camera at once, and fit and tap read it from there, so code that runs straight after moveCamera
 * already sees the new camera; only the listener call waits for the main thread. Screen points
 * come from a world 256 dp wide at zoom 0, doubling with each zoom step and centred on the camera
 * target.
 */
public final class AMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;
    private static final float TAP_RADIUS_DP = 24;

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.bounds == null ? update.position : fit(update.bounds, update.padding);
        final CameraPosition moved = camera;
        mainHandler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
                cameraChangeListener.onCameraChangeFinish(moved);
            }
        });
    }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            listener.onMapScreenShot(bitmap);
        });
    }

    void tap(float x, float y) {
        Marker hit = null;
        float radius = TAP_RADIUS_DP * view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            double dx = screenX(marker.getPosition()) - x;
            double dy = screenY(marker.getPosition()) - y;
            if (dx * dx + dy * dy <= radius * radius && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
            }
        } else if (mapClickListener != null) {
            double worldX = mercatorX(camera.target.longitude) * worldSize(camera.zoom) + x - width() / 2f;
            double worldY = mercatorY(camera.target.latitude) * worldSize(camera.zoom) + y - height() / 2f;
            mapClickListener.onMapClick(fromMercator(worldX / worldSize(camera.zoom), worldY / worldSize(camera.zoom)));
        }
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double scale = Math.min((width() - 2 * padding) / (east - west), (height() - 2 * padding) / (south - north));
        float zoom = (float) (Math.log(scale / worldSize(0)) / Math.log(2));
        zoom = Float.isNaN(zoom) ? MAX_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition(fromMercator((west + east) / 2, (north + south) / 2), zoom);
    }

    private double screenX(LatLng point) {
        return width() / 2f + (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * worldSize(camera.zoom);
    }

    private double screenY(LatLng point) {
        return height() / 2f + (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * worldSize(camera.zoom);
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromMercator(double x, double y) {
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * y))) - Math.PI / 2);
        return new LatLng(latitude, x * 360 - 180);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}
