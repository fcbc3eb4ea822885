/*
 * Shows the about-us page in two requests: news of type "10" is fetched first, and the ID of its
 * first entry is used to fetch that item's HTML into the WebView. onCreate binds the views, then
 * runs initView, initEvent and initData in that order. initView attaches a chrome client that
 * drives the progress bar, and initData starts the requests. Back presses step through WebView
 * history before leaving the screen.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.network.MyWebChromeClient;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;

public class AboutUsActivity extends BaseActivity {
	private ImageView iv_left;
    private TextView tv_title;
	private WebView wvContent;
	private ProgressBar progressBar;

	public static void start(Context context) {
		context.startActivity(new Intent(context, AboutUsActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		wvContent = (WebView) findViewById(R.id.wv_content);

		initView();
		initEvent();
		initData();
	}

	private void initData() {
		tv_title.setText(R.string.about_us);
		// A null or empty list does nothing, with no toast. Only an empty ID on the first entry
		// shows the loading error.
		RequestUtil.getInstance().getBusNewsByType("10", list -> {
			if (list != null && list.size() > 0) {
				String id = list.get(0).getID();
				if (!TextUtils.isEmpty(id)) {
					getBusNewsByID(list.get(0).getID());
				} else {
					ToastUtil.shortToast(getString(R.string.msg_loading_error));
				}
			}
		});
	}

	private void initEvent() {
		iv_left.setOnClickListener(view -> finish());
	}

	private void initView() {
	    wvContent.setWebChromeClient(new MyWebChromeClient(progressBar));
	}

	private void getBusNewsByID(String id) {
		RequestUtil.getInstance().getBusNewsByID(id, list -> {
			if (list != null && list.size() > 0) {
				String content = list.get(0).getContent();
				// Loads the content as an HTML string with no base or history URL, using the MIME
				// type from resources and UTF-8.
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
}
