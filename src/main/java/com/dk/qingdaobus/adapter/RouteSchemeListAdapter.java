/*
 * Renders public-transport route plans (AMap BusPath results) as list rows. A parallel list of
 * stop-count strings must hold an entry for every position. Each row gets three things: a coloured
 * summary of the bus lines and railway legs, a detail line with travel time, bus distance, walking
 * distance and an optional fare, and a stop-count label whose colours change at two or fewer
 * stops. CustomConfig switches decide whether the real-time area and the fare are shown.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.config.CustomConfig;
import com.dk.qingdaobus.util.SystemUtil;

import java.util.List;
import java.util.Locale;

public class RouteSchemeListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BusPath> mBusPathList;
    /**
     * Holds one string per route plan, indexed like mBusPathList: either "-1" or an integer stop
     * count. It is read on every bind.
     */
    public List<String> nextnums;

    public RouteSchemeListAdapter(Context context, List<BusPath> list, List<String> nextNums){
        this.mContext = context;
        this.mBusPathList = list;
        this.nextnums = nextNums;
    }

    @Override
    public int getCount() {
        return mBusPathList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBusPathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        ViewHolder vh;
        if(convertview == null){
            vh = new ViewHolder();
            convertview = LayoutInflater.from(mContext).inflate(R.layout.listitem_guide_scheme, parent, false);
            vh.tv_route1 = convertview.findViewById(R.id.tv_route1);
            vh.tv_route2 = convertview.findViewById(R.id.tv_route2);
            vh.tv_route3 = convertview.findViewById(R.id.tv_route3);
            vh.img_runto1 = convertview.findViewById(R.id.img_runto1);
            vh.img_runto2 = convertview.findViewById(R.id.img_runto2);
            vh.tv_routedetails = convertview.findViewById(R.id.tv_routedetails);
            vh.tv_routename = convertview.findViewById(R.id.tv_route_name);
            vh.tv_nextnum = convertview.findViewById(R.id.tv_nextnum);
            vh.ll_route_realtime = convertview.findViewById(R.id.ll_route_realtime);
            // The real-time area's visibility is decided only when a row is first inflated, so a
            // later config change reaches only newly created rows. INVISIBLE keeps the area's
            // space in the layout.
            CustomConfig config = new CustomConfig();
            if(config.isShowGuideRealtime()) {
                vh.ll_route_realtime.setVisibility(View.VISIBLE);
            } else {
                vh.ll_route_realtime.setVisibility(View.INVISIBLE);
            }
            convertview.setTag(vh);
        } else{
            vh = (ViewHolder) convertview.getTag();
        }
        // Hidden or emptied on every bind, including for recycled rows.
        vh.img_runto1.setVisibility(View.GONE);
        vh.img_runto2.setVisibility(View.GONE);
        vh.tv_routename.setText("");
        StringBuilder sb = new StringBuilder();
        BusPath busPath = mBusPathList.get(position);
        List<BusStep> steps = busPath.getSteps();
        // A step with bus lines lists them joined by "/". A railway step adds "【火车】" and the train
        // name, and a step with neither adds nothing. A grey ">" separator is added before every
        // contributing step after index 0.
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getBusLines().size() > 0) {
                if (i != 0) {
                    sb.append(" <font color='#7c7c7c'>></font> ");
                }
                for (int j = 0; j < steps.get(i).getBusLines().size(); j++) {
                    String busline = SystemUtil.formatBusLineName(mContext, steps.get(i).getBusLines().get(j).getBusLineName());
                    // Everything from the first "(" on is dropped, so "5路(A-B)" becomes "5路".
                    if (busline.contains("(")) {
                        busline = busline.substring(0, busline.indexOf("("));
                    }
                    // The first line of the first step also becomes the short name in the route
                    // badge. If step 0 has no bus line, the badge keeps the empty text set above.
                    if(i == 0 && j == 0) {
                        vh.tv_routename.setText(busline);
                    }
                    sb.append(busline);
                    if (j != steps.get(i).getBusLines().size() - 1) {
                        sb.append("/");
                    }
                }

            } else if (steps.get(i).getRailway() != null) {
                if (i != 0) {
                    sb.append(" <font color='#7c7c7c'>></font> ");
                }
                sb.append("【火车】");
                sb.append(steps.get(i).getRailway().getName());
            }
        }

        // Html.fromHtml turns the font tags into coloured spans.
        Spanned sp = Html.fromHtml(sb.toString());
        vh.tv_route1.setText(sp);

        String routedetails = "";
        // Duration is treated as seconds: 7200 gives "2小时", 5430 gives "1小时30分钟" with the leftover
        // seconds dropped, and 1500 gives "25分钟".
        if (busPath.getDuration() >= 3600) {
            if (busPath.getDuration() % 3600 == 0) {
                routedetails = String.format(Locale.getDefault(), "%d小时", busPath.getDuration() / 3600);
            } else {
                routedetails = String.format(Locale.getDefault(), "%d小时%d分钟", busPath.getDuration() / 3600, (busPath.getDuration() % 3600) / 60);
            }
        } else {
            routedetails = String.format(Locale.getDefault(), "%d分钟", busPath.getDuration() / 60);
        }

        // Distances are in metres: 2500 shows " · 2.5km" and 800 shows " · 800m". Walking distance
        // follows the same rule with 千米/米, so 1200 gives " · 步行1.2千米".
        if (busPath.getBusDistance() >= 1000) {
            routedetails += String.format(Locale.getDefault(), " · %.1fkm", busPath.getBusDistance() / 1000);
        } else {
            routedetails += String.format(Locale.getDefault(), " · %.0fm", busPath.getBusDistance());
        }

        if (busPath.getWalkDistance() >= 1000) {
            routedetails += String.format(Locale.getDefault(), " · 步行%.1f千米", busPath.getWalkDistance() / 1000);
        } else {
            routedetails += String.format(Locale.getDefault(), " · 步行%.0f米", busPath.getWalkDistance());
        }

        CustomConfig config = new CustomConfig();
        // The fare is added only when the config allows it and the cost is non-zero, so a cost of
        // 2 gives " · 2.0元".
        if(config.isShowGuidePrice() && busPath.getCost() != 0) {
            routedetails += String.format(Locale.getDefault(), " · %.1f元", busPath.getCost());
        }
        vh.tv_routedetails.setText(routedetails);

        // "-1" shows "--" with a blue badge and grey text. Otherwise the count gets "站" and turns
        // the badge orange at 2 or fewer, so "1" gives "1站" in orange and "5" gives "5站" in blue.
        // A non-numeric string throws NumberFormatException.
        if (nextnums.get(position).equals("-1")) {
            vh.tv_nextnum.setText("--");
            vh.tv_routename.setBackgroundResource(R.color.text_blue);
            vh.tv_nextnum.setTextColor(Color.parseColor("#666666"));
        } else{
            vh.tv_nextnum.setText(nextnums.get(position) + "站");
            if(Integer.parseInt(nextnums.get(position)) <= 2) {
                vh.tv_routename.setBackgroundResource(R.color.text_orange);
                vh.tv_nextnum.setTextColor(Color.parseColor("#f77514"));
            } else {
                vh.tv_routename.setBackgroundResource(R.color.text_blue);
                vh.tv_nextnum.setTextColor(Color.parseColor("#666666"));
            }
        }

        return convertview;
    }

    /**
     * Caches a row's child views, looked up once when the row is inflated.
     */
    public class ViewHolder{
        TextView tv_route1;
        TextView tv_route2;
        TextView tv_route3;
        ImageView img_runto1;
        ImageView img_runto2;
        TextView tv_routedetails;
        TextView tv_routename;
        TextView tv_nextnum;
        LinearLayout ll_route_realtime;
    }
}
