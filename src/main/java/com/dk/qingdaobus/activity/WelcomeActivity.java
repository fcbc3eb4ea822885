/*
 * Splash screen that shows a cached start image for two seconds and then decides between first-use
 * consent and the main screen. The decision looks up stored AppUseRecord rows for the current
 * versionName: if there are none, a privacy dialog that cannot be dismissed is shown; otherwise
 * startApp runs and MainActivity opens. Accepting the dialog saves a record for this version, runs
 * startApp and opens NewUserGuideActivity; declining ends the process. startApp also fetches a new
 * start image URL into SPUtils under "StartPage", which onCreate shows on a later launch.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.dbmodel.AppUseRecord;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.RequestUtil;
import com.umeng.commonsdk.UMConfigure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 欢迎界面
 */

public class WelcomeActivity extends BaseActivity {
    private Context mContext;
    private ImageView iv_welcome;
    private final Handler handler = new Handler();

    /**
     * 判断栈中是否存在Activity，存在则finish
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // When the launcher starts this screen while the app's task already has activities, it
        // closes at once so the running task is not restarted.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        iv_welcome = findViewById(R.id.iv_welcome);
        String picUrl = SPUtils.getInstance().getString("StartPage");
        // The image URL was saved by getStartPagePicture during an earlier launch, so a fresh
        // install shows the layout's default image.
        if (!TextUtils.isEmpty(picUrl)) {
            //有缓存的图片地址时使用glide加载，否则显示默认图片
            Glide.with(this).load(picUrl).into(iv_welcome);
        }
        //显示欢迎界面并跳转至主界面
        handler.postDelayed(this::goToMainActivity, 2000);
    }

    @Override
    protected void onDestroy() {
        // A splash closed early, by back, neither shows the consent nor opens the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * app开始加载数据
     */
    private void startApp() {
        // startApp runs only after consent, either just given or recorded for this version
        // earlier, so SDK setup and network requests wait for it.
        UMConfigure.init(mContext, UMConfigure.DEVICE_TYPE_PHONE, "");
        checkUpdate();//检查更新
        LocationUtil.getInstance().getLocation(null);
        RequestUtil.getInstance().refreshNews();
        //获取广告页图片
        getStartPagePicture();
    }

    /**
     * @return 获取使用记录
     */
    private List<AppUseRecord> getUseList() {
        // Stays null if the package lookup or database query throws; goToMainActivity treats null
        // the same as no rows and shows the consent dialog.
        List<AppUseRecord> useList = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            // Rows are matched by versionName, so installing a build with a new versionName asks
            // for consent again.
            useList = DbUtil.getInstance().getDbManager().selector(AppUseRecord.class)
                    .where("VersionNumber", "=", version).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return useList;
    }

    /**
     * 保存使用过APP的版本
     */
    private void saveUseList() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            AppUseRecord record = new AppUseRecord();
            // Stored as text in "yyyy-MM-dd HH:mm:ss" form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            record.setUseDateTime(sdf.format(new Date()));
            record.setVersionNumber(version);
            DbUtil.getInstance().getDbManager().save(record);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 进入主页面
     */
    private void goToMainActivity() {
        List<AppUseRecord> useList = getUseList();
        // An empty or null record list counts as first use of this version.
        if (useList == null || useList.size() == 0) {
            showPrivacyDialog();
        } else {
            startApp();
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            WelcomeActivity.this.startActivity(intent);
            WelcomeActivity.this.finish();
        }
    }

    private void checkUpdate() {
        // Both requests get no-op callbacks, so this screen ignores their results.
        RequestUtil.getInstance().getAllRouteData(routes -> {});
        RequestUtil.getInstance().getTypeEntry(s -> {});
    }

    /**
     * 获取欢迎页面图片地址
     */
    private void getStartPagePicture() {
        RequestUtil.getInstance().getWelcomeImage(banners -> {
            String url = "";
            // Only the first banner's URL is kept, and an empty URL leaves the cached value as it
            // was.
            if (banners == null || banners.size() == 0) return;
            url = banners.get(0).getBannerurl();
            if (!TextUtils.isEmpty(url)) {
                SPUtils.getInstance().put("StartPage", url);
            }
        });
    }

    private void showPrivacyDialog() {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append("请您认真阅读并同意服务协议和隐私政策，以了解我们的服务内容，和我们在收集和使用您相关个人信息时的处理规则。我们将严格按照服务协议和隐私政策为您提供服务，保护您的个人信息。");
        spanUtils.append("《服务协议》").setClickSpan(new ClickableSpan() {
            public void onClick(@NonNull View widget) {
                // Opens the agreement with sharing off; the dialog stays open underneath, so the
                // user comes back to it with back.
                WebviewActivity.start(mContext, "服务协议", getResources().getString(R.string.useragreement_url), false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_blue));    // 设置文本颜色
                ds.setUnderlineText(false);      // 去除超链接的下划线
            }
        });
        spanUtils.append("《隐私政策》").setClickSpan(new ClickableSpan() {
            public void onClick(@NonNull View widget) {
                WebviewActivity.start(mContext, "隐私政策", getResources().getString(R.string.privacy_url), false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_blue));    // 设置文本颜色
                ds.setUnderlineText(false);      // 去除超链接的下划线
            }
        });
        // autoDismiss false and cancelable false mean back and outside taps do not close the
        // dialog; only the two buttons do.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.dialog_privacy, false)
                .theme(Theme.LIGHT)
                .autoDismiss(false)
                .cancelable(false)
                .build();
        final View customView = dialog.getCustomView();
        TextView tvContent = customView.findViewById(R.id.tv_content);
        TextView tvOk = customView.findViewById(R.id.tv_ok);
        TextView tvCancel = customView.findViewById(R.id.tv_cancel);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));//内容中超链接的背景色改为透明色
        tvContent.setText(spanUtils.create());//注意写在setMovementMethod的后面
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Saving the record before leaving means the next launch for this version skips
                // the dialog and goes straight to MainActivity.
                saveUseList();
                startApp();
                Intent intent = new Intent(WelcomeActivity.this, NewUserGuideActivity.class);
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Declining ends the process without saving a record, so the dialog returns on the
                // next launch.
                System.exit(0);
            }
        });
        dialog.show();
    }
}
