/*
 * Shows a web page inside the app, with an optional title and an optional share button. Callers go
 * through the static start overloads, which store the title, URL and share flag in static fields
 * before launching; onCreate then reads those fields to build the views and load the page. Links
 * followed inside the page stay in the same WebView, and back walks its history before closing the
 * screen. The share button opens a share board built from the current URL and title, and share
 * errors or cancels show a toast.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.network.MyWebChromeClient;
import com.dk.qingdaobus.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class WebviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The launch arguments live in static fields, not Intent extras, so every instance reads
     * whatever the latest start call wrote, including later in share and onDestroy.
     */
    private static boolean sShowShare = true;
    private static String sTitle = "";
    private static String sUrl = "";
    private Context mContext = this;
    private ImageView iv_left;
    private TextView tv_title;
    private ProgressBar mProgressBar;
    private WebView webview = null;
    private TextView tv_share;

    /**
     * A call with no title hides the title bar text and leaves sharing on.
     */
    public static void start(Context context, String url) {
        start(context, "", url);
    }

    public static void start(Context context, String title, String url) {
        start(context, title, url, true);
    }

    public static void start(Context context, String title, String url, boolean showShare) {
        sTitle = title;
        sUrl = url;
        sShowShare = showShare;
        Intent intent = new Intent(context, WebviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        initView();
        initEvent();
        initData();
    }

    private void initEvent() {
        iv_left.setOnClickListener(v -> finish());
        tv_share.setOnClickListener(this);
    }

    private void initData() {
        if (!sUrl.startsWith("http")) {
            sUrl = "http://" + sUrl;
        }
        webview.loadUrl(sUrl);
        webview.setWebChromeClient(new MyWebChromeClient(mProgressBar));
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //防止调用系统针对url
                view.loadUrl(url);
                // Returning true tells the WebView this load is already handled by the loadUrl
                // call above.
                return true;
            }
        });
    }

    private void initView() {
        iv_left = findViewById(R.id.iv_left);
        tv_title = findViewById(R.id.tv_title);
        mProgressBar = findViewById(R.id.mProgressBar);
        webview = findViewById(R.id.webview);
        // JavaScript is enabled, and scripts may open windows without a user gesture.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        tv_share = findViewById(R.id.tv_share);
        //适应屏幕
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setLoadWithOverviewMode(true);

        // GONE removes the title view from layout entirely when there is no title.
        if (TextUtils.isEmpty(sTitle)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(sTitle);
        }

        // The share button is hidden when the share URL constant is empty or the caller passed
        // false; INVISIBLE keeps its space in the layout.
        if (TextUtils.isEmpty(MyConstants.AppShareUrl) || !sShowShare) {
            tv_share.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView and closes the screen only at
        // the first page.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        // The share title is the app name; the description is the page title, or "来自" plus the app
        // name plus "的分享" when no title was given.
        String title = AppUtils.getAppName();
        String text = WebviewActivity.sTitle;
        if (TextUtils.isEmpty(text)) {
            text = "来自" + getResources().getString(R.string.app_name) + "的分享";
        }

        UMWeb web = new UMWeb(sUrl);
        web.setTitle(title);//标题
        web.setDescription(text);//描述
        web.setThumb(new UMImage(mContext, R.mipmap.ic_launcher));

        // mContext is this activity, so the cast to Activity holds.
        ShareAction share = new ShareAction((Activity) mContext).setCallback(umShareListener);
        // SINA is offered only when its key constant is set; the two WEIXIN targets are always
        // listed.
        if (TextUtils.isEmpty(MyConstants.SINA_KEY)) {
            share.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            share.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        }
        share.withMedia(web);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        share.open(config);
    }

    /**
     * Only failures and cancellations give feedback; the start and success callbacks do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.longToast("分享失败！" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.longToast("分享已取消！");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it can finish a share that returned through
        // another activity.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is released only when the static share flag, as set by the latest start call, is
        // true.
        if (sShowShare) {
            UMShareAPI.get(mContext).release();
        }
    }
}
