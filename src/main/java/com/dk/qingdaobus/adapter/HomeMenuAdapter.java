/*
 * Fills a grid of home-screen menu tiles from MenuInfo entries, each tile showing an icon and a
 * title. The click listener is attached once per row view, in the holder's constructor. It finds
 * the current entry through the position that getView stores as the title view's tag on every
 * bind. The entry's action string then decides the result: posting a home-tab message, showing a
 * toast, or starting an activity.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.BusNewsListActivity;
import com.dk.qingdaobus.activity.FeedbackListActivity;
import com.dk.qingdaobus.activity.FindLostListActivity;
import com.dk.qingdaobus.activity.RouteGuideActivity;
import com.dk.qingdaobus.activity.StationMapActivity;
import com.dk.qingdaobus.bean.MenuInfo;
import com.dk.qingdaobus.util.MessageManager;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {

    private List<MenuInfo> mListData;

    public HomeMenuAdapter(List<MenuInfo> list){
        this.mListData = list;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            // The view is inflated with no parent, so the layout parameters on the item layout's
            // root are not applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_menu_grid_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // This must run on every bind, recycled views included, because the listener built in the
        // holder reads this tag to know which entry was tapped.
        holder.titleTv.setTag(position);

        MenuInfo menuInfo = mListData.get(position);
        holder.imgIv.setImageResource(menuInfo.getImg());
        holder.titleTv.setText(menuInfo.getTitle());
        return view;
    }

    /**
     * One holder is created per inflated row. Its listener outlives rebinds, so it must not
     * capture a position directly.
     */
    public class ViewHolder {
        public View rootView;
        private ImageView imgIv;
        private TextView titleTv;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.imgIv = (ImageView) rootView.findViewById(R.id.img_iv);
            this.titleTv = (TextView) rootView.findViewById(R.id.title_tv);
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The tag is a boxed Integer, and unboxing it gives the position the row
                        // was last bound to.
                        int pos = (int) titleTv.getTag();
                        MenuInfo menuInfo = mListData.get(pos);
                        Context context = view.getContext();
                        // Switching on a null action throws NullPointerException, which the catch
                        // below turns into a toast. An action that matches no case does nothing.
                        switch (menuInfo.getAction()) {
                            case "Bus":    //公交
                                // These three actions only post a tab message through
                                // MessageManager. No activity is started from this adapter for
                                // them.
                                MessageManager.getInstance().sendMessege(MessageManager.HOME_TAB_STATION);
                                break;
                            case "Pay":
                                MessageManager.getInstance().sendMessege(MessageManager.HOME_TAB_PAY);
                                break;
                            case "Customize":
                                MessageManager.getInstance().sendMessege(MessageManager.HOME_TAB_CUSTOMIZE);
                                break;
                            // This case and "Recharge" only show a long toast saying the feature
                            // is under development.
                            case "Travel":    //出行
                                ToastUtils.showLong("正在开发中，敬请期待！");
                                break;
                            // Opens the news list with category "0" and null as the third
                            // argument.
                            case "News":
                                BusNewsListActivity.start(context, "0", null);
                                break;
                            case "Lost":
                                context.startActivity(new Intent(context, FindLostListActivity.class));
                                break;
                            case "Feedback":
                                context.startActivity(new Intent(context, FeedbackListActivity.class));
                                break;
                            case "Recharge":
                                ToastUtils.showLong("正在开发中，敬请期待！");
                                break;
                            // Opens the station map with null as its argument.
                            case "NearStation":
                                StationMapActivity.start(context, null);
                                break;
                            case "BusGuide":
                                context.startActivity(new Intent(context, RouteGuideActivity.class));
                                break;
                        }
                    } catch (Exception ex) {
                        ToastUtils.showLong(ex.getMessage());
                    }

                }
            });
        }

    }

}
