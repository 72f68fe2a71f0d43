/*
 * Shows a swiping strip of images from a list of maps, each holding an image_url, with optional
 * indicator dots and automatic sliding. init builds an AdsViewPagerAdapter; in cycle mode that
 * adapter lays the pages out as a copy of the last, the real pages, then a copy of the first, and
 * the page listener jumps without animation from either copy to the real page it mirrors, so
 * swiping never meets an end. addDots must follow init, since it reads the adapter's count.
 * startTimer, which only acts in cycle mode, runs a Timer whose task posts each step to a Handler
 * so the page change happens on the view's thread; destroyTimer cancels it.
 */
package co.rentenor.base.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.rentenor.base.model.AsyncImageLoader;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdsViewPager extends ViewPager {

    public static final String IMAGE_KEY = "image_url";
    private int dotSelectedResId, dotUnSelectedResId;
    private LinearLayout dotsLayout = null;
    private int MAX_COUNT = -1;
    private boolean cycleSlide;
    /**
     * Page whose dot is lit in non-cycle mode, kept so the next selection can clear it.
     */
    private int lastId = 0;

    private AdsViewPagerAdapter myAdapter = null;

    /**
     * Created with the view, so it posts to the looper of the thread that built the view.
     */
    private Handler mhandler = new Handler();

    private Timer slideTimer = null;
    private TimerTask slideTimerTask = null;
    private int vpCurrentItem = 0;

    private AdsViewPager myView = this;

    public AdsViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public AdsViewPager(Context context) {
        super(context);
    }

    /**
     * 初始化 adsViewPager
     *
     * @param context         上下文
     * @param pagerDefResId   默认背景图片的id
     * @param dataList        viewPager的数据（必须包含image_url的数据）
     * @param cycleSlide      是否循环滚动
     * @param maxCount        viewPager 最大数目
     * @param viewPagerCache  viewPager 图片缓冲类
     * @param viewPagerDirPath viewPager 图片在SD中路径
     */
    public void init(final Context context, final int pagerDefResId, final List<Map<String, Object>> dataList,
                     final boolean cycleSlide, int maxCount, final AsyncImageLoader viewPagerCache, final String viewPagerDirPath) {

        this.cycleSlide = cycleSlide;
        MAX_COUNT = maxCount;
        myAdapter = new AdsViewPagerAdapter(context, dataList, cycleSlide, pagerDefResId, viewPagerDirPath,
                viewPagerCache, MAX_COUNT);

        setAdapter(myAdapter);

        // Item 0 is the copy of the last page, so item 1 is the first real one.
        if (cycleSlide)
            setCurrentItem(1);

        setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

                if (AdsViewPager.this.cycleSlide) {

                    boolean isNeedReset = false;
                    int resetIndex = 0;
                    // With 3 pages the count is 5: item 0 jumps to 3 and item 4 jumps to 1.
                    if (getCurrentItem() == 0) {
                        isNeedReset = true;
                        resetIndex = getAdapter().getCount() - 2;
                    } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                        isNeedReset = true;
                        resetIndex = 1;
                    }

                    if (dotsLayout != null) {

                        int len = dotsLayout.getChildCount();

                        for (int i = 0; i < len; i++) {

                            // Dot i stands for item i+1; on the copies, arg0-1 is -1 or equals the
                            // dot count, so no dot matches.
                            if (i == (arg0 - 1)) {
                                dotsLayout.getChildAt(i).setBackgroundResource(dotSelectedResId);
                            } else {
                                dotsLayout.getChildAt(i).setBackgroundResource(dotUnSelectedResId);
                            }
                        }
                    }

                    if (isNeedReset) {
                        // Without animation, so the copy and the real page, which share one view,
                        // swap unseen.
                        setCurrentItem(resetIndex, false);
                    }

                } else {

                    if (dotsLayout != null) {
                        // Lights the new dot before clearing the previous one.
                        dotsLayout.getChildAt(arg0).setBackgroundResource(dotSelectedResId);
                        dotsLayout.getChildAt(lastId).setBackgroundResource(dotUnSelectedResId);
                    }

                    lastId = arg0;
                }
            }
        });
    }

    /**
     * 初始化 带静态点的 adsViewPager
     *
     * @param context          上下文
     * @param dotsView         容纳点view
     * @param dotSelectedResId 被选中的点
     * @param dotResId         点图片资源
     */
    public void addDots(Context context, LinearLayout dotsView, int dotSelectedResId, int dotResId, int leftMargin,
                        int topMargin, int rightMargin, int bottomMargin) {

        // Returns quietly before init, since the dot count comes from the adapter.
        if (myAdapter == null || dotsView == null)
            return;

        dotsLayout = dotsView;
        this.dotSelectedResId = dotSelectedResId;
        this.dotUnSelectedResId = dotResId;

        if (dotsLayout != null) {
            dotsLayout.destroyDrawingCache();
            dotsLayout.removeAllViews();
        }

        int len = myAdapter.getCount();
        // The head and tail copies get no dot.
        if (cycleSlide)
            len = len - 2;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every dot.
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        for (int i = 0; i < len; i++) {
            ImageView dotImage = new ImageView(context);
            dotImage.setBackgroundResource(dotResId);

            // Dot 0 starts lit, matching the first real page shown after init.
            if (i == 0)
                dotImage.setBackgroundResource(dotSelectedResId);
            dotImage.setLayoutParams(layoutParams);

            dotsLayout.addView(dotImage);
        }
        dotsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public AdsViewPagerAdapter getAdapter() {

        return myAdapter;
    }

    /**
     * 初始化计时器
     */
    public void initTimer() {

        slideTimer = new Timer();
        slideTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the page change is posted to
                // the view's Handler.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Steps forward from the current page, treating 0 as 1. With count 5: 1
                        // goes to 2, 2 to 3, 3 to 4 (the tail copy, redirected to 1).
                        if (myView.getAdapter().getCount() > 0) {
                            vpCurrentItem = myView.getCurrentItem();
                            if (vpCurrentItem == 0) {
                                vpCurrentItem = 1;
                            }
                            vpCurrentItem = vpCurrentItem % (myView.getAdapter().getCount() - 1) + 1;

                            myView.setCurrentItem(vpCurrentItem, true);
                        } else {
                            // An empty adapter stops the timer from inside its own task.
                            slideTimer.cancel();
                            slideTimer = null;
                        }
                    }
                });
            }
        };
    }

    public void startTimer(long delay, long period) {

        if (cycleSlide) {
            // A fresh Timer and task are built on each start, as a cancelled java.util.Timer
            // cannot be scheduled again.
            initTimer();
            slideTimer.schedule(slideTimerTask, delay, period);
        }
    }

    public void destroyTimer() {

        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
            slideTimerTask.cancel();
            slideTimerTask = null;

            vpCurrentItem = 1;
        }
    }
}
