/*
 * Stand-in for the XRefreshView library (com.andview.refreshview, can't be had here): a vertical
 * layout round one content view. Pulling the content down past its top, or startRefresh(), shows
 * a header and reaches onRefresh until stopRefresh(); pulling it up past its end, or scrolling to
 * its end with auto load on, shows a footer and reaches onLoadMore until stopLoadMore().
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one content view between a header and a footer text bar, both added once inflation ends;
 * trackPull, run from both touch hooks, turns a drag past the trigger distance into refresh or
 * loadMore, which set a busy flag and reach the listener until stopRefresh or stopLoadMore clears
 * it. Unlike the XRefreshView library, which moves the header and content with the finger and
 * scrolls them back, this stub never moves the content: it only shows a bar of text and fades it
 * out.
 */
public class XRefreshView extends LinearLayout {
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int triggerDistance;
    private SimpleXRefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private int pinnedTime;
    private int scrollBackDuration = 300;
    private float downY;
    private int pullDirection;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = makeBar(context);
        footer = makeBar(context);
        getViewTreeObserver().addOnScrollChangedListener(() -> {
            View content = getContent();
            if (autoLoadMore && content != null && content.canScrollVertically(-1)
                    && !content.canScrollVertically(1)) {
                loadMore(true);
            }
        });
    }

    private TextView makeBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setMinHeight(triggerDistance);
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View getContent() {
        return getChildCount() > 2 ? getChildAt(1) : null;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * How long, in milliseconds, the header stays after a refresh ends.
     */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setScrollBackDuration(int duration) {
        scrollBackDuration = duration;
    }

    public void startRefresh() {
        refresh(false);
    }

    private void refresh(boolean isPullDown) {
        if (refreshing || !pullRefreshEnable) {
            return;
        }
        refreshing = true;
        show(header, "正在刷新...");
        if (listener != null) {
            listener.onRefresh(isPullDown);
        }
    }

    private void loadMore(boolean isSilence) {
        if (loading || !pullLoadEnable) {
            return;
        }
        loading = true;
        show(footer, "正在加载...");
        if (listener != null) {
            listener.onLoadMore(isSilence);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText("刷新完成");
        postDelayed(() -> {
            if (!refreshing) {
                hide(header);
            }
        }, pinnedTime);
    }

    public void stopLoadMore() {
        loading = false;
        hide(footer);
    }

    private void show(TextView bar, String text) {
        bar.animate().cancel();
        bar.setAlpha(1);
        bar.setText(text);
        bar.setVisibility(VISIBLE);
    }

    private void hide(TextView bar) {
        // Here scrollBackDuration only sets how long the bar takes to fade, not the length of a
        // scroll back as in the library.
        bar.animate().alpha(0).setDuration(scrollBackDuration).withEndAction(() -> bar.setVisibility(GONE));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return true;
    }

    /**
     * Follows a gesture: a drag down from the content's top is a pull to refresh, a drag up from
     * its end a pull to load more; letting go past the trigger distance starts it.
     */
    private boolean trackPull(MotionEvent ev) {
        View content = getContent();
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0 && content != null) {
                    if (dy > touchSlop && pullRefreshEnable && !refreshing && !content.canScrollVertically(-1)) {
                        pullDirection = 1;
                    } else if (dy < -touchSlop && pullLoadEnable && !loading && !content.canScrollVertically(1)) {
                        pullDirection = -1;
                    }
                }
                if (pullDirection != 0) {
                    boolean farEnough = dy * pullDirection >= triggerDistance;
                    show(pullDirection > 0 ? header : footer, pullDirection > 0
                            ? (farEnough ? "松开刷新" : "下拉刷新") : (farEnough ? "松开加载更多" : "上拉加载更多"));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && dy * pullDirection >= triggerDistance;
                if (pullDirection > 0) {
                    if (release) {
                        refresh(true);
                    } else {
                        hide(header);
                    }
                } else if (pullDirection < 0) {
                    if (release) {
                        loadMore(false);
                    } else {
                        hide(footer);
                    }
                }
                pullDirection = 0;
                break;
        }
        return pullDirection != 0;
    }

    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }
}
