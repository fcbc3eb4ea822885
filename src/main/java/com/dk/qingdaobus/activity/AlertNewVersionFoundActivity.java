/*
 * Shows an update prompt. start() packs the URL, version and force flag into extras and launches
 * this screen for a result with request code 3. onCreate reads those extras and picks the wording
 * for forced or optional mode. Tapping the backdrop or the left button goes through onBackPressed,
 * while the right button hands the URL to another app. In forced mode both paths set RESULT_OK
 * before closing, so the caller can close in turn.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dk.qingdaobus.R;

/**
 * 发现新版本
 */
public class AlertNewVersionFoundActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so every instance shares the flag. Each launch overwrites it from its extra, which
	 * defaults to false when absent.
	 */
	private static boolean sForceToUpdate;
	/** 下载最新版的路径 **/
	private String UrlStr;
	/** 版本号 **/
	private String EditionNum;
	/** 更新中 **/
	private boolean updating = false;

	private LinearLayout llAll;
	private TextView tvInfo;
	private ProgressBar pbProgress;
	private View vDevider;
	private LinearLayout llButtons;
	private TextView tvLeft;
	private TextView tvRight;

	public static void start(Activity activity, String urlStr, String editionNum, boolean forceUpdate) {
		Intent intent = new Intent(activity, AlertNewVersionFoundActivity.class);
		intent.putExtra("UrlStr", urlStr);
		intent.putExtra("EditionNum", editionNum);
		intent.putExtra("forceUpdate", forceUpdate);
		// Request code 3 is the value AppSettingActivity.onActivityResult checks before relaying
		// the result.
		activity.startActivityForResult(intent, 3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_new_version_found);

		UrlStr = getIntent().getStringExtra("UrlStr");
		EditionNum = getIntent().getStringExtra("EditionNum");
		sForceToUpdate = getIntent().getBooleanExtra("forceUpdate", false);

		llAll = (LinearLayout) findViewById(R.id.ll_all);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
		vDevider = findViewById(R.id.v_devider);
		llButtons = (LinearLayout) findViewById(R.id.ll_buttons);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvRight = (TextView) findViewById(R.id.tv_right);

		llAll.setOnClickListener(this);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		if (sForceToUpdate) {
			tvInfo.setText("发现新版本\n您当前的版本将不能继续使用");
			tvLeft.setText("退出");
		} else {
			tvInfo.setText("发现新版本，下载并安装最新版本？");
			tvLeft.setText("暂不更新");
		}
		tvRight.setText("下载并安装");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_all:
			onBackPressed();
			break;
		case R.id.tv_left:
			onBackPressed();
			break;
		// Hands the download URL to whichever app handles ACTION_VIEW, then closes without
		// waiting; a forced update closes its caller too, as on exit.
		case R.id.tv_right:
			Uri uri = Uri.parse(UrlStr);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			if (sForceToUpdate) {
				setResult(RESULT_OK, new Intent());
			}
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While updating is true, back is ignored completely: no result is set and the screen
		// stays open.
		if (updating) {
			return;
		}

		if (sForceToUpdate) {
			setResult(RESULT_OK, new Intent());
		}
		super.onBackPressed();
	}
}
