/*
 * Settings screen that routes taps to reminder settings, an update check, the AMap offline-map
 * screen and web pages for the data-collection and third-party-sharing lists. It also builds a
 * tappable service-agreement and privacy line. An entry whose URL string resource is empty is
 * hidden. onActivityResult relays a RESULT_OK with request code 3 upward and finishes, so a
 * forced-update exit passes through this screen to its own caller.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.blankj.utilcode.util.SpanUtils;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;

public class AppSettingActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

	private ImageView iv_left;
	private TextView tv_title;
	private TextView tv_remind;
	private TextView tv_update;
	private TextView tv_offlinemap;
	private TextView tv_collect;
	private TextView tv_sdk;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 3 is forwarded. For example, leaving a forced update
		// sets RESULT_OK, so this screen copies that data as its own result and closes too.
		if (resultCode == RESULT_OK && requestCode == 3) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
		setContentView(R.layout.activity_appsetting);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_offlinemap = (TextView) findViewById(R.id.tv_offlinemap);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_sdk = (TextView) findViewById(R.id.tv_sdk);

		tv_title.setText(R.string.settings);

		iv_left.setOnClickListener(this);
		tv_remind.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		tv_offlinemap.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_sdk.setOnClickListener(this);

		// Hiding the entry when its URL resource is empty means a tap can never open a page with
		// no address.
		if (TextUtils.isEmpty(getResources().getString(R.string.collect_url))) {
            tv_collect.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(getResources().getString(R.string.sdk_url))) {
            tv_sdk.setVisibility(View.GONE);
        }

        showPrivacy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		case R.id.tv_remind:
			startActivity(new Intent(AppSettingActivity.this, RemindSettingActivity.class));
			break;
        case R.id.tv_update:
            // Passes this activity and ToastUtil.shortToast as the callback, so whatever the check
            // reports is shown as a short toast.
            RequestUtil.getInstance().checkForUpdate(this, ToastUtil::shortToast);
            break;
		case R.id.tv_offlinemap:
			startActivity(new Intent(this, OfflineMapActivity.class));
			break;
		case R.id.tv_collect:
            WebviewActivity.start(mContext, "个人信息收集清单", getResources().getString(R.string.collect_url), false);
            break;
		case R.id.tv_sdk:
            WebviewActivity.start(mContext, "第三方信息共享清单", getResources().getString(R.string.sdk_url), false);
            break;
		default:
			break;
		}
	}

    private TextView tv_privacy;
    /**
     * Builds the text "服务协议 | 隐私政策", where each label is a ClickableSpan that opens its own URL
     * resource in WebviewActivity. Each span's updateDrawState paints the label blue without an
     * underline. The separator between them is plain, untappable text.
     */
    private void showPrivacy() {
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        SpanUtils su = new SpanUtils()
                .append("服务协议").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebviewActivity.start(mContext, "服务协议", getResources().getString(R.string.useragreement_url), false);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.text_blue));
                        ds.setUnderlineText(false);
                    }
                }).append(" | ")
                .append("隐私政策").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebviewActivity.start(mContext, "隐私政策", getResources().getString(R.string.privacy_url), false);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.text_blue));
                        ds.setUnderlineText(false);
                    }
                });
        // Spans receive taps only with LinkMovementMethod set. The transparent highlight stops a
        // coloured background from flashing behind a pressed label.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
        tv_privacy.setText(su.create());
    }
}
