/*
 * Lets the user pick one of three map apps in a dialog, then passes a route between two points to
 * that app through its URI scheme. The clicked item index is compared with the MAP_ constants, so
 * the order of the items array must stay in step with them. For the chosen app, navigateType is
 * mapped to that app's route-mode parameter. isAvilible then checks that the package is installed,
 * and the code either starts an ACTION_VIEW intent or shows a short toast. The dialog is dismissed
 * after any choice.
 */
package com.dk.qingdaobus.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.dk.qingdaobus.R;

import java.util.ArrayList;
import java.util.List;

/**
   * 导航工具类
   */

public class NavigateUtil {

    // 地图APP
    public static final int MAP_AMAP = 0;
    /**
     * These values equal the positions of the names in the dialog's items array (0, 1, 2), which
     * is what the click handler switches on.
     */
    public static final int MAP_BAIDU = 1;
    public static final int MAP_TENCENT = 2;

    // 导航类型
    public static final int NAVI_TYPE_DRIVE = 1;
    /**
     * Any navigateType other than 1 or 2 keeps each app's default: "0" for the Amap t parameter,
     * "0" for the Baidu mode and "0" for the Tencent type.
     */
    public static final int NAVI_TYPE_WALK = 2;

    /**
     * 调用地图APP（步行/车行）
     *
     * @param context      环境
     * @param start        起点
     * @param startName    起点名称
     * @param end          终点
     * @param endName      终点名称
     * @param navigateType 导航方式(取值 1-车行 2-步行)
     */
    public static void callNavi(Context context, LatLng start, String startName,
                                LatLng end, String endName, int navigateType) {

        final String[] items = {"高德地图", "百度地图", "腾讯地图"};

        new AlertDialog.Builder(context).setItems(items, (dialog, which) -> {
            // Both strings start at "0". Each case overrides only the one it uses, and only for
            // the two known navigate types.
            String mLineType = "0";
            String mMode = "0";
            switch (which) {
                case MAP_AMAP: {
                    // Amap driving keeps t=0 and walking sets t=2; for example, NAVI_TYPE_WALK
                    // puts "&t=2" at the end of the URI.
                    if (navigateType == NAVI_TYPE_WALK) {
                        mLineType = "2";
                    }
                    // The activity is started only when the package name is found among installed
                    // packages; otherwise the user sees a toast and nothing is launched.
                    if (isAvilible(context, "com.autonavi.minimap")) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("androidamap://route?sourceApplication=" + context.getString(R.string.app_name)
                                        + "&slat=" + start.latitude + "&slon=" + start.longitude + "&sname=" + startName + "&dlat="
                                        + end.latitude + "&dlon=" + end.longitude + "&dname=" + endName + "&dev=0&t=" + mLineType)));
                    } else {
                        ToastUtil.shortToast("您尚未安装高德地图或地图版本过低");
                    }
                }
                break;
                case MAP_BAIDU: {
                    // Baidu expects mode words: drive gives "&mode=driving" and walk gives
                    // "&mode=walking".
                    if (navigateType == NAVI_TYPE_DRIVE) {
                        mMode = "driving";
                    }
                    if (navigateType == NAVI_TYPE_WALK) {
                        mMode = "walking";
                    }
                    if (isAvilible(context, "com.baidu.BaiduMap")) {
                        // Logs exactly the URI that is opened on the next line.
                        LogUtil.show("baidumap://map/direction?&origin=latlng:"
                                + start.latitude + "," + start.longitude + "|name:" + startName
                                + "&destination=latlng:" + end.latitude + "," + end.longitude
                                + "|name:" + endName + "&mode=" + mMode);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("baidumap://map/direction?&origin=latlng:"
                                        + start.latitude + "," + start.longitude + "|name:" + startName
                                        + "&destination=latlng:" + end.latitude + "," + end.longitude
                                        + "|name:" + endName + "&mode=" + mMode)));
                    } else {
                        ToastUtil.shortToast("您尚未安装百度地图或地图版本过低");
                    }
                }
                break;
                case MAP_TENCENT: {
                    // Tencent reuses mLineType as its type parameter, so drive gives "type=drive"
                    // and walk gives "type=walk".
                    if (navigateType == NAVI_TYPE_DRIVE) {
                        mLineType = "drive";
                    }
                    if (navigateType == NAVI_TYPE_WALK) {
                        mLineType = "walk";
                    }
                    if (isAvilible(context, "com.tencent.map")) {
                        LogUtil.show("qqmap://map/routeplan?type=" + mLineType + "&from=" + startName
                                + "&fromcoord=" + start.latitude + "," + start.longitude
                                + "&to=" + endName + "&tocoord=" + end.latitude + "," + end.longitude
                                + "&policy=0&referer=" + context.getString(R.string.app_name));
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("qqmap://map/routeplan?type=" + mLineType + "&from=" + startName
                                        + "&fromcoord=" + start.latitude + "," + start.longitude
                                        + "&to=" + endName + "&tocoord=" + end.latitude + "," + end.longitude
                                        + "&policy=0&referer=" + context.getString(R.string.app_name))));
                    } else {
                        ToastUtil.shortToast("您尚未安装腾讯地图或地图版本过低");
                    }
                }
                break;
                default:
                    break;
            }
            // Runs for every index, including the default branch, so the dialog always closes
            // after a tap.
            dialog.dismiss();
        }).create().show();
    }

    /**
     * 检测地图应用是否安装
     *
     * @param context     环境
     * @param packageName 包名
     */
    public static boolean isAvilible(Context context, String packageName) {
        // Collects the names of all packages returned by the package manager and checks
        // membership; a null list gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

}
