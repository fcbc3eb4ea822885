/*
 * Shows the step-by-step detail of the public transit plans in a route search result that start()
 * passes in, with one ViewPager page per BusPath and a row of indicator dots below. initData
 * builds every page up front through getBusPathView, which classifies each BusStep with
 * getStepType and inflates walk, bus and rail rows in travel order. Bus rows record their name and
 * countdown TextViews per plan in mPlanBusNameList and mPlanBusNumList. The selected plan index,
 * selectindex, drives the summary text in loadBottomInfo, the arrival requests in getRealTimeInfos
 * and the map button. A share button takes a screenshot and opens the Umeng share board, and
 * onActivityResult and onDestroy pass events on to UMShareAPI.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteRailwayItem;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.RealTimeInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.config.CustomConfig;
import com.dk.qingdaobus.util.NavigateUtil;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.SystemUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as its own page-change and click listener. initView must wire the views before initData
 * fills them, and onCreate keeps that order.
 */
public class RouteGuideDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Mode codes held by StepType and lastTrafficType, where -1 marks an absent mode.
     */
    public static final int WALK = 0;
    public static final int BUS = 1;
    public static final int TRAIN = 2;
    private ViewPager mViewPager;
    private LinearLayout llPoints;
    private String str_from;
    private String str_to;
    private TextView tv_title_from;
    private ImageView iv_right;
    private ImageView iv_left;
    private TextView tv_title_to;
    private TextView tv_route;
    private TextView tv_routedetails;
    private Button btn_share;

    /**
     * Every Context use in this class points at the activity itself, which is why share() can cast
     * mContext to Activity.
     */
    private Context mContext = this;

    /**
     * Coordinates of the two route ends, read from the launching intent and only handed on to
     * BusPathMapActivity when the map button is tapped.
     */
    private LatLng llfrom = null;
    private LatLng llto =null;

    /**
     * Packs the two end names, their coordinates, the whole search result and the page to open
     * first. The extra keys must match the ones initData reads back.
     */
    public static void start(Context context, LatLng llfrom, LatLng llto, String startPoint, String endPoint, BusRouteResult mBusRouteResult, int selectindex) {
        // 第一个参数传入 activity 的上下文，第二个参数是要启动的 activity 的 class
        Intent intent = new Intent(context, RouteGuideDetailActivity.class);
        intent.putExtra("strfrom",startPoint);
        intent.putExtra("strto",endPoint);
        intent.putExtra("llfrom",llfrom);
        intent.putExtra("llto",llto);
        intent.putExtra("result",mBusRouteResult);
        intent.putExtra("index",selectindex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_guide_detail);
        initView();
        initData();
    }

    /**
     * Restores the launch extras, then builds one page and one indicator dot per path before
     * attaching the adapter. A missing "index" extra falls back to page 0.
     */
    private void initData() {
        str_from = getIntent().getStringExtra("strfrom");
        str_to = getIntent().getStringExtra("strto");
        llfrom = getIntent().getParcelableExtra("llfrom");
        llto = getIntent().getParcelableExtra("llto");
        selectindex = getIntent().getIntExtra("index",0);
        // A title is only written when its name is non-empty, so an empty name leaves the layout's
        // default text.
        if (!TextUtils.isEmpty(str_from))
            tv_title_from.setText(String.format(getString( R.string.from), str_from));
        if (!TextUtils.isEmpty(str_to))
            tv_title_to.setText(String.format(getString( R.string.to), str_to));

        // Without a result extra only the titles are filled: no adapter is set, no dots exist and
        // selectindex indexes empty lists.
        mBusRouteResult = getIntent().getParcelableExtra("result");
        if(mBusRouteResult != null) {
            mBusPathList = mBusRouteResult.getPaths();

            // The two per-plan lists for plan i must exist before getBusPathView(i) runs, because
            // every bus row helper appends to mPlanBusNameList.get(busPathPlan) and
            // mPlanBusNumList.get(busPathPlan). Reversing the order would throw
            // IndexOutOfBoundsException. viewList, the plan lists and the dots all end up sharing
            // index i with mBusPathList.
            for (int i = 0; i < mBusPathList.size(); i++) {
                mPlanBusNameList.add(new ArrayList<TextView>());
                mPlanBusNumList.add(new ArrayList<TextView>());

                viewList.add(getBusPathView(mBusPathList, i));
                // One dot per plan: 15 by 15 pixels with a 12 pixel left margin, created disabled.
                // The enabled flag marks the dot of the page on screen.
                View view = new View(this);
                Drawable draw = getResources().getDrawable(R.drawable.point_background);
                view.setBackground(draw);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
                params.leftMargin = 12;
                view.setLayoutParams(params);
                view.setEnabled(false);
                llPoints.addView(view);
            }
            MyViewPaperAdapter mAdapter = new MyViewPaperAdapter();
            mViewPager.setAdapter(mAdapter);
            // The listener is registered before setCurrentItem, so a non-zero start page can also
            // reach onPageSelected. The explicit calls below cover page 0, where the pager is
            // already current and no change event is fired.
            mViewPager.addOnPageChangeListener(this);
            mViewPager.setCurrentItem(selectindex);

            loadBottomInfo(selectindex);

            llPoints.getChildAt(selectindex).setEnabled(true);

            // Must run after every page is built, since it reads the bus TextViews that
            // getBusPathView recorded for the selected plan.
            getRealTimeInfos();
        }
    }

    @Override
    public void onClick(View view) {
        // iv_right opens the map for the current plan. Bus line ids come from the tags on that
        // plan's bus name views, so a line picked in the switch dialog is the one sent.
        switch (view.getId()){
            case R.id.iv_right:
                List<TextView> listname = mPlanBusNameList.get(selectindex);
                String ids="";
                for(int j=0;j<listname.size();j++){
                    RouteBusLineItem lineitem = (RouteBusLineItem) listname.get(j).getTag();
                    // Builds "id1;id2;" from the rows in the order they were added. The trailing
                    // separator is cut below, so the result is "id1;id2".
                    ids = ids+lineitem.getBusLineId() +";";
                }
                // A plan without bus rows leaves ids as "" and skips the trim.
                if(ids.length()>0){
                    ids = ids.substring(0, ids.length() - 1);
                }

                BusPathMapActivity.start(RouteGuideDetailActivity.this, llfrom, llto, str_from, str_to, mBusPathList.get(selectindex),ids);

                break;
            case R.id.iv_left:
                finish();
                break;

            case R.id.btn_share:
                share();
                break;
        }
    }

    /**
     * Finds the header, pager, dot row, summary and share views and installs this activity as the
     * click handler for the three buttons.
     */
    private void initView() {
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_from = (TextView) findViewById(R.id.tv_title_from);
        tv_title_to = (TextView) findViewById(R.id.tv_title_to);
        tv_route = (TextView) findViewById(R.id.tv_route);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        llPoints = (LinearLayout) findViewById(R.id.ll_points);
        tv_routedetails = (TextView) findViewById(R.id.tv_routedetails);
        btn_share = (Button) findViewById(R.id.btn_share);

        iv_right.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        btn_share.setOnClickListener(this);

        // The share button stays laid out but invisible when no share URL is configured. share()
        // checks the same constant again.
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            btn_share.setVisibility(View.INVISIBLE);
        }

        iv_right.setVisibility(View.VISIBLE);

    }

    /**
     * mBusPathList holds the result's paths, and its size is the page count. viewList holds the
     * prebuilt page for each path at the same index.
     */
    private BusRouteResult mBusRouteResult = null;
    private List<BusPath> mBusPathList = new ArrayList<>();
    private List<View> viewList = new ArrayList<View>();

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // do nothing
    }

    /**
     * previousSelectPosition is the dot that onPageSelected turns off on the next change, starting
     * at 0. selectindex is the plan on screen and indexes mBusPathList and both plan lists.
     */
    private int previousSelectPosition = 0;
    private int selectindex = 0;

    @Override
    public void onPageSelected(int i) {
        // Refreshes the summary, swaps the enabled dot, then stores the new index. selectindex
        // must be set before getRealTimeInfos, because that method reads it to choose which rows
        // to query. Positions never reach getCount, so i % size equals i here.
        loadBottomInfo(i);
        llPoints.getChildAt(previousSelectPosition).setEnabled(false);
        llPoints.getChildAt(i % mBusPathList.size()).setEnabled(true);
        previousSelectPosition = i % mBusPathList.size();
        selectindex = i;

        getRealTimeInfos();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // do nothing
    }

    /**
     * Serves the prebuilt views instead of inflating them. instantiateItem attaches the stored
     * view and returns it as the page key, and destroyItem only detaches it. A page that scrolls
     * away keeps its rows, so the TextView references in the plan lists stay valid.
     */
    class MyViewPaperAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mBusPathList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position % mBusPathList.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position % mBusPathList.size()));
            return viewList.get(position % mBusPathList.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the page view itself as its key.
            return view == o;
        }
    }

    /**
     * Fills the two summary lines for plan i. The route line joins the names of every alternative
     * line in a step with "/" and puts a grey ">" between steps, rendered as HTML. Steps with no
     * bus lines add no names, but the separator is decided by j alone.
     */
    private void loadBottomInfo(int i) {
        BusPath path = mBusPathList.get(i);
        List<BusStep> steps = path.getSteps();
        StringBuilder route = new StringBuilder();

        for (int j = 0; j < steps.size(); j++) {
            if (steps.get(j).getBusLines().size() > 0) {
                if (j != 0) route.append(" <font color='#7c7c7c'>></font> ");
                for (int k = 0; k < steps.get(j).getBusLines().size(); k++) {
                    String linename = SystemUtil.formatBusLineName(mContext, steps.get(j).getBusLines().get(k).getBusLineName());
                    // Everything from the first "(" on is cut, so "5路(A--B)" shows as "5路".
                    if(linename.contains("(")){
                        linename = linename.substring(0,linename.indexOf("("));
                    }
                    route.append(linename);
                    if (k != steps.get(j).getBusLines().size() - 1)
                        route.append("/");
                }
            }
        }
        tv_route.setText(Html.fromHtml(route.toString()));

        String time = "";
        String busDistance = "";
        String walkDistance = "";
        String price = "";
        // Duration is in seconds. 5400 gives 1 hour and 1800 % ... → 1800/60 = 30, so "1小时30分钟".
        // 7200 gives "2小时". 3599 gives 59 minutes, and anything under 60 seconds gives "0分钟"
        // through integer division.
        if (path.getDuration() >= 3600) {
            if (path.getDuration() % 3600 == 0)
                time = String.format(Locale.getDefault(), "%d小时", (path.getDuration() / 3600));
            else
                time = String.format(Locale.getDefault(), "%d小时%d分钟", (path.getDuration() / 3600), (path.getDuration() % 3600) / 60);
        } else {
            time = String.format(Locale.getDefault(), "%d分钟", path.getDuration() / 60);
        }

        // Ride distance is in metres: 2500 becomes " · 2.5km" and 850 becomes " · 850m". Each
        // piece brings its own " · " prefix, so the pieces can simply be appended.
        if (path.getBusDistance() >= 1000) {
            busDistance = String.format(Locale.getDefault(), " · %.1fkm", path.getBusDistance() / 1000);
        } else {
            busDistance = String.format(Locale.getDefault(), " · %.0fm", path.getBusDistance());
        }

        // Walking distance uses the same 1000 metre split with Chinese units, for example 1200
        // becomes " · 步行1.2千米".
        if (path.getWalkDistance() >= 1000) {
            walkDistance = String.format(Locale.getDefault(), " · 步行%.1f千米", path.getWalkDistance() / 1000);
        } else {
            walkDistance = String.format(Locale.getDefault(), " · 步行%.0f米", path.getWalkDistance());
        }

        // The fare is shown only when the config flag is on and the cost is non-zero. A cost of 2
        // becomes " · 2.0元", and otherwise price stays "".
        CustomConfig config = new CustomConfig();
        if(config.isShowGuidePrice()&&path.getCost()!=0){
            price = String.format(Locale.getDefault(), " · %.1f元", path.getCost());
        }

        tv_routedetails.setText(String.format("%s%s%s%s",time,busDistance,walkDistance,price));

    }

    /**
     * Display order of the travel modes in one step. first is always set when the step has any
     * mode, and second stays -1 when the step has only one mode.
     */
    private class StepType {
        int first;
        int second;

        StepType(int newfirst, int newsecond) {
            first = newfirst;
            second = newsecond;
        }
    }

    /**
     * For each plan, in the order its rows were inflated: the route name TextViews, each tagged
     * with its RouteBusLineItem, and the matching countdown TextViews. getRealTimeInfos and the
     * map button pair the two lists by index, so every bus row must add to both.
     */
    private List<List<TextView>> mPlanBusNameList = new ArrayList<>();
    private List<List<TextView>> mPlanBusNumList = new ArrayList<>();

    /*
     * 获得一公交方案所有的list
     */
    private View getBusPathView(List<BusPath> planPathList, int busPathPlan) {
        // Builds one plan page into ly_path. A step yields one row for its first mode and, if
        // present, one for its second. Rows are either start, end or middle rows, and a ride that
        // directly follows another ride gets an extra same-station transfer row.
        BusPath mBusPlanPath = planPathList.get(busPathPlan);
        View BusPathView = View.inflate(this, R.layout.view_route_guide_path, null);

        LinearLayout Itemsly = BusPathView.findViewById(R.id.ly_path);

        // The mode of the last row added. Starting at WALK means the first ride of the plan never
        // gets a transfer row in front of it.
        int lastTrafficType = WALK;        //上一个步行或者交通方式

        List<BusStep> steps = mBusPlanPath.getSteps();

        for (int j = 0; j < steps.size(); j++) {
            BusStep bStep = steps.get(j);

            //当前步行或者交通方式
            StepType type = getStepType(bStep);
            // from and to are worked out before lastTrafficType changes for this step, so
            // getStringFrom still sees the mode that ended the previous step.
            String from = getStringFrom(steps, j, type.first, type.second, lastTrafficType);
            String to = getStringTo(steps, j, type.first, type.second);

            if(j==0){//如果是第一步
                // A start row is used unless the whole plan is a single step with a single mode.
                // For example, a plan made of one walk step gets the combined start-end walk row,
                // and nothing else is added.
                if(type.second!=-1||j!=steps.size()-1){
                    // No transfer row is checked here, since nothing comes before the first step.
                    lastTrafficType = type.first;

                    switch (type.first) {
                        case WALK:
                            addWalkStartView(Itemsly, bStep.getWalk(), from, to);
                            break;
                        case BUS:
                            addBusStartView(Itemsly, bStep.getBusLines(),busPathPlan);
                            break;
                        case TRAIN:
                            addTrainStartView(Itemsly, bStep.getRailway());
                            break;
                    }
                }else{
                    switch (type.first) {
                        case WALK:
                            addWalkStartEndView(Itemsly, bStep.getWalk(), from, to);
                            break;
                        case BUS:
                            addBusStartEndView(Itemsly, bStep.getBusLines(),busPathPlan);
                            break;
                        case TRAIN:
                            addTrainStartEndView(Itemsly, bStep.getRailway());
                            break;
                    }

                }
            }else if(j==steps.size()-1&& type.second==-1){//如果是最后一步且没有第二交通方式
                    //添加当前步骤
                    switch (type.first) {
                        case WALK:
                            addWalkEndView(Itemsly, bStep.getWalk(), from, to);
                            break;
                        case BUS:
                            addBusEndView(Itemsly, bStep.getBusLines(),busPathPlan);
                            break;
                        case TRAIN:
                            addTrainEndView(Itemsly, bStep.getRailway());
                            break;
                    }
            }else{//其他中间步骤
                switch (type.first) {
                    case WALK:
                        lastTrafficType = type.first;
                        addWalkView(Itemsly, bStep.getWalk(),from,to);
                        break;
                    case BUS:
                        // A bus after a bus or a train means boarding at the same stop, so the
                        // transfer row is inserted. After a walk, the walk row already covers the
                        // change.
                        if(lastTrafficType!=WALK){
                            //同站换乘
                            addSameStationChangeView(Itemsly);
                        }
                        lastTrafficType = type.first;
                        addBusView(Itemsly, bStep.getBusLines(),busPathPlan);
                        break;
                    case TRAIN:
                        if(lastTrafficType!=WALK){
                            //同站换乘
                            addSameStationChangeView(Itemsly);
                        }
                        lastTrafficType = type.first;
                        addTrainView(Itemsly, bStep.getRailway());
                        break;
                }

            }

            //如果还有交通方式
            if(type.second!=-1){
                if(j==steps.size()-1){//如果是最后一步
                    //添加步骤
                    switch (type.second) {
                        case WALK:
                            addWalkEndView(Itemsly, bStep.getWalk(),from,to);
                            break;
                        case BUS:
                            addBusEndView(Itemsly, bStep.getBusLines(),busPathPlan);
                            break;
                        case TRAIN:
                            addTrainEndView(Itemsly, bStep.getRailway());
                            break;
                    }
                }else{//间同站换乘
                    //添加步骤
                    switch (type.second) {
                        case WALK:
                            lastTrafficType = type.second;
                            addWalkView(Itemsly, bStep.getWalk(),from,to);
                            break;
                        case BUS:
                            if(lastTrafficType!=WALK){
                                //同站换乘
                                addSameStationChangeView(Itemsly);
                            }
                            lastTrafficType = type.second;
                            addBusView(Itemsly, bStep.getBusLines(),busPathPlan);
                            break;
                        case TRAIN:
                            if(lastTrafficType!=WALK){
                                //同站换乘
                                addSameStationChangeView(Itemsly);
                            }
                            lastTrafficType = type.second;
                            addTrainView(Itemsly, bStep.getRailway());
                            break;
                    }
                }

            }
        }

        return BusPathView;
    }


    /**
     * Detects modes in a fixed order: walk when the walk item has sub-steps, bus when there is at
     * least one line, and train when a railway item exists. There are only two slots, so with all
     * three present the result is first WALK and second TRAIN.
     */
    private StepType getStepType(BusStep bStep) {
        int firsttype = -1;
        int secondtype = -1;

        if (bStep.getWalk() != null && bStep.getWalk().getSteps().size() > 0) {
            firsttype = WALK;
        }

        if (bStep.getBusLines() != null && bStep.getBusLines().size() > 0) {
            if (firsttype != -1) {
                secondtype = BUS;
            } else {
                firsttype = BUS;
            }
        }

        if (bStep.getRailway() != null) {
            if (firsttype != -1) {
                secondtype = TRAIN;
            } else {
                firsttype = TRAIN;
            }
        }

        // With two modes, compares where the first mode ends or departs with where the second
        // departs, each rounded to two decimals by "#.00". If the points differ, the two modes are
        // swapped. For example, a walk ending at 36.07,120.38 next to a bus leaving from
        // 36.07,120.38 keeps the walk first, while a walk ending elsewhere is moved after the
        // ride.
        if (firsttype != -1 && secondtype != -1) {
            DecimalFormat myformat = new DecimalFormat("#.00");

            String firstlat = null;
            String firstlng = null;
            String secondlat = null;
            String secondlng = null;

            switch (firsttype) {
                case WALK:
                    firstlat = myformat.format( bStep.getWalk().getDestination().getLatitude());
                    firstlng = myformat.format( bStep.getWalk().getDestination().getLongitude());
                    break;
                case BUS:
                    firstlat = myformat.format( bStep.getBusLines().get(0).getDepartureBusStation().getLatLonPoint().getLatitude());
                    firstlng = myformat.format( bStep.getBusLines().get(0).getDepartureBusStation().getLatLonPoint().getLongitude());
                    break;
                case TRAIN:
                    firstlat = myformat.format( bStep.getRailway().getDeparturestop().getLocation().getLatitude());
                    firstlng = myformat.format( bStep.getRailway().getDeparturestop().getLocation().getLongitude());
                    break;
            }
            // secondtype is only ever BUS or TRAIN, because walking is always detected first and
            // can only be placed in the first slot.
            switch (secondtype) {
                case BUS:
                    secondlat = myformat.format( bStep.getBusLines().get(0).getDepartureBusStation().getLatLonPoint().getLatitude());
                    secondlng = myformat.format( bStep.getBusLines().get(0).getDepartureBusStation().getLatLonPoint().getLongitude());
                    break;
                case TRAIN:
                    secondlat = myformat.format( bStep.getRailway().getDeparturestop().getLocation().getLatitude());
                    secondlng = myformat.format( bStep.getRailway().getDeparturestop().getLocation().getLongitude());
                    break;
            }
            if (!Objects.equals(firstlat, secondlat) || !Objects.equals(firstlng, secondlng)) {
                //如果经纬度不相同就交换两种交通方式的顺序
                int temp = firsttype;
                firsttype = secondtype;
                secondtype = temp;
            }

        }


        return new StepType(firsttype, secondtype);
    }

    /**
     * Name of the place a walk row starts from. A walk on the first step starts at the origin. A
     * later walk starts at the stop where the previous ride ended, read from steps[step-1]
     * according to lastTrafficType, and stays "" after another walk. A ride followed by a walk in
     * the same step gives that ride's arrival stop. Every other case returns "".
     */
    private String getStringFrom(List<BusStep> steps, int step, int trafficTpe, int otherType, int lastTrafficType) {
        String from = "";

        if (step == 0 && trafficTpe == WALK) {
            from = str_from;
        } else if (trafficTpe == WALK) {//如果当前交通方式是步行
            switch (lastTrafficType) {
                case WALK:break;

                case TRAIN:
                    from = steps.get(step-1).getRailway().getArrivalstop().getName();
                    break;
                case BUS:
                    from = steps.get(step-1).getBusLines().get(0).getArrivalBusStation().getBusStationName();
                break;
            }
        }else if(otherType == WALK){//如果当前交通方式不是步行，但是第二交通方式仍然步行
            switch (trafficTpe){
                case BUS:
                    from = steps.get(step).getBusLines().get(0).getArrivalBusStation().getBusStationName();
                    break;
                case TRAIN:
                    from = steps.get(step).getRailway().getArrivalstop().getName();
                    break;
            }
        }
        return from;
    }

    /**
     * Name of the place a walk row leads to. It is the destination when walking is the step's only
     * mode or the last step ends with a walk. For a walk followed by a ride in the same step, it
     * is the ride's first departure stop. For a ride followed by a walk, it is the departure stop
     * of the next step's first mode. Every other case gives "".
     */
    private String getStringTo(List<BusStep> steps, int step, int trafficTpe, int otherType) {
        String to = "";
        if ((step == steps.size() - 1 && otherType == WALK)||(trafficTpe == WALK&&otherType==-1)) {
            to = str_to;
        } else if (trafficTpe == WALK) {//如果当前交通方式是步行
            switch (otherType) {
                case BUS:
                    to = steps.get(step).getBusLines().get(0).getDepartureBusStation().getBusStationName();
                    break;

                case TRAIN:
                    to = steps.get(step).getRailway().getDeparturestop().getName();
                    break;

            }
        }else if(otherType == WALK){//如果当前交通方式不是步行，但是第二交通方式仍然步行
            // Reached only on a step that is not the last, because a last step with a trailing
            // walk is caught by the first branch, so step+1 is always in range.
            StepType type = getStepType(steps.get(step+1));
            switch (type.first){
                case BUS:
                    to = steps.get(step+1).getBusLines().get(0).getDepartureBusStation().getBusStationName();
                    break;
                case TRAIN:
                    to = steps.get(step+1).getRailway().getDeparturestop().getName();
                    break;
            }
        }
        return to;
    }


    /**
     * Reuses the middle walk layout with the transfer icon. Hiding the divider and the footprint
     * icon leaves this row with no navigation action.
     */
    private void addSameStationChangeView(LinearLayout Itemsly){
        View walk_view = View.inflate(this, R.layout.item_route_guide_walk, null);
        ImageView img_walkstep =  walk_view.findViewById(R.id.img_walkstep);
        TextView walkInfo = (TextView) walk_view.findViewById(R.id.tv_walkinfo);
        View view_divider =  walk_view.findViewById(R.id.v_divider);
        ImageView  iv_footprint =  walk_view.findViewById(R.id.iv_footprint);
        walkInfo.setText("同站换乘");
        img_walkstep.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bus_step_change));
        view_divider.setVisibility(View.INVISIBLE);
        iv_footprint.setVisibility(View.INVISIBLE);
        Itemsly.addView(walk_view);
    }

    /**
     * Row for a plan that is nothing but one walk. Durations of 60 seconds or more are shown in
     * minutes with one decimal, so 90 becomes "1.5分钟", and 45 becomes "45秒". Distances of 1000
     * metres or more are shown in kilometres, so 1500 becomes "1.5公里", and shorter ones show the
     * raw metre value.
     */
    private void addWalkStartEndView(LinearLayout Itemsly, final RouteBusWalkItem item, final String from, final String to){
        View walk_view = View.inflate(this, R.layout.item_route_guide_walk_all, null);
        TextView tv_placefrom = walk_view.findViewById(R.id.tv_placefrom);
        TextView walkInfo = walk_view.findViewById(R.id.tv_walkinfo);
        ImageView iv_footprint = walk_view.findViewById(R.id.iv_footprint);
        // The label copies the header text, which is the formatted R.string.from and not the bare
        // origin name.
        tv_placefrom.setText(tv_title_from.getText().toString());
        String walkTime;
        if (item.getDuration() >= 60) {
            DecimalFormat format = new DecimalFormat("#.0");
            walkTime = format.format(item.getDuration() / 60.0) + "分钟";
        } else {
            walkTime = String.valueOf(item.getDuration()) + "秒";
        }
        double length = item.getDistance();
        if (item.getDistance() >= 1000) {
            DecimalFormat format = new DecimalFormat("#.0");
            walkInfo.setText(String.format("步行%s公里 约%s", format.format(length / 1000.0), walkTime));
        } else {
            walkInfo.setText(String.format("步行%s米 约%s", String.valueOf(item.getDistance()), walkTime));
        }

        final double finalLength = length;
        // Tapping the footprint starts walking navigation from the walk's origin to its
        // destination, labelled with from and to, but only when the walk is longer than 10 metres.
        // The PoiItems only carry each point and its title into NavigateUtil.callNavi.
        iv_footprint.setOnClickListener(v -> {
            if (finalLength > 10){//步行距离超过10米
                LatLonPoint location1 = new LatLonPoint(item.getOrigin().getLatitude(), item.getOrigin().getLongitude());
                LatLonPoint location2 = new LatLonPoint(item.getDestination().getLatitude(), item.getDestination().getLongitude());
                PoiItem loc1 = new PoiItem("id", location1, from, "address");
                PoiItem loc2 = new PoiItem("id", location2, to, "address");

                NavigateUtil.callNavi(this,new LatLng(loc1.getLatLonPoint().getLatitude(),loc1.getLatLonPoint().getLongitude()),from,new LatLng(loc2.getLatLonPoint().getLatitude(),loc2.getLatLonPoint().getLongitude()),loc2.getTitle(),NavigateUtil.NAVI_TYPE_WALK);

            }
        });
        Itemsly.addView(walk_view);
    }

    /**
     * Bus row for a plan that is a single bus step. isEnd is true, so the alighting text also
     * names the destination. Both TextViews carry the line item as their tag, which lets the click
     * handler, the real-time lookup and the switch dialog all read the line currently shown.
     */
    private void addBusStartEndView(LinearLayout Itemsly, final List<RouteBusLineItem> busLines, int busPathPlan){
        final RouteBusLineItem item = busLines.get(0);
        View Listitem1 = View.inflate(this, R.layout.item_route_guide_bus_all, null);

        setBusViewArea(Listitem1,item,true);

        TextView busname = Listitem1.findViewById(R.id.tv_route_name);
        TextView route_switch = Listitem1.findViewById(R.id.tv_switch_route);
        TextView nextnum = Listitem1.findViewById(R.id.tv_nextnum);
        nextnum.setTag(item);
        busname.setTag(item);
        busname.setOnClickListener(view -> {
            RouteBusLineItem item1 = (RouteBusLineItem) view.getTag();
            openBusLineInfo(item1);
        });

        mPlanBusNameList.get(busPathPlan).add(busname);
        mPlanBusNumList.get(busPathPlan).add(nextnum);

        // The lambda captures the full list of alternatives and this row, so the dialog rewrites
        // the same row in place.
        route_switch.setOnClickListener(view -> showSwitchRouteDialog(busLines, Listitem1,true));
        // The switch link only shows when the step offers more than one line.
        if (busLines.size() > 1) {
            route_switch.setVisibility(View.VISIBLE);
        } else {
            route_switch.setVisibility(View.INVISIBLE);
        }
        Itemsly.addView(Listitem1);
    }

    /**
     * Rail row for a plan that is a single rail step. The name is cut at "(" and the arrival text
     * also names the destination.
     */
    private void addTrainStartEndView(LinearLayout Itemsly, final RouteRailwayItem item){
        View item2 = View.inflate(this, R.layout.item_route_guide_railway_all, null);

        TextView busname = (TextView) item2.findViewById(R.id.tv_route_name);
        TextView firststationname = (TextView) item2.findViewById(R.id.tv_firststation);
        TextView passendstationname = (TextView) item2.findViewById(R.id.tv_passendstationname);

        String name = item.getName();
        if(name.contains("(")){
            name = name.substring(0,name.indexOf("("));
        }

        busname.setText(name);
        firststationname.setText(String.format("%s站上车", item.getDeparturestop().getName()));
        passendstationname.setText(String.format("%s站下车  到达%s", item.getArrivalstop().getName(), str_to));

        busname.setBackgroundResource(R.color.bluetext);
        Itemsly.addView(item2);
    }


    /**
     * First row of a plan that starts on foot. It is filled like the start-end walk row, but from
     * a layout meant to have more rows after it.
     */
    private void addWalkStartView(LinearLayout Itemsly, final RouteBusWalkItem item, final String from, final String to){
        View walk_view = View.inflate(this, R.layout.item_route_guide_walk_start, null);
        TextView tv_placefrom = walk_view.findViewById(R.id.tv_placefrom);
        TextView walkInfo = walk_view.findViewById(R.id.tv_walkinfo);
        ImageView iv_footprint = walk_view.findViewById(R.id.iv_footprint);
        tv_placefrom.setText(tv_title_from.getText().toString());
        String walkTime;
        if (item.getDuration() >= 60) {
            DecimalFormat format = new DecimalFormat("#.0");
            walkTime = format.format(item.getDuration() / 60.0) + "分钟";
        } else {
            walkTime = String.valueOf(item.getDuration()) + "秒";
        }
        double length = item.getDistance();
        if (item.getDistance() >= 1000) {
            DecimalFormat format = new DecimalFormat("#.0");
            walkInfo.setText(String.format("步行%s公里 约%s", format.format(length / 1000.0), walkTime));
        } else {
            walkInfo.setText(String.format("步行%s米 约%s", String.valueOf(item.getDistance()), walkTime));
        }

        final double finalLength = length;
        iv_footprint.setOnClickListener(v -> {
            if (finalLength > 10){//步行距离超过10米
                LatLonPoint location1 = new LatLonPoint(item.getOrigin().getLatitude(), item.getOrigin().getLongitude());
                LatLonPoint location2 = new LatLonPoint(item.getDestination().getLatitude(), item.getDestination().getLongitude());
                PoiItem loc1 = new PoiItem("id", location1, from, "address");
                PoiItem loc2 = new PoiItem("id", location2, to, "address");

                NavigateUtil.callNavi(this,new LatLng(loc1.getLatLonPoint().getLatitude(),loc1.getLatLonPoint().getLongitude()),from,new LatLng(loc2.getLatLonPoint().getLatitude(),loc2.getLatLonPoint().getLongitude()),loc2.getTitle(),NavigateUtil.NAVI_TYPE_WALK);

            }
        });
        Itemsly.addView(walk_view);
    }

    /**
     * First row of a plan that starts by bus. isEnd is false, so the alighting text names only the
     * stop.
     */
    private void addBusStartView(LinearLayout Itemsly, final List<RouteBusLineItem> busLines,int busPathPlan) {
        RouteBusLineItem item = busLines.get(0);
        View Listitem = View.inflate(this, R.layout.item_route_guide_bus_start, null);

        setBusViewArea(Listitem,item,false);

        TextView busname = Listitem.findViewById(R.id.tv_route_name);
        TextView route_switch = Listitem.findViewById(R.id.tv_switch_route);
        TextView nextnum = Listitem.findViewById(R.id.tv_nextnum);
        nextnum.setTag(item);
        busname.setTag(item);
        busname.setOnClickListener(view -> {
            RouteBusLineItem item1 = (RouteBusLineItem) view.getTag();
            openBusLineInfo(item1);
        });

        mPlanBusNameList.get(busPathPlan).add(busname);
        mPlanBusNumList.get(busPathPlan).add(nextnum);

        route_switch.setOnClickListener(view -> showSwitchRouteDialog(busLines, Listitem,false));
        if (busLines.size() > 1) {
            route_switch.setVisibility(View.VISIBLE);
        } else {
            route_switch.setVisibility(View.INVISIBLE);
        }
        Itemsly.addView(Listitem);
    }

    /**
     * First row of a plan that starts by rail, with boarding and alighting stop names and no
     * destination.
     */
    private void addTrainStartView(LinearLayout Itemsly, RouteRailwayItem item){
        View item2 = View.inflate(this, R.layout.item_route_guide_railway_start, null);
        TextView busname = item2.findViewById(R.id.tv_route_name);
        TextView firststationname = item2.findViewById(R.id.tv_firststation);
        TextView passendstationname =  item2.findViewById(R.id.tv_passendstationname);

        String name = item.getName();
        if(name.contains("(")){
            name = name.substring(0,name.indexOf("("));
        }
        busname.setText(name);
        firststationname.setText(String.format("%s站上车", item.getDeparturestop().getName()));
        passendstationname.setText(String.format("%s站下车", item.getArrivalstop().getName()));

        busname.setBackgroundResource(R.color.bluetext);
        Itemsly.addView(item2);
    }

    /**
     * Walk row between rides, marked with the green walker icon. Unlike the start and end rows it
     * shows no place label, and from and to are only used for navigation.
     */
    private void addWalkView(LinearLayout Itemsly, final RouteBusWalkItem item, final String from, final String to){
        View walk_view = View.inflate(this, R.layout.item_route_guide_walk, null);
        ImageView img_walkstep = walk_view.findViewById(R.id.img_walkstep);
        TextView walkInfo = walk_view.findViewById(R.id.tv_walkinfo);
        ImageView iv_footprint = walk_view.findViewById(R.id.iv_footprint);
        String walkTime;
        if (item.getDuration() >= 60) {
            DecimalFormat format = new DecimalFormat("#.0");
            walkTime = format.format(item.getDuration() / 60.0) + "分钟";
        } else {
            walkTime = String.valueOf(item.getDuration()) + "秒";
        }
        double length = item.getDistance();
        if (item.getDistance() >= 1000) {
            DecimalFormat format = new DecimalFormat("#.0");
            walkInfo.setText(String.format("步行%s公里 约%s", format.format(length / 1000.0), walkTime));
        } else {
            walkInfo.setText(String.format("步行%s米 约%s", String.valueOf(item.getDistance()), walkTime));
        }
        img_walkstep.setImageDrawable(mContext.getResources().getDrawable(R.drawable.people_green));

        final double finalLength = length;
        iv_footprint.setOnClickListener(v -> {
            if (finalLength > 10){//步行距离超过10米
                LatLonPoint location1 = new LatLonPoint(item.getOrigin().getLatitude(), item.getOrigin().getLongitude());
                LatLonPoint location2 = new LatLonPoint(item.getDestination().getLatitude(), item.getDestination().getLongitude());
                PoiItem loc1 = new PoiItem("id", location1, from, "address");
                PoiItem loc2 = new PoiItem("id", location2, to, "address");

                NavigateUtil.callNavi(this,new LatLng(loc1.getLatLonPoint().getLatitude(),loc1.getLatLonPoint().getLongitude()),from,new LatLng(loc2.getLatLonPoint().getLatitude(),loc2.getLatLonPoint().getLongitude()),loc2.getTitle(),NavigateUtil.NAVI_TYPE_WALK);
            }
        });
        Itemsly.addView(walk_view);
    }

    /**
     * Bus row in the middle of a plan. It registers its views in the plan lists at the position
     * that matches its place in the page.
     */
    private void addBusView(LinearLayout Itemsly, final List<RouteBusLineItem> busLines,int busPathPlan) {
        RouteBusLineItem item = busLines.get(0);
        View Listitem = View.inflate(this, R.layout.item_route_guide_bus, null);

        setBusViewArea(Listitem,item,false);

        TextView busname = Listitem.findViewById(R.id.tv_route_name);
        TextView route_switch = Listitem.findViewById(R.id.tv_switch_route);
        TextView nextnum = Listitem.findViewById(R.id.tv_nextnum);
        nextnum.setTag(item);
        busname.setTag(item);
        busname.setOnClickListener(view -> {
            RouteBusLineItem item1 = (RouteBusLineItem) view.getTag();
            openBusLineInfo(item1);
        });

        mPlanBusNameList.get(busPathPlan).add(busname);
        mPlanBusNumList.get(busPathPlan).add(nextnum);

        route_switch.setOnClickListener(view -> showSwitchRouteDialog(busLines, Listitem,false));
        if (busLines.size() > 1) {
            route_switch.setVisibility(View.VISIBLE);
        } else {
            route_switch.setVisibility(View.INVISIBLE);
        }
        Itemsly.addView(Listitem);
    }

    /**
     * Rail row in the middle of a plan. It is not added to the plan lists, so it never gets
     * real-time data and is skipped by the map button's id list.
     */
    private void addTrainView(LinearLayout Itemsly, RouteRailwayItem item){
        View item2 = View.inflate(this, R.layout.item_route_guide_railway, null);
        TextView busname = item2.findViewById(R.id.tv_route_name);
        TextView firststationname = item2.findViewById(R.id.tv_firststation);
        TextView passendstationname =  item2.findViewById(R.id.tv_passendstationname);

        String name = item.getName();
        if(name.contains("(")){
            name = name.substring(0,name.indexOf("("));
        }
        busname.setText(name);
        firststationname.setText(String.format("%s站上车", item.getDeparturestop().getName()));
        passendstationname.setText(String.format("%s站下车", item.getArrivalstop().getName()));

        busname.setBackgroundResource(R.color.bluetext);

        Itemsly.addView(item2);
    }

    /**
     * Final walk row. The label is the formatted R.string.arrive with the destination name, and
     * the timing and navigation follow the other walk rows.
     */
    private void addWalkEndView(LinearLayout Itemsly, final RouteBusWalkItem item,final String from, final String to){
        View walk_view = View.inflate(this, R.layout.item_route_guide_walk_end, null);

        TextView tv_placeto = walk_view.findViewById(R.id.tv_placeto);
        TextView walkInfo = walk_view.findViewById(R.id.tv_walkinfo);
        ImageView iv_footprint = walk_view.findViewById(R.id.iv_footprint);
        tv_placeto.setText(String.format(getString(R.string.arrive), str_to));
        String walkTime;
        if (item.getDuration() >= 60) {
            DecimalFormat format = new DecimalFormat("#.0");
            walkTime = format.format(item.getDuration() / 60.0) + "分钟";
        } else {
            walkTime = String.valueOf(item.getDuration()) + "秒";
        }
        double length = item.getDistance();
        if (item.getDistance() >= 1000) {
            DecimalFormat format = new DecimalFormat("#.0");
            walkInfo.setText(String.format("步行%s公里 约%s", format.format(length / 1000.0), walkTime));
        } else {
            walkInfo.setText(String.format("步行%s米 约%s", String.valueOf(item.getDistance()), walkTime));
        }

        final double finalLength = length;
        iv_footprint.setOnClickListener(v -> {
            if (finalLength > 10){//步行距离超过10米
                LatLonPoint location1 = new LatLonPoint(item.getOrigin().getLatitude(), item.getOrigin().getLongitude());
                LatLonPoint location2 = new LatLonPoint(item.getDestination().getLatitude(), item.getDestination().getLongitude());
                PoiItem loc1 = new PoiItem("id", location1, from, "address");
                PoiItem loc2 = new PoiItem("id", location2, to, "address");

                NavigateUtil.callNavi(this,new LatLng(loc1.getLatLonPoint().getLatitude(),loc1.getLatLonPoint().getLongitude()),from,new LatLng(loc2.getLatLonPoint().getLatitude(),loc2.getLatLonPoint().getLongitude()),loc2.getTitle(),NavigateUtil.NAVI_TYPE_WALK);
            }
        });
        Itemsly.addView(walk_view);
    }

    /**
     * Final bus row. isEnd is true, so the alighting text adds the destination.
     */
    private void addBusEndView(LinearLayout Itemsly, final List<RouteBusLineItem> busLines,int busPathPlan){
        RouteBusLineItem item = busLines.get(0);
        View Listitem1 = View.inflate(this, R.layout.item_route_guide_bus_end, null);

        setBusViewArea(Listitem1,item,true);

        TextView busname = Listitem1.findViewById(R.id.tv_route_name);
        TextView route_switch = Listitem1.findViewById(R.id.tv_switch_route);
        TextView nextnum = Listitem1.findViewById(R.id.tv_nextnum);
        nextnum.setTag(item);
        busname.setTag(item);
        busname.setOnClickListener(view -> {
            RouteBusLineItem item1 = (RouteBusLineItem) view.getTag();
            openBusLineInfo(item1);
        });
        mPlanBusNameList.get(busPathPlan).add(busname);
        mPlanBusNumList.get(busPathPlan).add(nextnum);

        route_switch.setOnClickListener(view -> showSwitchRouteDialog(busLines, Listitem1,true));
        if (busLines.size() > 1) {
            route_switch.setVisibility(View.VISIBLE);
        } else {
            route_switch.setVisibility(View.INVISIBLE);
        }
        Itemsly.addView(Listitem1);
    }

    /**
     * Final rail row. The alighting text adds the destination, as in the single-step rail row.
     */
    private void addTrainEndView(LinearLayout Itemsly, final RouteRailwayItem item){
        View item2 = View.inflate(this, R.layout.item_route_guide_railway_end, null);

        TextView busname = (TextView) item2.findViewById(R.id.tv_route_name);
        TextView firststationname = (TextView) item2.findViewById(R.id.tv_firststation);
        TextView passendstationname = (TextView) item2.findViewById(R.id.tv_passendstationname);

        String name = item.getName();
        if(name.contains("(")){
            name = name.substring(0,name.indexOf("("));
        }

        busname.setText(name);
        firststationname.setText(String.format("%s站上车", item.getDeparturestop().getName()));
        passendstationname.setText(String.format("%s站下车  到达%s", item.getArrivalstop().getName(), str_to));

        busname.setBackgroundResource(R.color.bluetext);
        Itemsly.addView(item2);
    }

    /**
     * Does nothing unless real-time display is on. Otherwise it sends one request for each bus row
     * of the selected plan, using the line id, the boarding and alighting station names and the
     * stop count passStationNum + 1. For example, 4 intermediate stops are sent as "5".
     */
    private void getRealTimeInfos() {
        CustomConfig config = new CustomConfig();
        if(!config.isShowGuideRealtime()){
            return;
        }
        List<TextView> list = mPlanBusNameList.get(selectindex);
        List<TextView> listnum = mPlanBusNumList.get(selectindex);
        for (int j=0;j<list.size();j++) {
            RouteBusLineItem item = (RouteBusLineItem) list.get(j).getTag();
            // Rows whose line has no id or lacks either station are skipped, so their countdown
            // keeps the "--" placeholder from setBusViewArea.
            if(item == null||TextUtils.isEmpty(item.getBusLineId())||item.getDepartureBusStation()==null||item.getArrivalBusStation()==null){
                continue;
            }
            // The row's two views are captured for the callback, which writes to them whenever its
            // response arrives.
            final TextView textView = list.get(j);
            final TextView tvnum = listnum.get(j);

            RequestUtil.getInstance().getRealTimeInfoByIdAndStationName(item.getBusLineId(), item.getDepartureBusStation().getBusStationName(), item.getArrivalBusStation().getBusStationName(), String.valueOf(item.getPassStationNum() + 1), infos -> {
                if(infos==null||infos.size()<=0){
                    return;
                }
                StationRealTimeInfo info = infos.get(0);
                // Only the first station entry and its first vehicle are used. A vehicle 2 or
                // fewer stops away turns the name orange, while a farther one sets blue with the
                // main text color.
                if(info.getRealtimeInfoList().size()>0){
                    RealTimeInfo realTimeInfo = info.getRealtimeInfoList().get(0);
                    String text = String.format(getString(R.string.station), realTimeInfo.getSpaceNum());
                    tvnum.setText(text);
                    if(realTimeInfo.getSpaceNum()<=2){
                        textView.setBackgroundColor(getResources().getColor(R.color.text_orange));
                        tvnum.setTextColor(getResources().getColor(R.color.text_orange));
                    }else{
                        textView.setBackgroundColor(getResources().getColor(R.color.text_blue));
                        tvnum.setTextColor(getResources().getColor(R.color.text_main));
                    }
                }

            });
        }


    }

    /**
     * Splits the formatted line name into the part before "(" and the bracketed direction:
     * "5路(A--B)" gives "5路" and "A--B". The direction slice drops the first and last character of
     * the remainder; a name without a bracketed part gives an empty direction.
     */
    private void openBusLineInfo(RouteBusLineItem item1) {
        String line =SystemUtil. formatBusLineName(mContext,item1.getBusLineName());
        String routeName, route_fx;
        if(line.contains("(")){
            routeName = line.substring(0,line.indexOf("("));
        }else {
            routeName = line;
        }
        route_fx = line.substring(routeName.length());
        if (!route_fx.isEmpty()) route_fx = route_fx.substring(1, route_fx.length() - 1);

        // The boarding station is sent along with the route name and direction, and both id extras
        // are sent as empty strings.
        String stationName = item1.getDepartureBusStation().getBusStationName();

        Intent intent = new Intent(mContext, RouteInfoActivity.class);
        intent.putExtra("routeid","");
        intent.putExtra("stationid","");
        intent.putExtra("RouteName", routeName);
        intent.putExtra("Direction", route_fx);
        intent.putExtra("StationName", stationName);
        mContext.startActivity(intent);
    }

    /**
     * Fills a bus row for one line. It runs both when the row is built and after a switch, so it
     * resets everything it owns: the "--" countdown, the blue colors and the stop list. The stop
     * count shows passStationNum + 1, so 3 intermediate stops read "4站".
     */
    private void setBusViewArea(View listItem,  RouteBusLineItem item,boolean isEnd){
        TextView busname = listItem.findViewById(R.id.tv_route_name);
        TextView nextnum = listItem.findViewById(R.id.tv_nextnum);
        TextView firststationname = listItem.findViewById(R.id.tv_firststation);
        TextView routeinfos = listItem.findViewById(R.id.tv_routeinfos);
        TextView passnum = listItem.findViewById(R.id.tv_passnum);
        TextView passendstationname = listItem.findViewById(R.id.tv_passendstationname);
        LinearLayout expandLayout = listItem.findViewById(R.id.expand_value);
        CustomConfig config = new CustomConfig();
        if(config.isShowGuideRealtime()){
            nextnum.setVisibility(View.VISIBLE);
        }else{
            nextnum.setVisibility(View.INVISIBLE);
        }
        String linename = SystemUtil.formatBusLineName(mContext,item.getBusLineName());
        routeinfos.setVisibility(View.GONE);
        // The heading is the text after "--" with ASCII and full-width closing brackets removed,
        // so "5路(A--B)" shows "开往B". Names without "--", or with nothing after it, keep the
        // heading hidden.
        if(linename.contains("--")){//线路名中"--"之后为开往方向
            String arrays[] = linename.split("--");
            String route_fx = arrays[1];
            route_fx = route_fx.replace(")","");
            route_fx = route_fx.replace("）","");
            if(!TextUtils.isEmpty(route_fx)){
                routeinfos.setVisibility(View.VISIBLE);
                routeinfos.setText( String.format("开往%s",route_fx));
            }
        }

        String name = linename;
        if(name.contains("(")){
            name = name.substring(0,name.indexOf("("));
        }
        busname.setText(name);
        nextnum.setText("--");
        firststationname.setText(String.format("%s上车", item.getDepartureBusStation().getBusStationName()));
        passnum.setText(String.format("%s站", String.valueOf(item.getPassStationNum() + 1)));
        if(isEnd){
            passendstationname.setText(String.format("%s下车  到达%s", item.getArrivalBusStation().getBusStationName(), str_to));
        }else{
            passendstationname.setText(String.format("%s下车", item.getArrivalBusStation().getBusStationName()));
        }

        busname.setBackgroundResource(R.color.bluetext);
        nextnum.setTextColor(getBaseContext().getResources().getColorStateList(R.color.bluetext));
        // Needed because a switched line reuses the row. Without it, the stops of every line
        // chosen would pile up.
        expandLayout.removeAllViews();
        // Adds one row per intermediate stop, reading getPassStations by index up to
        // passStationNum.
        for (int k = 0; k < item.getPassStationNum(); k++) {
            View item1 = View.inflate(this, R.layout.listitem_pass_station, null);
            TextView passstationname = item1.findViewById(R.id.tv_passstationname);
            passstationname.setText(item.getPassStations().get(k).getBusStationName());
            expandLayout.addView(item1);
        }
    }

    /**
     * Lists every alternative line of the step by its formatted name. A pick refills this row,
     * then re-tags both views before calling getRealTimeInfos, because that method reads the tags.
     * The row keeps its index in the plan lists, so the map button then sends the new line's id.
     */
    private void showSwitchRouteDialog(List<RouteBusLineItem> busLines, final View listItem,boolean isEnd) {
        //切换路线
        String[] busNames = new String[busLines.size()];
        for (int j = 0; j < busLines.size(); j++) {
            RouteBusLineItem item1 = busLines.get(j);

            String line = SystemUtil.formatBusLineName(mContext,item1.getBusLineName());
            busNames[j] = line;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog dialog1 = builder.setItems(busNames, (dialog, which) -> {
            RouteBusLineItem item = busLines.get(which);

            setBusViewArea(listItem,item,isEnd);
            TextView busname = listItem.findViewById(R.id.tv_route_name);
            TextView nextnum = listItem.findViewById(R.id.tv_nextnum);
            busname.setTag(item);
            nextnum.setTag(item);
            getRealTimeInfos();

            dialog.dismiss();
        }).create();
        dialog1.show();
    }


    /*
     * 分享
     */
    private void share() {
        // Mirrors the check in initView, for a button that might still be tapped.
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            ToastUtils.showLong("正在开发中！");
            return;
        }
        AppUtils.getAppName();

        // The share button is hidden only while the screenshot is taken, so it does not appear in
        // the shared image.
        btn_share.setVisibility(View.INVISIBLE);
        Bitmap bitmap = ScreenUtils.screenShot((Activity) mContext, true);
        btn_share.setVisibility(View.VISIBLE);

        UMImage image = new UMImage(mContext, bitmap);
        // The screenshot is attached as an image and scaled down for sending.
        image.compressStyle = UMImage.CompressStyle.SCALE;

        ShareAction shareAction = new ShareAction((Activity) mContext).setCallback(umShareListener);
        // The extra share platform is only offered when its key is configured.
        if(TextUtils.isEmpty(MyConstants.SINA_KEY)){
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        }else{
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        }

        shareAction.withMedia(image);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);

        shareAction.open(config);

    }

    /**
     * Only failure and cancel are reported to the user, and the failure toast adds the throwable's
     * message.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the share SDK receives the outcome of screens it launched.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's resources for this context once the activity is gone.
        UMShareAPI.get(mContext).release();
    }
}
