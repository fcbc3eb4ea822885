/*
 * Shows the user's submitted feedback in a pull-to-refresh list, with a placeholder text when
 * there is none. onCreate binds the views, wires the listeners and then loads data. Every load
 * goes through getFeedback, which is called on start, on pull-down and when FeedbackNewActivity
 * returns RESULT_OK. The title-bar phone icon opens a dialog of numbers that launches the dialer.
 */
package com.dk.qingdaobus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.FeedbackAdapter;
import com.dk.qingdaobus.bean.FeedBInfo;
import com.dk.qingdaobus.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈列表界面
 */
public class FeedbackListActivity extends BaseActivity {
    private Context mContext = this;

    //控件
    private ImageView iv_left,iv_call,iv_add;
    private TextView tv_title,tv_none;
    private ListView listview;
    private XRefreshView xrefreshview;

    //数据
    private List<FeedBInfo> feedbacklist=new ArrayList<>();
    /**
     * Wraps the same feedbacklist object, so changes made in getFeedback reach the ListView once
     * notifyDataSetChanged is called.
     */
    private FeedbackAdapter fadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        // Order matters: initEvent and initData use the view fields set by initView, and initData
        // must create fadapter before any getFeedback callback touches it.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        fadapter=new FeedbackAdapter(mContext,feedbacklist);
        listview.setAdapter(fadapter);
        tv_title.setText(R.string.feedback);

        getFeedback();
    }

    private void initEvent() {
        // The back arrow simply closes this screen.
        iv_left.setOnClickListener(view -> finish());

        iv_add.setOnClickListener(view->{
            // Request code 0 is the value onActivityResult checks to reload the list after a new
            // feedback is saved.
            startActivityForResult(new Intent(mContext, FeedbackNewActivity.class),0);
        });

        iv_call.setOnClickListener(view->{
            // The dialog rows are the PHONE_NO entries themselves, so the clicked index `which`
            // picks the matching number below.
            final String[] items = MyConstants.PHONE_NO;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(MyConstants.COMPANY_NAME)
                    .setItems(items, (dialog, which) -> {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MyConstants.PHONE_NO[which]));
                        startActivity(intent);
                    });
            builder.create().show();
        });

        xrefreshview.setPinnedTime(1000);
        // Load-more is turned off, so only a pull-down refresh reaches the listener below.
        xrefreshview.setPullLoadEnable(false);
        xrefreshview.setAutoLoadMore(false);
        xrefreshview.setScrollBackDuration(300);
        xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // Reloads the whole list; stopRefresh in getFeedback's callback ends the pull
                // animation.
                getFeedback();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
            }
        });
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_call = (ImageView) findViewById(R.id.iv_call);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        xrefreshview = (XRefreshView) findViewById(R.id.xrefreshview);
        listview=(ListView)findViewById(R.id.listview);
        tv_none = (TextView) findViewById(R.id.tv_none);
    }

    /**
     * 获取意见反馈列表
     */
    private void getFeedback() {
        RequestUtil.getInstance().getFeedback(list -> {
            // Stops the refresh indicator first, whatever the result, so a failed or empty load
            // does not leave it spinning.
            xrefreshview.stopRefresh();
            // Clearing before adding makes each reload replace the rows rather than append
            // duplicates.
            feedbacklist.clear();
            // A null and an empty result are handled alike: the list is hidden and tv_none is
            // shown.
            if (list != null && list.size()>0) {
                feedbacklist.addAll(list);
                fadapter.notifyDataSetChanged();
                tv_none.setVisibility(View.GONE);
                xrefreshview.setVisibility(View.VISIBLE);
            }else {
                xrefreshview.setVisibility(View.GONE);
                tv_none.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FeedbackNewActivity sets RESULT_OK only after the server answers a submission, so a
        // cancelled form causes no reload.
        if (resultCode == RESULT_OK) {
            if (requestCode==0){//反馈填写界面返回结果
                getFeedback();
            }
        }
    }
}
