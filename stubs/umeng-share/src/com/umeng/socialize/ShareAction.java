/*
 * Stand-in for the Umeng share SDK's ShareAction and its share board (the SDK can't be had here).
 * The board offers the platforms of the display list; no share client is on this device, so a
 * share on any platform ends in onError on the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    private final Activity activity;
    private UMShareListener callback;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public void share() {
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        callback.onError(platform, new Throwable("没有安装" + platform + "客户端"));
    }

    /**
     * Shows the share board: one button for each platform of the display list.
     */
    public void open(ShareBoardConfig config) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(android.view.Gravity.CENTER);
        AlertDialog board = new AlertDialog.Builder(activity).setTitle("分享到").setView(row).create();
        for (SHARE_MEDIA item : displayList) {
            Button button = new Button(activity);
            button.setText(item.toString());
            button.setTextColor(Color.BLACK);
            if (config != null && config.getMenuItemBackgroundShape() == ShareBoardConfig.BG_SHAPE_CIRCULAR) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Color.LTGRAY);
                button.setBackground(circle);
            }
            button.setOnClickListener(v -> {
                board.dismiss();
                setPlatform(item).share();
            });
            row.addView(button);
        }
        board.show();
    }
}
