/*
 * Shows one route's timetable, in up to two direction columns. start puts the route ID and the
 * title into the intent, and onCreate requests the schedule by that ID. The first segment fills
 * the first column and the second segment the second, and the second column is hidden when the
 * schedule has only one segment.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.ScheduleAdapter;
import com.dk.qingdaobus.bean.ScheduleAll;
import com.dk.qingdaobus.bean.Segmoment;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路时刻表：当天两个方向的发车时刻
 */
public class ScheduleActivity extends BaseActivity {

    /**
     * The "routeid" and "title" keys written here are the ones read in onCreate.
     */
    public static void start(Context context, String routeId, String title) {
        Intent starter = new Intent(context, ScheduleActivity.class);
        starter.putExtra("routeid", routeId);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));

        RequestUtil.getInstance().getSchedule(getIntent().getStringExtra("routeid"), schedule -> {
            // A null schedule or a missing or empty segment list gives a failure toast and leaves
            // both columns unfilled.
            if (schedule == null || schedule.getSegments() == null || schedule.getSegments().isEmpty()) {
                ToastUtil.shortToast("获取时刻表失败");
                return;
            }
            List<ScheduleAll.SegmentSchedule> segments = schedule.getSegments();
            showDirection(segments.get(0), R.id.tv_direction1, R.id.lv_schedule1);
            // A route with a single direction shows one column only.
            if (segments.size() > 1) {
                showDirection(segments.get(1), R.id.tv_direction2, R.id.lv_schedule2);
            } else {
                findViewById(R.id.ll_direction2).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills one column: a "start → end" header and a list of departure times.
     */
    private void showDirection(ScheduleAll.SegmentSchedule segment, int titleId, int listId) {
        ((TextView) findViewById(titleId)).setText(String.format("%s → %s", segment.getStartStation(), segment.getEndStation()));
        // Null moments are replaced by an empty list, so the column still gets an adapter and
        // simply shows no rows.
        List<Segmoment> moments = segment.getMoments() != null ? segment.getMoments() : new ArrayList<>();
        ((ListView) findViewById(listId)).setAdapter(new ScheduleAdapter(moments));
    }
}
