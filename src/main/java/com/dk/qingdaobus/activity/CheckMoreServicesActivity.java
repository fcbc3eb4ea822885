/*
 * Shows a grid of service shortcuts. Each MoreServiceModel holds an icon, a label and the activity
 * class to open, and is shown through MoreServiceAdapter. onCreate sets up the title and back
 * arrow, attaches the adapter, then getData adds the entries.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.MoreServiceAdapter;
import com.dk.qingdaobus.bean.MoreServiceModel;

import java.util.ArrayList;
import java.util.List;

public class CheckMoreServicesActivity extends BaseActivity {
    private Context mContext;
    private ImageView iv_left;
    private TextView tv_title;
    private RecyclerView more_services_rv;
    private List<MoreServiceModel> list = new ArrayList<>();
    private MoreServiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_more_services);
        iv_left = findViewById(R.id.iv_left);
        tv_title = findViewById(R.id.tv_title);
        more_services_rv = findViewById(R.id.more_services_rv);
        iv_left.setOnClickListener(view -> onBackPressed());
        tv_title.setText(R.string.more_services);

        // Four columns per row.
        more_services_rv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new MoreServiceAdapter(list);
        more_services_rv.setAdapter(adapter);

        getData();
    }

    private void getData() {
        // Feedback, news and nearby search are always added, so the grid holds three to five
        // entries.
        list.add(new MoreServiceModel(R.drawable.feedback, getString(R.string.feedback), FeedbackListActivity.class));
        // The label reads "线路动态" when MyConstants.NEWS_FRAGMENT_SHOW is set, and the bus_news
        // string otherwise.
        list.add(new MoreServiceModel(R.drawable.my_businfo, MyConstants.NEWS_FRAGMENT_SHOW ? "线路动态" : getString(R.string.bus_news), BusNewsListActivity.class));
        list.add(new MoreServiceModel(R.drawable.my_arround, getString(R.string.nearby_quick_search), ArroundQuickSearchActivity.class));
        // The lost-and-found entry is added only when its flag is on.
        if (MyConstants.FIND_LOST_SHOW) {
            list.add(new MoreServiceModel(R.drawable.my_lost, getString(R.string.lost_to_find), FindLostListActivity.class));
        }
        // The rent-car entry is added only when its flag is on, and it also targets
        // BusNewsListActivity.
        if (MyConstants.RENT_CAR_SHOW) {
            list.add(new MoreServiceModel(R.drawable.rent_car, getString(R.string.rent_car), BusNewsListActivity.class));
        }
    }
}
