/*
 * Builds HTTP requests to the bus server from a single shared instance and turns the JSON replies
 * into beans for callers. Each request method follows the same order: newRequestParams replaces
 * the shared req with the base URL plus an endpoint, addParam or addEncryptParam add query values,
 * addEncryptInfoAndSetTimeOut appends timestamp, random value, sign key, package name, timeout and
 * (with HTTPS) a pinned socket factory, and getRequest sends it. getRequest reports back through a
 * private success/fail callback, which parses the body and hands a typed result, usually null on
 * failure, to the caller's RequestListener. Some replies are also written to the local database
 * (routes, news summaries, feedback types, the logged-in user), shown as toasts or broadcast
 * through MessageManager. Shared state is the req under construction, the last update-check URL
 * and version, and the static SSL context.
 */
package com.dk.qingdaobus.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.PoiItem;
import com.blankj.utilcode.util.DeviceUtils;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.activity.AlertNewVersionFoundActivity;
import com.dk.qingdaobus.bean.BannerInfo;
import com.dk.qingdaobus.bean.BusCompInfoOrg;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.bean.BusInfo;
import com.dk.qingdaobus.bean.BusinessDistrictInfo;
import com.dk.qingdaobus.bean.ConfigInfo;
import com.dk.qingdaobus.bean.FeedBInfo;
import com.dk.qingdaobus.bean.InquiryGood;
import com.dk.qingdaobus.bean.Linemoment;
import com.dk.qingdaobus.bean.LoginResult;
import com.dk.qingdaobus.bean.LostGoodsInfo;
import com.dk.qingdaobus.bean.POIClassifyInfo;
import com.dk.qingdaobus.bean.POIInfo;
import com.dk.qingdaobus.bean.ResultInfo;
import com.dk.qingdaobus.bean.RouteStaDataBean;
import com.dk.qingdaobus.bean.ScheduleAll;
import com.dk.qingdaobus.bean.SegStaLine;
import com.dk.qingdaobus.bean.SegmentBusRealTimeInfo;
import com.dk.qingdaobus.bean.StationBean;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.UpdateInfoBean;
import com.dk.qingdaobus.bean.UserInfo;
import com.dk.qingdaobus.bean.dbmodel.RouteBean;
import com.dk.qingdaobus.bean.dbmodel.Typeentry;
import com.dk.qingdaobus.config.CustomConfig;
import com.dk.qingdaobus.global.MyApplication;
import com.dk.qingdaobus.tools.EncryptHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RequestUtil {

    /**
     * Internal callback that getRequest and postRequest drive: success receives the raw response
     * body and fail is called on a network or HTTP error. Each request method turns these two
     * calls into a typed RequestListener result.
     */
    private interface RequestResultListener{
        void success(String s);
        void fail();
    }

    /**
     * Single-method callback through which results reach callers. Most methods here pass null when
     * the request fails or the reply can't be parsed, so callers must check for null; uploadImage
     * uses it for both progress integers and the final result.
     */
    public interface RequestListener<T>{
        void result(T result);
    }

    private static final SimpleDateFormat y_M_d_H_m_s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat yMdHms = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Request under construction, shared by all calls on the one instance: newRequestParams
     * replaces it, the add methods write to it, and getRequest sends whatever it holds at that
     * moment. Building and sending must therefore run start to finish without another method
     * starting a new request in between.
     */
    private RequestParams req;

    /**
     * Holds the context built by the most recent getSSLContext call; each call builds a new one
     * and reassigns this field.
     */
    private static SSLContext sslContext;

    /**
     * Class-loading rules create INSTANCE once, the first time getInstance touches this holder, so
     * no explicit locking is needed for the singleton.
     */
    private static class  SingletonHolder{
        private static final RequestUtil INSTANCE = new RequestUtil();
    }

    private RequestUtil(){}
    
    public static RequestUtil getInstance(){
        return RequestUtil.SingletonHolder.INSTANCE;
    }

    private void newRequestParams(String s){
        // Endpoint names passed here end in "/" and are appended to the configured base URL;
        // uploadImage passes a path that already carries its own query string.
        req = new RequestParams(MyConstants.httpURL +s);
    }

    private void addParam(String s, String v){
        // A null value is sent as an empty string, so the key is always present in the query.
        if (v == null) {
            v = "";
        }
        req.addQueryStringParameter(s,v);
    }

    private void addEncryptParam(String s, String v){
        // Same null-to-empty rule as addParam; the value, even an empty one, goes through
        // EncryptHelper before it is added to the query.
        if (v == null) {
            v = "";
        }
        req.addQueryStringParameter(s, EncryptHelper.EncryptCodeString(v));
    }

    private void addEncryptInfoAndSetTimeOut(){
        // A fresh EncryptInfoUtil per request gives each call its own timestamp, random value and
        // sign key. These values and the package name are appended after the method's own
        // parameters. Must run after newRequestParams, since it writes to req.
        EncryptInfoUtil encryptInfoUtil = EncryptInfoUtil.newInstance();
        req.addQueryStringParameter("timeStamp",encryptInfoUtil.getTimeStamp());
        req.addQueryStringParameter("Random",encryptInfoUtil.getRandomValue());
        req.addQueryStringParameter("SignKey",encryptInfoUtil.getSignKey());
        req.addQueryStringParameter("PackageName", new CustomConfig().getAppPackageName());
        // Connect timeout is 5000 ms and a cached response may be reused for up to 1000 ms, both
        // in milliseconds as xUtils reads them.
        req.setConnectTimeout(5000);
        req.setCacheMaxAge(1000);
        if (MyConstants.USE_HTTPS) {
            // With HTTPS on, getSSLContext runs for every request, so the certificate asset is
            // reread each time. The socket factory comes from a context that trusts only the
            // bundled certificate.
            req.setSslSocketFactory(RequestUtil.getSSLContext(MyApplication.getInstance().getApplicationContext()).getSocketFactory());
        }
    }

    public void model(RequestListener<List<StationInfo>> listener){

    }

    /**
     * URL and version from the last update-check reply; overwritten on each successful parse and
     * passed on to the new-version screen.
     */
    private String newAPPUrl = "";
    private String newAPPVersion = "";

    /**
     * 检测更新
     */
    public void checkForUpdate(final Activity activity, final RequestListener<String> listener) {
        // Sends the installed version name; the reply decides whether the new-version screen
        // opens.
        newRequestParams("UpdateAndroid/");
        addParam("Edition", MyApplication.getVersionName());
        addEncryptInfoAndSetTimeOut();
        Log.e("update", req.toString());
        getRequest(new RequestResultListener() {
            @Override
            public void fail() {
                if (listener == null) {
                    return;
                }
                listener.result("检查版本更新失败");
            }

            @Override
            public void success(String s) {
                UpdateInfoBean updateInfoBean = new Gson().fromJson(s, UpdateInfoBean.class);
                // If Gson yields null, for example for an empty body, the callback returns without
                // calling the listener.
                if (updateInfoBean == null) {
                    return;
                }
                newAPPUrl = updateInfoBean.getUrlStr();
                newAPPVersion = updateInfoBean.getEditionNum();
                // A non-empty URL means a newer build exists: the new-version screen opens and the
                // listener is not called. ForceUpdateLevel equal to "1" is passed on as true; any
                // other value, null included, as false.
                if (!TextUtils.isEmpty(newAPPUrl)) {
                    //有新的版本
                    boolean isUpdate = "1".equals(updateInfoBean.getForceUpdateLevel());
                    AlertNewVersionFoundActivity.start(activity, newAPPUrl, newAPPVersion, isUpdate);
                } else {
                    if (listener == null) {
                        return;
                    }
                    // Only the up-to-date case and a network failure reach the listener, each as a
                    // user-facing message string.
                    listener.result("已是最新版本");
                }
            }
        });
    }

    /**
     * Reached only from login when the server refuses the name; registers it with the other
     * profile fields empty and Age "0", the user name alone encoded.
     */
    private void register(String username, final RequestListener<String> listener){
        newRequestParams("Register/");
        addEncryptParam("Username", username);
        addParam("Sex", "");
        addParam("Iccard", "");
        addParam("Realname", "");
        addParam("Busiccard", "");
        addParam("Qq", "");
        addParam("Weixin", "");
        addParam("Email", "");
        addParam("Photo", "");
        addParam("NickName", "");
        addParam("Age", "0");
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                try {
                    ResultInfo resultInfo = ResultInfo.analysisJson(s);
                    // On a successful registration it logs in again with the same name and
                    // listener, so the caller's result comes from that second login. If
                    // registration is refused or its reply can't be parsed, nothing reaches the
                    // listener.
                    if (resultInfo != null && resultInfo.isIsSuccess()) {
                        login(username, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                // A network failure only shows a toast; the listener is not called.
                ToastUtil.shortToast("登录失败，无法连接服务器");
            }
        });
    }

    /**
     * Logs in by user name alone, sent encoded. Outcomes: success stores the user and passes the
     * phone number; a refused login hands off to register, which calls login again; a parse
     * exception passes null; a null parse result or a network failure pass nothing.
     */
    public void login(final String username, final RequestListener<String> listener){
        newRequestParams("Login/");
        addEncryptParam("Username", username);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                try {
                    LoginResult loginResult = LoginResult.analysisJson(s);
                    if (loginResult != null) {
                        if (loginResult.getResultInfo().isIsSuccess()) {
                            // The user table is dropped before saving, so the local database keeps
                            // only this one user. MyApplication.User is set before the broadcast
                            // so receivers of LOGIN_STATUS_CHANGED already see the new user.
                            DbUtil.getInstance().getDbManager().dropTable(UserInfo.class);
                            UserInfo info = loginResult.getUserInfo();
                            DbUtil.getInstance().getDbManager().save(info);
                            MyApplication.User = info;
                            MessageManager.getInstance().sendMessege(MessageManager.LOGIN_STATUS_CHANGED);
                            listener.result(info.getPhone());
                        }else {
                            // Passes the same listener on; register decides whether login is
                            // called again.
                            register(username, listener);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.result(null);
                }

            }

            @Override
            public void fail() {
                ToastUtil.shortToast("登录失败，无法连接服务器");
            }
        });
    }

    public void uploadImage(String path, final RequestListener<Object> listener){
        // Multipart POST with the file under "pic", sent straight through xUtils rather than
        // getRequest, and without the timestamp, sign key and timeout that
        // addEncryptInfoAndSetTimeOut adds.
        newRequestParams("UploadPicture/?UseFor=1&ImageMemo=1");
        File file = new File(path);
        req.addBodyParameter("pic", file);
        req.setMultipart(true);
        if (MyConstants.USE_HTTPS) {
            req.setSslSocketFactory(RequestUtil.getSSLContext(MyApplication.getInstance().getApplicationContext()).getSocketFactory());
        }

        x.http().post(req, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent as an integer: 500 of 2000 bytes gives 500*100/2000 = 25. Multiplying
                // before dividing keeps the whole percent. The listener receives these Integers
                // before the final ResultInfo, so callers must check the result's type.
                int progress = (int)(current * 100/total);
                listener.result(progress);
            }

            @Override
            public void onSuccess(String result) {
                // The parsed ResultInfo, or null if parsing throws, is the last value the listener
                // gets on success.
                ResultInfo resultInfo = null;
                try {
                    resultInfo = ResultInfo.analysisJson(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(resultInfo);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error a toast is shown and the listener gets null as its final result.
                ToastUtil.shortToast("网络无法连接");
                listener.result(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void getAllRouteData(final RequestListener<List<RouteBean>> listener){
        // HAS_SUBROUTE picks the endpoint for sub-route data instead of whole routes; both replies
        // are parsed as RouteBean.
        if (MyConstants.HAS_SUBROUTE) {
            newRequestParams("Query_AllSubRouteData/");
        }else {
            newRequestParams("Query_AllRouteData/");
        }
        addEncryptInfoAndSetTimeOut();
        Log.i("getAllRouteData", req.toString());
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                List<RouteBean> beans = null;
                try {
                    beans = RouteBean.analysisJson(s);
                    // The stored route table is replaced only after a non-null parse, so a bad
                    // reply leaves the old routes in place. If the database step throws, the toast
                    // shows its message but the parsed list is still passed to the listener.
                    if (beans != null) {
                        DbUtil.getInstance().getDbManager().delete(RouteBean.class);
                        DbUtil.getInstance().getDbManager().saveOrUpdate(beans);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.shortToast(e.getMessage());
                }
                listener.result(beans);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getRunningBus(String routeId, final String subRouteId, final RequestListener<SegmentBusRealTimeInfo> listener){
        // Both ids are sent encoded; a null sub-route id goes as an encoded empty string.
        newRequestParams("QueryDetail_ByRouteID/");
        addEncryptParam("RouteID", routeId);
        addEncryptParam("Segmentid", subRouteId);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                // On a parse exception the message is shown as a toast and the listener gets null.
                SegmentBusRealTimeInfo segmentBusRealTimeInfo = null;
                try {
                    segmentBusRealTimeInfo = SegmentBusRealTimeInfo.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.shortToast(e.getMessage());
                }
                listener.result(segmentBusRealTimeInfo);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }


    public void getMomentSchedule(String routeId, final RequestListener<Linemoment> listener){
        // Fetches one route's schedule by encoded route id; a parse failure shows its message and
        // passes null.
        newRequestParams("Query_LinemomentNP/");
        addEncryptParam("RouteID", routeId);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                Linemoment linemoment = null;
                try {
                    linemoment = Linemoment.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.shortToast(e.getMessage());
                }
                listener.result(linemoment);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getBusNearbyInfo(final RequestListener<List<StationInfo>> listener){
        newRequestParams("Query_NearbyStatInfo/");
        // Position is read from LocationUtil at the moment of the call and sent as plain text;
        // Range is the configured nearby distance.
        addParam("Latitude",String.valueOf(LocationUtil.getInstance().getLatitude()));
        addParam("Longitude",String.valueOf(LocationUtil.getInstance().getLongitude()));
        addParam("Range", (MyConstants.NEARBY_STATION_DISTANCE + ""));
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                List<StationInfo> infos = null;
                try {
                    infos = StationInfo.analysisJson(s);
                } catch (Exception e) {
                    ToastUtil.shortToast(e.getMessage());
                    e.printStackTrace();
                }
                listener.result(infos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getBusInfoByStationID(String staName,final RequestListener<List<StationRealTimeInfo>> listener){
        // Sends "-1" as the route id and no IsmainsubCombine flag, so the reply covers a station
        // rather than one route.
        getRealTimeInfo("-1", staName, null, listener);
    }

    public void getFavoriteRealTime(String routeId, String staName, final RequestListener<List<StationRealTimeInfo>> listener) {
        // Same request as getRealTimeInfo with no IsmainsubCombine flag.
        getRealTimeInfo(routeId, staName, null, listener);
    }

    public void getRealTimeInfo(String routeID, String staName, String isHome, final RequestListener<List<StationRealTimeInfo>> listener) {
        newRequestParams("Query_ByStationID/");
        addEncryptParam("RouteID",routeID);
        addEncryptParam("StationID",staName);
        // The flag is added only when given, and here it goes as plain text; getRealTimeInfoAll
        // sends the same flag encoded.
        if (isHome != null) {
            addParam("IsmainsubCombine",isHome);
        }
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                // The raw reply is logged before parsing; a parse failure shows its message and
                // passes null.
                LogUtil.show(s);
                ArrayList<StationRealTimeInfo> busInfos = null;
                try {
                    busInfos = StationRealTimeInfo.analysisJson(s);
                } catch (Exception e) {
                    ToastUtil.shortToast(e.getMessage());
                    e.printStackTrace();
                }
                listener.result(busInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getRouteLines(String routeId, final RequestListener<List<SegStaLine>> listener) {
        // Fetches the line data of a route by encoded route id; a parse failure shows its message
        // and passes null.
        newRequestParams("Query_RouteLine/");
        addEncryptParam("RouteID",routeId);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                List<SegStaLine> infos = null;
                try {
                    infos = SegStaLine.analysisJson(s);
                } catch (Exception e) {
                    ToastUtil.shortToast(e.getMessage());
                    e.printStackTrace();
                }
                listener.result(infos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getSchedule(final String routeId, final RequestListener<ScheduleAll> listener) {
        // The reply is read straight into ScheduleAll with Gson; showReq logs the full query
        // before sending.
        newRequestParams("Query_LinemomentDisplan/");
        addEncryptParam("RouteID", routeId);
        addEncryptInfoAndSetTimeOut();
        showReq("getSchedule");
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ScheduleAll scheduleAll = null;
                try {
                    scheduleAll = new Gson().fromJson(s, ScheduleAll.class);
                } catch (Exception e) {
                    ToastUtil.shortToast(e.getMessage());
                    e.printStackTrace();
                }
                listener.result(scheduleAll);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getRealTimeInfoAll(String routeID, String staName, String isHome, final RequestListener<List<StationRealTimeInfo>> listener) {
        // Same parameters as getRealTimeInfo against a different endpoint; here IsmainsubCombine
        // is encoded.
        newRequestParams("Query_ByStationIDReturnAll/");
        addEncryptParam("RouteID",routeID);
        addEncryptParam("StationID",staName);
        if (isHome != null) {
            addEncryptParam("IsmainsubCombine",isHome);
        }
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ArrayList<StationRealTimeInfo> busInfos = null;
                try {
                    busInfos = StationRealTimeInfo.analysisJson(s);
                } catch (Exception e) {
                    ToastUtil.shortToast(e.getMessage());
                    e.printStackTrace();
                }
                listener.result(busInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getRouteStationData(String routeID, final RequestListener<List<RouteStaDataBean>> listener) {
        newRequestParams("Query_RouteStatData/");
        addEncryptParam("RouteID",routeID);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                // The raw reply goes to the error log before parsing; a parse failure passes null
                // without a toast.
                Log.e("getRouteStationData: ", s);
                List<RouteStaDataBean> infos = null;
                try {
                    infos = RouteStaDataBean.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(infos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }


    /**
     * Uses the combined type list that getBusNewsByType treats as covering the whole stored news
     * table.
     */
    public void refreshNews() {
        // NEWS_REFRESHED is sent after every attempt, whether the fetch succeeded or the listener
        // got null.
        getBusNewsByType("0,1,3,8,10,11,14", currentData -> {
            MessageManager.getInstance().sendMessege(MessageManager.NEWS_REFRESHED);
        });
    }
    /**
     * 按类型获取新闻信息
     */
    public void getBusNewsByType(final String useFor, final RequestListener<List<BusCompInfoSummary>> listener){
        // Fetches news summaries for one UseFor value or for the combined list, merges locally
        // stored read flags into them, replaces the stored copies and returns the fresh list.
        newRequestParams("Query_ByNewInfoSummary/");
        addParam("UseFor", useFor);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                LogUtil.show(s);
                List<BusCompInfoSummary> summaries = null;
                try {
                    summaries = BusCompInfoSummary.analysisJson(s);
                    if (summaries != null) {
                        List<BusCompInfoSummary> summarieDBs;
                        // The combined list string is matched exactly: for it the whole table is
                        // read, for any other value only rows with that UseFor. The same types in
                        // another order take the filtered path.
                        if (useFor.equals("0,1,3,8,10,11,14")) {
                            summarieDBs = DbUtil.getInstance().getDbManager().selector(BusCompInfoSummary.class)
                                    .orderBy("RealeaseTime", true).findAll();
                        }else {
                            summarieDBs = DbUtil.getInstance().getDbManager().selector(BusCompInfoSummary.class).where("UseFor", "=", useFor)
                                    .orderBy("RealeaseTime", true).findAll();
                        }
                        // Read flags must be copied before the delete below, or they would be
                        // lost. Matching is by ID and stops at the first hit; an item with no
                        // stored match keeps the read state the parser gave it.
                        if (summarieDBs != null && summarieDBs.size() > 0) {
                            for (BusCompInfoSummary summary : summaries) {
                                for (BusCompInfoSummary summaryDB : summarieDBs) {
                                    if (summary.getID().equals(summaryDB.getID())) {
                                        summary.setRead(summaryDB.isRead());
                                        break;
                                    }
                                }
                            }
                        }
                        List<BusCompInfoSummary> summariesSaved;
                        // Same scope rule as above: the combined list clears the whole table, any
                        // other value clears only its own rows.
                        if (useFor.equals("0,1,3,8,10,11,14")) {
                            DbUtil.getInstance().getDbManager().delete(BusCompInfoSummary.class);
                        }else {
                            DbUtil.getInstance().getDbManager().delete(BusCompInfoSummary.class, WhereBuilder.b("UseFor", "=", useFor));
                        }
                        DbUtil.getInstance().getDbManager().save(summaries);
                        if (useFor.equals("0,1,3,8,10,11,14")) {
                            summariesSaved = DbUtil.getInstance().getDbManager().selector(BusCompInfoSummary.class).findAll();
                        }else {
                            summariesSaved = DbUtil.getInstance().getDbManager().selector(BusCompInfoSummary.class).where("UseFor", "=", useFor).findAll();
                        }
                        // After saving, the stored rows are read back and each one's Sid is copied
                        // onto the fresh item with the same ID, so the list handed back carries
                        // the values held in the database.
                        if (summariesSaved != null && summariesSaved.size() > 0) {
                            for (BusCompInfoSummary summarySaved : summariesSaved) {
                                for (BusCompInfoSummary summary : summaries) {
                                    if (summary.getID().equals(summarySaved.getID())) {
                                        summary.setSid(summarySaved.getSid());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // If any step throws, summaries still holds whatever was parsed and merged so
                    // far, and that is what the listener receives.
                    e.printStackTrace();
                }
                listener.result(summaries);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getPoiInfo(String latitude,String longitude, String latitudeL,String longitudeL,
                           String radius,String Searchkey,String poiclassify,
                           final RequestListener<List<POIInfo>> listener) {
        // Every argument goes as plain text; nulls become empty strings through addParam. A parse
        // failure passes null.
        newRequestParams("QueryPOIInfoList/");
        addParam("latitude",latitude);
        addParam("longitude",longitude);
        addParam("latitudeL",latitudeL);
        addParam("longitudeL",longitudeL);
        addParam("radius",radius);
        addParam("Searchkey",Searchkey);
        addParam("poiclassify",poiclassify);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ArrayList<POIInfo> poiInfos = null;
                try {
                    poiInfos = POIInfo.analysisJson(s);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(poiInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getBussinessArea(final RequestListener<List<BusinessDistrictInfo>> listener){
        // Sends only the common parameters; a parse failure passes null.
        newRequestParams("QueryBusinessDistrictInfoList/");
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ArrayList<BusinessDistrictInfo> districtInfos = null;
                try {
                    districtInfos = BusinessDistrictInfo.analysisJson(s);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(districtInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    /**
     * Reads the database only, without a request; rows come sorted by RealeaseTime with desc set
     * to true. Unlike getBusNewsByType, the combined list string has no special case here, so it
     * matches only rows whose UseFor equals that whole string. A query error and an empty table
     * both give an empty list, never null.
     */
    public List<BusCompInfoSummary> getBusNewsFromDatabase(final String useFor){
        List<BusCompInfoSummary> summaries = null;
        try {
            summaries = DbUtil.getInstance().getDbManager().selector(BusCompInfoSummary.class).where("UseFor", "=", useFor)
                    .orderBy("RealeaseTime", true).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (summaries == null) {
            summaries = new ArrayList<>();
        }
        return summaries;
    }

    public void getBusNewsByID(final String newID, final RequestListener<List<BusCompInfoOrg>> listener){
        // Fetches news bodies by encoded id and patches each one's HTML for display in a web view
        // before returning them.
        newRequestParams("Query_ByNewInfoByID/");
        addEncryptParam("ID", newID);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                List<BusCompInfoOrg> busCompInfoOrgs = null;
                try {
                    busCompInfoOrgs = BusCompInfoOrg.analysisJson(s);
                    if (busCompInfoOrgs != null) {
                        for (int i = 0; i < busCompInfoOrgs.size(); i++){
                            BusCompInfoOrg busCompInfoOrg = busCompInfoOrgs.get(i);
                            String content = busCompInfoOrg.getContent();
                            // Each check looks for its snippet anywhere in the content, so
                            // already-patched content gains nothing. The order makes the result
                            // start with the meta tag, then the style: "<p>x</p>" becomes "<meta
                            // ...><style>img{max-width: 100%;}</style><p>x</p>", capping images at
                            // the view width and scaling the page to the device.
                            if (!content.contains("<style>img{max-width: 100%;}</style>")) {
                                content = "<style>img{max-width: 100%;}</style>" + content;
                            }
                            if (!content.contains("viewport")) {
                                content = "<meta name='viewport' content='width=device-width,initial-scale=1.0'>"+content;
                            }
                            busCompInfoOrg.setContent(content);
                        }
                    }
                } catch (Exception e) {
                    // A null content throws inside the loop; items patched before it keep their
                    // changes and the listener still gets the whole list.
                    e.printStackTrace();
                }
                listener.result(busCompInfoOrgs);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    /**
     * 获取失物招领信息
     * @param listener
     */
    public void getLostGoods(final RequestListener<List<LostGoodsInfo>> listener) {
        // Requests the lost-goods list with Index "1"; a parse failure passes null.
        newRequestParams("Query_LostGoods/");
        addParam("Index", "1");
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                List<LostGoodsInfo> lostGoodsInfos = null;
                try {
                    lostGoodsInfos = LostGoodsInfo.analysisJson(s);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                listener.result(lostGoodsInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }


    /**
     * 获取我要寻物和失物招领的信息
     * @param listener
     */
    public void getInqueryGoods(final RequestListener<List<InquiryGood>> listener) {
        newRequestParams("QueryInquiryGoods/");
        // LoginName is sent empty; a parse failure passes null.
        addParam("LoginName", "");
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                List<InquiryGood> inquiryGoods = null;
                try {
                    inquiryGoods = InquiryGood.analysisJson(s);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                listener.result(inquiryGoods);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    /**
     * 提交失物招领信息
     *
     * @param title
     * @param content
     * @param contactor 联系人
     * @param telnum
     * @param listener
     */
    public void postLostGoods(String title, String content, String contactor, String telnum, RequestListener<ResultInfo> listener) {
        // Submits a lost-goods entry as GET query values; ImagePath is sent empty and the device's
        // Android ID, encoded, goes as the login name.
        newRequestParams("Save_LostGoods/");
        addParam("Title", title);
        addParam("Content", content);
        addParam("Contactor", contactor);
        addParam("TelNum", telnum);
        addParam("ImagePath", "");
        addEncryptParam("LoginName", DeviceUtils.getAndroidID());
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ResultInfo resultInfo = null;
                try {
                    resultInfo = ResultInfo.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(resultInfo);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getFeedback(final RequestListener<List<FeedBInfo>> listener){
        newRequestParams("Query_FeedBackInfoNP/");
        // Looks up feedback by the device's Android ID in plain text, the same value sendFeedback
        // sends as UniqueCode.
        addParam("UniqueCode", DeviceUtils.getAndroidID());
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                try {
                    List<FeedBInfo> feedBInfos = FeedBInfo.analysisJson(s);
                    // The listener is called from inside the try; a parse exception gives null
                    // instead.
                    listener.result(feedBInfos);
                } catch (Exception e) {
                    listener.result(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void submitScore(final String subID, final int score, final RequestListener<ResultInfo> listener) {
        newRequestParams("Save_RouteEvaluate/");
        // The Android ID is sent encoded twice, as identifier and as account; the score goes as
        // plain text.
        addEncryptParam("UniqueIdentifier", DeviceUtils.getAndroidID());
        addEncryptParam("SubRouteID", subID);
        addEncryptParam("Account", DeviceUtils.getAndroidID());
        addParam("EvaluateValue", String.valueOf(score));
        addParam("Memo", "");
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ResultInfo resultInfo = null;
                try {
                    resultInfo = ResultInfo.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a reply marked successful reaches the listener as a ResultInfo, with a
                // thank-you toast. A refusal shows the server's error text and passes null, as
                // does a parse failure.
                if (resultInfo != null) {
                    if (resultInfo.isIsSuccess()) {
                        ToastUtil.shortToast("感谢您的评分");
                        listener.result(resultInfo);
                    }else {
                        ToastUtil.shortToast(resultInfo.getErrorInfo());
                        listener.result(null);
                    }
                }else {
                    listener.result(null);
                }
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void sendFeedback(String content, String type, String name, String mobile, final RequestListener<String> listener){
        // All values go as plain query text; the fields not supplied by the caller are sent empty,
        // and UniqueCode ties the entry to this device.
        newRequestParams("FeedBackInfoNP/");
        addParam("ContactInfo", "");
        addParam("Caption", "");
        addParam("Content", content);
        addParam("pName", name);
        addParam("pType", type);
        addParam("MailInfo", "");
        addParam("Mobile", mobile);
        addParam("UniqueCode", DeviceUtils.getAndroidID());
        addParam("ParentID", "");
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                // Success means a body of exactly "true"; anything else, such as "True" or the
                // word with quotes or spaces, counts as failure.
                if (s.equals("true")) {
                    ToastUtil.shortToast("提交成功！您的提交的意见在通过审核后，工作人员会进行回复，谢谢！");
                    listener.result(s);
                }else {
                    ToastUtil.shortToast("提交失败！");
                    listener.result(null);
                }
            }

            @Override
            public void fail() {
                ToastUtil.shortToast("提交失败！请检查网络连接并重试。");
                listener.result(null);
            }
        });
    }

    /**
     * 获取车辆图片
     * @param busNum
     * @param listener
     */
    public void getBusPicture(final String busNum, final RequestListener<String> listener) {
        // The bus id is sent encoded; the reply is read as a bare string, not parsed as JSON.
        newRequestParams("Query_GetPic/");
        addEncryptParam("Busid",  busNum);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                if (TextUtils.isEmpty(s)) {
                    listener.result(null);
                }else {
                    // Quotes and backslashes are stripped, so a quoted body "a\/b.jpg" becomes
                    // a/b.jpg. A body made only of those characters ends up empty and gives null.
                    String url = s.replace("\"","").replace("\\","");
                    if (TextUtils.isEmpty(url)) {
                        listener.result(null);
                    }else {
                        listener.result(url);
                    }
                }
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    /**
     * 获取欢迎动画
     * @param listener
     */
    public void getWelcomeImage(final RequestListener<List<BannerInfo>> listener){
        // Fixed UseFor "4"; the banner request itself is in getBannerInfo.
        getBannerInfo("4", listener);
    }

    /**
     * 获取首页轮播信息
     * @param listener
     */
    public void getHomeBannerInfo(final RequestListener<List<BannerInfo>> listener){
        // Fixed UseFor "3"; only the value differs from the other banner calls.
        getBannerInfo("3", listener);
    }

    /**
     * 获取周边页面的轮播信息
     * @param listener
     */
    public void getArroundBannerInfo(final RequestListener<List<BannerInfo>> listener){
        // Fixed UseFor "0"; only the value differs from the other banner calls.
        getBannerInfo("0", listener);
    }

    private void getBannerInfo(String useFor, final RequestListener<List<BannerInfo>> listener) {
        // Shared by getWelcomeImage, getHomeBannerInfo and getArroundBannerInfo; UseFor is sent as
        // plain text and a parse failure passes null.
        newRequestParams("QueryBannerInfo/");
        addParam("UseFor", useFor);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ArrayList<BannerInfo> bannerInfos = null;
                try {
                    bannerInfos = BannerInfo.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(bannerInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    /**
     * 获取首页推荐的POI
     * @param listener
     */
    public void getRecommendInfo(final RequestListener<List<PoiItem>> listener) {
        newRequestParams("QueryRecommendPOI/");
        // Position is read at call time; the reply is parsed as POIInfo and converted to PoiItem
        // objects for the map.
        addParam("latitude", String.valueOf(LocationUtil.getInstance().getLatitude()));
        addParam("longitude", String.valueOf(LocationUtil.getInstance().getLongitude()));
        addEncryptInfoAndSetTimeOut();
        showReq("poiinfo");
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ArrayList<POIInfo> poiInfos = null;
                List<PoiItem> poiItems = null;
                try {
                    poiInfos = POIInfo.analysisJson(s);
                    // A null parse skips the conversion, so the listener gets null rather than an
                    // empty list.
                    if (poiInfos != null) {
                        poiItems = POIInfo.ConvertToPOIItemList(poiInfos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(poiItems);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getPOIInfo(String key, final RequestListener<List<PoiItem>> listener) {
        // Same conversion as getRecommendInfo, for a search key around the current position.
        newRequestParams("QueryPOIInfoListByKey/");
        addParam("latitude", String.valueOf(LocationUtil.getInstance().getLatitude()));
        addParam("longitude", String.valueOf(LocationUtil.getInstance().getLongitude()));
        addParam("Searchkey", key);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ArrayList<POIInfo> poiInfos = null;
                List<PoiItem> poiItems = null;
                try {
                    poiInfos = POIInfo.analysisJson(s);
                    if (poiInfos != null) {
                        poiItems = POIInfo.ConvertToPOIItemList(poiInfos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(poiItems);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getQuickClassifyInfo(final RequestListener<List<POIClassifyInfo>> listener){
        // Sends only the common parameters; a parse failure passes null.
        newRequestParams("QueryPOIClassifyInfoList/");
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ArrayList<POIClassifyInfo> poiClassifyInfos = null;
                try {
                    poiClassifyInfos = POIClassifyInfo.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(poiClassifyInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getStationByName(String stationName, final RequestListener<List<StationBean>> listener) {
        newRequestParams("Query_ByStaName/");
        addParam("StationName", stationName);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
               // The parse result goes straight to the listener; no try/catch wraps it here.
               listener.result(StationBean.analysisJson(s));
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getRealTimeInfoByIdAndStationName(String routeID, String preStaName, String sufStaName, String num,
                                                  final RequestListener<List<StationRealTimeInfo>> listener){
        newRequestParams("Query_ByUidAndStationName/");
        // The route id goes as Uid with MapType fixed at "1"; station names and number go as plain
        // text.
        addParam("Uid", routeID);
        addParam("MapType", "1");
        addParam("StartStationName", preStaName);
        addParam("EndStationName", sufStaName);
        addParam("StationNum", num);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ArrayList<StationRealTimeInfo> stationRealTimeInfos = null;
                try {
                    stationRealTimeInfos = StationRealTimeInfo.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(stationRealTimeInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void queryBus(String name, final RequestListener<List<BusInfo>> listener){
        // Searches buses by partial name and returns a list.
        newRequestParams("Query_BusStateVague/");
        addParam("BusName", name);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                // The list type is given through a TypeToken so Gson can build BusInfo elements;
                // parsing is not wrapped in a try/catch here.
                List<BusInfo> busInfos = new Gson().fromJson(s, new TypeToken<List<BusInfo>>(){}.getType());
                listener.result(busInfos);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void queryBusState(String name, final RequestListener<BusInfo> listener){
        // Looks up one bus by name and parses the reply as a single BusInfo, with no try/catch.
        newRequestParams("Query_BusState/");
        addParam("BusName", name);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                BusInfo busInfo = new Gson().fromJson(s, BusInfo.class);
                listener.result(busInfo);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void checkBeer(String section, final RequestListener<ConfigInfo> listener) {
        // Fetches the configuration for a named section; a parse failure passes null.
        newRequestParams("Query_ConfigBySection/");
        addParam("section", section);
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                ConfigInfo configInfo = null;
                try {
                    configInfo = ConfigInfo.analysisJson(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.result(configInfo);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }

    public void getTypeEntry(final RequestListener<String> listener) {
        newRequestParams("Query_GetTypeEntry/");
        // Always asks for the "IDEATYPE" entries, and only rows of that type are deleted before
        // the new ones are saved.
        addParam("typeName", "IDEATYPE");
        addEncryptInfoAndSetTimeOut();
        getRequest(new RequestResultListener() {
            @Override
            public void success(String s) {
                try {
                    // The stored feedback types are replaced only by a good parse.
                    List<Typeentry> typeentries = Typeentry.analysisJson(s);
                    if (typeentries != null) {
                        DbUtil.getInstance().getDbManager().delete(Typeentry.class, WhereBuilder.b("TypeName", "=", "IDEATYPE"));
                        DbUtil.getInstance().getDbManager().save(typeentries);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener gets the raw reply text, not the parsed list, even when parsing
                // failed.
                listener.result(s);
            }

            @Override
            public void fail() {
                listener.result(null);
            }
        });
    }


    /********************************公用部分*************************************/



    private void getRequest(final RequestResultListener listener){
        // Sends req as a GET: the body string goes to success, and any error is printed and turned
        // into fail. Cancellation calls neither, so the caller's listener is then never called.
        x.http().get(req, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.success(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                listener.fail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void postRequest(final RequestResultListener listener){
        // POST counterpart of getRequest with the same mapping of success, error and cancellation.
        x.http().post(req, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.success(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                listener.fail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showReq(String tag) {
        // The parameter list's string form loses its first and last characters and its ", "
        // separators become "&", so "[x, y]" turns into "x&y", appended after "?" to the request's
        // string for the log.
        String p = req.getStringParams().toString();
        String s = p.substring(1, p.length() - 1).replace(", ", "&");
        LogUtil.show(tag, req.toString() + "?" + s);
    }


    /**
     * Builds a TLS context whose trust manager accepts only the certificate in the asset
     * "server.crt", so server chains not leading to it are refused. Any exception, such as a
     * missing asset or an unreadable certificate, is printed and null is returned.
     */
    public static SSLContext getSSLContext(Context context){
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream cert = context.getAssets().open("server.crt");
            Certificate ca;
            try {
                // The certificate stream is closed in finally, so it is released even when parsing
                // throws.
                ca = cf.generateCertificate(cert);
                LogUtil.show("REQ", ca.getPublicKey().toString());
            } finally {
                cert.close();
            }
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty in-memory keystore; the one certificate is then
            // added under the alias "trust".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; the context is stored in
            // the static field and also returned.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            return sslContext;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
