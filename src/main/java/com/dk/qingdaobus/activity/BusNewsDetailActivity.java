/*
 * Shows one news item. start() passes a parcelable summary whose title, time, route and station
 * fill the header at once. The summary's ID is then used to fetch the full HTML into the WebView
 * while a progress dialog shows. A share button, made visible only when the share URL resource is
 * non-empty, builds a link from that URL plus the ID and opens the Umeng share board. Umeng also
 * gets the activity results in onActivityResult and is released in onDestroy.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.dk.customwidget.dialog.MyProcessDialog;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.network.MyWebChromeClient;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class BusNewsDetailActivity extends BaseActivity {
	private Context mContext = this;
	private ImageView iv_left;
    private ImageView iv_right;
	private WebView wvContent;
	private ProgressBar progressBar;
	private LinearLayout ly_tags;
	private TextView tv_title;
	private TextView tv_newstitle;
	private TextView tv_newsdate;
	private TextView tv_routetag;
	private TextView tv_stationtag;

	private MyProcessDialog processDialog = null;

    private BusCompInfoSummary mSummary;

	/**
	 * A null summary starts nothing. initData relies on this, since it reads mSummary without a
	 * null check.
	 */
	public static void start(Context context, BusCompInfoSummary summary) {
        if (summary == null) {
            return;
        }
        Intent intent = new Intent(context, BusNewsDetailActivity.class);
        intent.putExtra("summary", summary);
        context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_news_detail);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		ly_tags = (LinearLayout) findViewById(R.id.ly_tags);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_newstitle = (TextView) findViewById(R.id.tv_newstitle);
		tv_newsdate = (TextView) findViewById(R.id.tv_newsdate);
		tv_routetag = (TextView) findViewById(R.id.tv_routetag);
		tv_stationtag = (TextView) findViewById(R.id.tv_stationtag);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		wvContent = (WebView) findViewById(R.id.wv_content);

        wvContent.setWebChromeClient(new MyWebChromeClient(progressBar));
		processDialog = new MyProcessDialog(mContext);
		
		iv_left.setOnClickListener(v -> finish());
        iv_right.setImageResource(R.drawable.btn_share);
        iv_right.setOnClickListener(v -> share());
        // The button is only ever made visible here; otherwise it keeps the visibility set in the
        // layout.
        if (!TextUtils.isEmpty(getResources().getString(R.string.sharenews_url))) {
            iv_right.setVisibility(View.VISIBLE);
        }
		
		initData();
	}

	private void initData() {
		mSummary = getIntent().getParcelableExtra("summary");
		tv_title.setText(R.string.bus_news);
		tv_newstitle.setText(mSummary.getTitle());
		tv_newsdate.setText(mSummary.getRealeaseTime());
		// The tag row is hidden first and shown if either the route or the station name is
		// non-empty. Each TextView is set separately, so a missing name leaves that view's layout
		// text in place.
		ly_tags.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(mSummary.getRouteName())) {
			tv_routetag.setText(mSummary.getRouteName());
			ly_tags.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(mSummary.getStationName())) {
			tv_stationtag.setText(mSummary.getStationName());
			ly_tags.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(mSummary.getID())) {
			getBusNewsByID(mSummary.getID());
		} else {
			Toast.makeText(mContext, getString(R.string.msg_loading_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void getBusNewsByID(String id) {
		// The dialog is dismissed first thing in the callback, whatever the result. A null or
		// empty list leaves the WebView blank.
		processDialog.show();
		RequestUtil.getInstance().getBusNewsByID(id, list -> {
			processDialog.dismiss();
			if (list != null && list.size() > 0) {
				String content = list.get(0).getContent();
				wvContent.loadDataWithBaseURL(null, content, getString(R.string.mime_type), "utf-8", null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 如果页面含有WebView控件，并且含有前一级页面，返回前一级页面
		if (wvContent.canGoBack()) {
		    wvContent.goBack();
		} else {
		    super.onBackPressed();
		}
	}

    /**
     * Start and success are silent. An error toasts the throwable's message, and a cancel toasts a
     * notice.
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

    /**
     * The share title is the app name. The description is the news title, or "来自<app name>的分享"
     * when that is empty. The link is the share URL resource with the ID appended, so a base
     * ending in "id=" and ID "42" gives "...id=42". The launcher icon is the thumbnail.
     */
    private void share() {
        String title = AppUtils.getAppName();
        String text = mSummary.getTitle();
        if (TextUtils.isEmpty(text)) {
            text = "来自" + getResources().getString(R.string.app_name) + "的分享";
        }
        String url = getResources().getString(R.string.sharenews_url) + mSummary.getID();
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(text);
        UMImage image = new UMImage(mContext, R.mipmap.ic_launcher);
        web.setThumb(image);

        // The cast holds because mContext is this activity.
        ShareAction shareAction = new ShareAction((Activity) mContext).setCallback(umShareListener);
        // WeChat and WeChat Moments are always offered. QQ is added only when MyConstants.QQ_KEY
        // is non-empty.
        if (TextUtils.isEmpty(MyConstants.QQ_KEY)) {
            shareAction .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            shareAction .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
        }
        shareAction .withMedia(web);
        //自定义面板
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);//条目背景图形，BG_SHAPE_CIRCULAR=圆形；BG_SHAPE_NONE=无图形

        shareAction.open(config);
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so Umeng can finish the callbacks that return from the share target
        // apps.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases Umeng's hold on this context when the screen is destroyed.
        UMShareAPI.get(mContext).release();
    }
}
