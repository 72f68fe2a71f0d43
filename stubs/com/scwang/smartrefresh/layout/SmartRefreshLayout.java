// A small stand-in for SmartRefreshLayout 1.0.x, which Maven Central does not serve, with the members this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Hosts one content child. Pulling the content down past the header height and releasing starts
 * a refresh (onRefresh); pulling it up at its end past the footer height starts a load-more
 * (onLoadmore). The header and footer (ClassicsHeader/ClassicsFooter, or ones given as children in
 * the layout) follow the content. finishRefresh/finishLoadmore end those states.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 250;
    private static final int FINISH_SHOW_TIME = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClassicsHeader headerView;
    private ClassicsFooter footerView;
    private int headerHeight;
    private int footerHeight;
    private int touchSlop;

    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean loadmoreFinished;

    /** Offset of the content: above 0 the header shows, below 0 the footer shows. */
    private int spinner;
    private ValueAnimator spinnerAnimator;

    private float downY;
    private float dragStartY;
    private boolean dragging;
    private boolean pullingDown;

    private final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == RefreshState.None) {
                startRefresh();
            }
        }
    };

    private final Runnable finishRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == RefreshState.Refreshing) {
                setState(RefreshState.None);
                headerView.onFinish();
                animateSpinner(0, FINISH_SHOW_TIME);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = dp(60);
        footerHeight = dp(60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(true);
        headerView = new ClassicsHeader(context);
        footerView = new ClassicsFooter(context);
        addView(headerView);
        addView(footerView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header or footer given in the layout replaces the built-in one.
        View[] children = new View[getChildCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = getChildAt(i);
        }
        for (View child : children) {
            if (child == headerView || child == footerView) {
                continue;
            }
            // Only a ClassicsHeader or ClassicsFooter child replaces the built-in one here,
            // whereas the library accepts any child that implements its header or footer
            // interfaces.
            if (child instanceof ClassicsHeader) {
                removeView(headerView);
                headerView = (ClassicsHeader) child;
            } else if (child instanceof ClassicsFooter) {
                removeView(footerView);
                footerView = (ClassicsFooter) child;
            }
        }
        setState(state);
    }

    /** The first child that is neither the header nor the footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            contentWidth = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentHeight = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContentView();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        headerView.layout(0, -headerHeight, width, 0);
        footerView.layout(0, height, width, height + footerHeight);
        applySpinner();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Pulls are picked up only from touch events dispatched through this view; unlike the
        // library's SmartRefreshLayout, which also acts as a nested-scrolling parent, this stub
        // does not take part in nested scrolling, so such content only hands over the gesture
        // through this path.
        if (!isEnabled() || getContentView() == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                dragging = false;
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = e.getY() - downY;
                    if (Math.abs(dy) > touchSlop && spinner == 0) {
                        boolean down = dy > 0;
                        if (down ? canPullDown() : canPullUp()) {
                            dragging = true;
                            pullingDown = down;
                            dragStartY = e.getY();
                            // The content loses the gesture from here on.
                            MotionEvent cancel = MotionEvent.obtain(e);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                    }
                    if (!dragging) {
                        return super.dispatchTouchEvent(e);
                    }
                }
                moveSpinner(e.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                return dragging || super.dispatchTouchEvent(e);
        }
    }

    private boolean canPullDown() {
        return state == RefreshState.None && refreshListener != null && !canContentScroll(-1);
    }

    private boolean canPullUp() {
        return state == RefreshState.None && enableLoadmore && loadmoreListener != null && !canContentScroll(1);
    }

    private boolean canContentScroll(int direction) {
        View content = getContentView();
        View scrollable = findScrollable(content);
        return (scrollable != null ? scrollable : content).canScrollVertically(direction);
    }

    /** The first visible list, scroll view or web view in the content. */
    private static View findScrollable(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView
                || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void moveSpinner(float y) {
        int offset = (int) ((y - dragStartY) * DRAG_RATE);
        if (pullingDown) {
            setSpinner(Math.min(Math.max(0, offset), headerHeight * 3));
            setState(spinner >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            setSpinner(Math.max(Math.min(0, offset), -footerHeight * 3));
            setState(!loadmoreFinished && -spinner >= footerHeight
                    ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadmore();
        } else {
            setState(RefreshState.None);
            animateSpinner(0, 0);
        }
    }

    private void startRefresh() {
        handler.removeCallbacks(autoRefreshRunnable);
        // New data from the first page: load-more is possible again until the caller says otherwise.
        loadmoreFinished = false;
        setState(RefreshState.Refreshing);
        animateSpinner(headerHeight, 0);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        setState(RefreshState.Loading);
        animateSpinner(-footerHeight, 0);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private void setState(RefreshState newState) {
        state = newState;
        headerView.onStateChanged(newState);
        footerView.onStateChanged(newState, loadmoreFinished);
    }

    private void setSpinner(int value) {
        spinner = value;
        applySpinner();
    }

    private void applySpinner() {
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(spinner);
        }
        headerView.setTranslationY(spinner);
        footerView.setTranslationY(spinner);
        headerView.setVisibility(spinner > 0 ? VISIBLE : INVISIBLE);
        footerView.setVisibility(spinner < 0 ? VISIBLE : INVISIBLE);
    }

    private void animateSpinner(int target, long startDelay) {
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
            spinnerAnimator = null;
        }
        if (spinner == target) {
            return;
        }
        spinnerAnimator = ValueAnimator.ofInt(spinner, target);
        spinnerAnimator.setDuration(ANIMATION_DURATION);
        spinnerAnimator.setStartDelay(startDelay);
        spinnerAnimator.setInterpolator(new DecelerateInterpolator());
        spinnerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpinner((Integer) animation.getAnimatedValue());
            }
        });
        spinnerAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoRefreshRunnable);
        if (spinnerAnimator != null) {
            // Jumps to the end position rather than freezing half way.
            spinnerAnimator.end();
            spinnerAnimator = null;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---- API ----

    public RefreshState getState() {
        return state;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    /** With true a pull-up only shows the "all loaded" footer; the next refresh clears it. */
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        footerView.onStateChanged(state, finished);
        return this;
    }

    /** Starts a refresh at once, as if pulled down and released. False if one is not possible now. */
    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    /**
     * Starts a refresh after the given delay in ms, if the layout is still at rest then. A layout
     * not yet on screen (e.g. called from onCreateView) refreshes on the main looper's next turn,
     * once the screen being built is up.
     */
    public boolean autoRefresh(int delayed) {
        if (state != RefreshState.None) {
            return false;
        }
        handler.removeCallbacks(autoRefreshRunnable);
        if (delayed > 0 || !isAttachedToWindow()) {
            handler.postDelayed(autoRefreshRunnable, delayed);
        } else {
            startRefresh();
        }
        return true;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    /** Ends the running refresh after the given delay in ms. */
    public SmartRefreshLayout finishRefresh(int delayed) {
        handler.removeCallbacks(finishRefreshRunnable);
        if (delayed > 0) {
            handler.postDelayed(finishRefreshRunnable, delayed);
        } else {
            finishRefreshRunnable.run();
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        if (state == RefreshState.Loading) {
            setState(RefreshState.None);
            if (!loadmoreFinished) {
                footerView.onFinish();
            }
            animateSpinner(0, FINISH_SHOW_TIME);
        }
        return this;
    }
}
