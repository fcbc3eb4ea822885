/*
 * Lost-and-found screen with two tabs in a ViewPager: page 0 lists enquiry goods and page 1 lists
 * lost-goods records, each loaded from the server into its own list and adapter. The tab labels
 * and the phone and add icons route through one onClick handler, which switches pages, opens
 * FindlostCreateActivity or shows a dialer dialog. The page-change listener recolours the tab
 * labels and slides the cursor image under the selected tab. The cursor geometry (offset and bmpW)
 * must be computed in InitImageView before the listener is created, since the listener reads them
 * only once, when it is built.
 */
package com.dk.qingdaobus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.FindlostAdapter;
import com.dk.qingdaobus.adapter.FindlosterAdapter;
import com.dk.qingdaobus.bean.InquiryGood;
import com.dk.qingdaobus.bean.LostGoodsInfo;
import com.dk.qingdaobus.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 失物招领列表界面
 */
public class FindLostListActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext = this;

    //控件
    private ImageView ivLeft,ivAdd,ivCall,ivCursor;
    private ViewPager vpContent;
    private TextView tvTabLeft,tvTabRight;
    private View v_loster,v_lost;
    private ListView lv_loster,lv_lost;

    //数据
    private List<View> listViews = new ArrayList<View>();
    /**
     * Backs lv_loster on page 1; filled by getLosterData.
     */
    private List<LostGoodsInfo> losterlist=new ArrayList<>();
    /**
     * Backs lv_lost on page 0; filled by getLostData.
     */
    private List<InquiryGood> lostlist=new ArrayList<>();
    private FindlosterAdapter losteradapter;
    private FindlostAdapter findlostAdapter;


    //滑动相关
    private int offset = 0;// 动画图片偏移量
    /**
     * Index of the page last selected; onPageSelected reads it to choose where the cursor
     * animation starts.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Width in pixels of the cursor drawable, used with offset to place and move the cursor.
     */
    private int bmpW;// 动画图片宽度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findlost_list);
        // initView must come first: initEvent and initData use the views, and initData needs
        // lv_loster and lv_lost, which initView inflates.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        losteradapter=new FindlosterAdapter(mContext,losterlist);
        findlostAdapter=new FindlostAdapter(mContext,lostlist);
        lv_loster.setAdapter(losteradapter);
        lv_lost.setAdapter(findlostAdapter);

        // Both lists load independently; whichever answer arrives first refreshes only its own
        // adapter.
        getLosterData();
        getLostData();
    }

    private void initEvent() {
        ivLeft.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivCall.setOnClickListener(this);
    }

    private void initView() {
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        ivCall = (ImageView) findViewById(R.id.iv_call);
        tvTabLeft = (TextView)findViewById(R.id.tv_tab_left);
        tvTabRight = (TextView)findViewById(R.id.tv_tab_right);
        ivCursor = (ImageView) findViewById(R.id.iv_cursor);
        vpContent = (ViewPager) findViewById(R.id.vp_content);

        // The two pages are inflated here by hand rather than from fragments, so their ListViews
        // are found through the inflated views.
        v_loster=View.inflate(this,R.layout.view_findloster,null);
        lv_loster = (ListView)v_loster.findViewById(R.id.lv_loster);
        v_lost=View.inflate(this,R.layout.view_findlost,null);
        lv_lost=(ListView) v_lost.findViewById(R.id.lv_lost);

        // Page 0 is shown first, so the left tab starts in the selected colour to match.
        tvTabLeft.setTextColor(getResources().getColor(R.color.tab_item_selected));

        tvTabLeft.setOnClickListener(this);
        tvTabRight.setOnClickListener(this);

        // Must run before the listener below is created, because MyOnPageChangeListener computes
        // its distances from offset and bmpW in its field initialisers.
        InitImageView();

        // The order sets the page index: v_lost is page 0 (left tab) and v_loster is page 1 (right
        // tab).
        listViews.add(v_lost);
        listViews.add(v_loster);
        vpContent.setAdapter(new MyPagerAdapter(listViews));
        vpContent.setCurrentItem(0);
        vpContent.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 获取失主列表
     */
    private void getLosterData() {
        RequestUtil.getInstance().getLostGoods(list -> {
            // The list is cleared and the adapter notified even when the result is null or empty,
            // so a failed load shows an empty page.
            losterlist.clear();
            if (list!=null && list.size()>0) {
                losterlist.addAll(list);
            }

            losteradapter.notifyDataSetChanged();
        });
    }

    /**
     * 获取失物招领列表
     */
    private void getLostData() {
        RequestUtil.getInstance().getInqueryGoods(list -> {
            lostlist.clear();
            if (list!=null && list.size()>0) {
                lostlist.addAll(list);
            }
            findlostAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_add:
                // Started without a result, so the lists are not reloaded when the create screen
                // closes.
                startActivity(new Intent(mContext,FindlostCreateActivity.class));
                break;
            case R.id.tv_tab_left:
                vpContent.setCurrentItem(0);
                break;
            case R.id.tv_tab_right:
                vpContent.setCurrentItem(1);
                break;
            case R.id.iv_call:
                final String[] items = MyConstants.PHONE_NO;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(MyConstants.COMPANY_NAME).setItems(items, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MyConstants.PHONE_NO[which]));
                    startActivity(intent);
                });
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * 头标滑动初始化
     */
    private void InitImageView() {
        // Only the width of the decoded bitmap is kept; it sizes the cursor for the offset maths.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tab_winter_a).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor within the left half of the screen; for example a 1080 px screen and
        // a 100 px cursor give (540 - 100) / 2 = 220.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // The starting position is applied through the image matrix, not by moving the view.
        matrix.postTranslate(offset, 0);
        ivCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;// 构造方法，初始化
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount is the list size (two pages), so positions 0 and 1 cover every page; each
            // view is added to the container before being returned.
            if (position < 2) {
                container.addView(mListViews.get(position % 2), 0);

            }
            // The page key is the view itself, which is what isViewFromObject compares against.
            return mListViews.get(position % 2);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager drops it; instantiateItem adds it back when
            // it is needed again.
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, since instantiateItem returns the page view as its key.
            return view == object;
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance from the cursor on the first tab to the second; with offset 220 and bmpW 100 it
         * is 220 * 2 + 100 = 540, exactly half of a 1080 px screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        /**
         * Twice the one-tab distance, 1080 in the example above.
         */
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stays null when no case applies, for example when currIndex already equals position,
            // so no animation is run.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    tvTabLeft.setTextColor(getResources().getColor(R.color.tab_item_selected));
                    tvTabRight.setTextColor(getResources().getColor(R.color.tab_item_normal));
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    tvTabRight.setTextColor(getResources().getColor(R.color.tab_item_selected));
                    tvTabLeft.setTextColor(getResources().getColor(R.color.tab_item_normal));
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
                default:
                    break;
            }
            // Updated before the animation starts, so the next selection animates from this page's
            // position.
            currIndex = position;
            if (animation != null) {
                // A TranslateAnimation does not move the view itself, so fill-after keeps the
                // cursor drawn at the end point until the next animation.
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                ivCursor.startAnimation(animation);
            }

        }
    }

}
