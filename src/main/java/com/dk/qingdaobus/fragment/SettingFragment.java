/*
 * The "my" tab screen, which offers links to other screens, a user header, an unread-news dot and
 * a share action. onCreateView binds the views and hides entries according to MyConstants flags
 * and empty URLs. onActivityCreated wires the clicks, fills the header and dot, then registers a
 * local broadcast receiver; onDestroyView unregisters it. loadUser reads MyApplication.User and
 * refreshNews reads the stored news list; both are rerun from broadcasts, and refreshNews also
 * runs on every resume. Results from the settings screen can close the host activity, and every
 * result is passed on to the Umeng share SDK, which onDestroy releases.
 */
package com.dk.qingdaobus.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.AboutUsActivity;
import com.dk.qingdaobus.activity.AppSettingActivity;
import com.dk.qingdaobus.activity.ArroundQuickSearchActivity;
import com.dk.qingdaobus.activity.BusNewsListActivity;
import com.dk.qingdaobus.activity.CheckMoreServicesActivity;
import com.dk.qingdaobus.activity.FeedbackListActivity;
import com.dk.qingdaobus.activity.FindLostListActivity;
import com.dk.qingdaobus.activity.WebviewActivity;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.global.MyApplication;
import com.dk.qingdaobus.tools.MyStringHelper;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from the container in onCreateView, so it stays null until the view is created;
     * share() later casts it to Activity.
     */
    private Context mContext;
    private LinearLayout ll_feedback;
    private LinearLayout ll_lost;
    private RelativeLayout rl_businfo;
    private LinearLayout ll_arround;
    private TextView tv_setting;
    private LinearLayout ll_about_us;
    private TextView tv_version;
    private LinearLayout ll_help;
    private TextView tv_help;
    private LinearLayout ll_share;
    private TextView tv_share;
    private TextView tv_more_service;
    private ImageView img_busnewspoint;
    private ImageView img_user;
    private TextView tv_username;
    private TextView tv_news;

    @Override
    public void onDestroyView() {
        // Removes the receiver registered in onActivityCreated before the views it updates are
        // torn down.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // This context is used for starting activities, for the broadcast manager and for the
        // share SDK.
        mContext = container.getContext();
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field is already bound when clicks are wired and
        // loadUser and refreshNews write to the views.
        initEvent();
        loadUser();
        refreshNews();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
                MessageManager.getInstance().getIntentFilter());
    }

    private void initEvent() {
        // The help and share rows take clicks on their text views tv_help and tv_share, not on the
        // row layouts, which initView only hides.
        ll_feedback.setOnClickListener(this);
        ll_lost.setOnClickListener(this);
        rl_businfo.setOnClickListener(this);
        ll_arround.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_more_service.setOnClickListener(this);
        img_user.setOnClickListener(this);
        tv_username.setOnClickListener(this);
    }

    private void initView(View view) {
        ll_feedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
        ll_lost = (LinearLayout) view.findViewById(R.id.ll_lost);
        rl_businfo = (RelativeLayout) view.findViewById(R.id.rl_businfo);
        ll_arround = (LinearLayout) view.findViewById(R.id.ll_arround);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        ll_about_us = (LinearLayout) view.findViewById(R.id.ll_about_us);
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        ll_help = (LinearLayout) view.findViewById(R.id.ll_help);
        tv_help = (TextView) view.findViewById(R.id.tv_help);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_more_service = (TextView) view.findViewById(R.id.tv_more_service);
        img_busnewspoint = (ImageView) view.findViewById(R.id.img_busnewspoint);
        img_user = (ImageView) view.findViewById(R.id.img_user);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_news = (TextView) view.findViewById(R.id.tv_news);

        // Hidden entries keep their click listeners, but a GONE view cannot be tapped.
        if (!MyConstants.MORE_FUNCTIONS_SHOW) {
            tv_more_service.setVisibility(View.GONE);
        }
        if (!MyConstants.FIND_LOST_SHOW) {
            ll_lost.setVisibility(View.GONE);
        }
        if (MyConstants.NEWS_FRAGMENT_SHOW) {
            tv_news.setText(R.string.route_news);
        }
        // The version name is shown after the label "当前版本：".
        tv_version.setText(String.format("当前版本：%s", MyApplication.getVersionName()));
        if(!MyConstants.LOGIN_SHOW){
            img_user.setVisibility(View.GONE);
            tv_username.setVisibility(View.GONE);
        }
        // With no share URL the whole share row is hidden, so the "in development" toast in
        // share() is only a fallback.
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            ll_share.setVisibility(View.GONE);
        }
        // The help row is hidden when the same user-guide URL that the tv_help click opens is
        // empty.
        if (TextUtils.isEmpty(getResources().getString(R.string.userguide_url))) {
            ll_help.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id; a view id with no case does nothing.
        switch (view.getId()) {
            case R.id.ll_feedback:
                startActivity(new Intent(mContext, FeedbackListActivity.class));
                break;
            case R.id.ll_arround:
                startActivity(new Intent(mContext, ArroundQuickSearchActivity.class));
                break;
            case R.id.ll_lost:
                startActivity(new Intent(mContext, FindLostListActivity.class));
                break;
            case R.id.rl_businfo:
                // Passes the same "0" category that refreshNews uses to look up unread news.
                BusNewsListActivity.start(mContext, "0",null);
                break;
            case R.id.tv_setting:
                // A forced update's exit comes back on request code 3 as RESULT_OK and closes the
                // app in onActivityResult below.
                startActivityForResult(new Intent(mContext, AppSettingActivity.class), 3);
                break;
            case R.id.tv_help:
                // Opens the user-guide URL from string resources in WebviewActivity, titled
                // "使用手册".
                WebviewActivity.start(mContext, "使用手册", getResources().getString(R.string.userguide_url), false);
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.tv_more_service:
                startActivity(new Intent(mContext, CheckMoreServicesActivity.class));
                break;
            case R.id.ll_about_us:
                AboutUsActivity.start(mContext);
                break;
        }
    }

    /**
     * Created with the fragment, so the same instance is registered in onActivityCreated and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login or photo change reloads the header and a news refresh re-checks unread news;
            // other flags are ignored.
            int flag = MessageManager.getInstance().getFlag(intent);
            switch (flag) {
                case MessageManager.LOGIN_STATUS_CHANGED:
                    loadUser();
                    break;
                case MessageManager.USER_PHOTO_CHANGED:
                    loadUser();
                    break;
                case MessageManager.NEWS_REFRESHED:
                    refreshNews();
                    break;
            }
        }
    };

    /**
     * With no logged-in user, the default avatar and the "登录/注册>" prompt are set only when the
     * label does not already show the prompt, so repeated calls change nothing. With a user, the
     * photo URL has its backslashes stripped and is loaded into a circular image by xUtils; if the
     * photo is empty, the previous image stays. The nickname is then shown, masked when needed.
     */
    private void loadUser() {
        if (MyApplication.User == null) {
            if (!tv_username.getText().toString().equals("登录/注册>")) {
                img_user.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_user_default_head));
                tv_username.setText("登录/注册>");
            }
        } else {
            if (!TextUtils.isEmpty(MyApplication.User.getPhoto())) {
                String url = MyApplication.User.getPhoto().replace("\\", "");
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setCircular(true)
                        .build();
                x.image().bind(img_user, url, imageOptions);
            }
            String nickName = MyApplication.User.getNickName();
            // A nickname that MyStringHelper.isDigit accepts and that has 7 or more characters
            // keeps its first three and everything from index 7 on. For example "13812345678"
            // becomes "138****5678" and "1234567" becomes "123****".
            if (MyStringHelper.isDigit(nickName) && nickName.length() >= 7) {
                nickName = nickName.substring(0, 3) + "****" + nickName.substring(7);
            }
            tv_username.setText(nickName);
        }
    }

    /**
     * Hides the dot first, then shows it as soon as one unread item is found. An empty list
     * therefore leaves the dot hidden.
     */
    private void refreshNews() {
        img_busnewspoint.setVisibility(View.GONE);
        List<BusCompInfoSummary> list = RequestUtil.getInstance().getBusNewsFromDatabase("0");
        for (BusCompInfoSummary busCompInfoSummary : list) {
            if (!busCompInfoSummary.isRead()) {
                img_busnewspoint.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the unread state each time the fragment resumes, in addition to the
        // NEWS_REFRESHED broadcast.
        refreshNews();
    }

    /**
     * With no share URL only a toast is shown. Otherwise a web link is built, titled with the app
     * name, with a fixed description and the launcher icon as thumbnail. It is offered on WeChat
     * and WeChat Moments, plus Sina Weibo only when SINA_KEY is set, on a board with circular item
     * backgrounds. The outcome is reported through umShareListener.
     */
    private void share() {
        String url = MyConstants.AppShareUrl;
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showLong("正在开发中！");
        } else {
            String title = AppUtils.getAppName();
            String text = "最好用的公交查询App";
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(text);
            web.setThumb(new UMImage(mContext, R.mipmap.ic_launcher));
            // The cast requires the context taken from the container to be an Activity.
            ShareAction shareAction = new ShareAction(((Activity) mContext));
            shareAction.setCallback(umShareListener);
            if (TextUtils.isEmpty(MyConstants.SINA_KEY)) {
                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
            } else {
                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
            }
            shareAction.withMedia(web);
            ShareBoardConfig config = new ShareBoardConfig();
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            shareAction.open(config);
        }
    }

    /**
     * A start or a successful result shows nothing; an error toasts the throwable's message and a
     * cancel toasts a notice.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the startActivityForResult call made for tv_setting.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
        // Runs for every request code, including 3, so the share SDK receives results from the
        // platforms it opened.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the share SDK's resources for this context once the fragment is destroyed.
        UMShareAPI.get(mContext).release();
    }

}
