/*
 * Each gesture starts in startTouch, which records the down point, the row view under it and a new
 * VelocityTracker. onInterceptTouchEvent takes a mostly sideways drag away from the row's
 * children, and onTouchEvent then moves and fades that row. On release, a drag past half the
 * width, or a fast fling the same way, starts dismissRow; otherwise the row slides back. While the
 * dismiss animation runs, both touch methods swallow every event, and the callback runs only after
 * the row view is back at rest.
 */
package cn.com.torreren.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways out of the list. When a row has left the screen,
 * OnDismissCallback.onDismiss gets its position and whether it went to the right; the callback
 * removes the item from the adapter. setSwipeDirection chooses the allowed directions:
 * SWIPE_BOTH (0), SWIPE_LEFT (1) or SWIPE_RIGHT (2). Taps and long presses work as in a ListView.
 */
public class DismissListView extends ListView {

    public static final int SWIPE_BOTH = 0;
    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;

    private static final long ANIMATION_TIME = 200;

    public interface OnDismissCallback {
        /**
         * dismissPosition is the list position found under the finger at the down event; it is not
         * looked up again when the animation ends.
         */
        void onDismiss(int dismissPosition, Boolean isRight);
    }

    private int swipeDirection = SWIPE_BOTH;
    private OnDismissCallback onDismissCallback;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downView;
    private boolean swiping = false;
    /**
     * Set from the start of a dismiss animation to its end; while set, every touch event is
     * consumed and ignored.
     */
    private boolean animating = false;
    private VelocityTracker velocityTracker;

    public DismissListView(Context context) {
        this(context, null);
    }

    public DismissListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DismissListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // A fling dismisses only at eight times the system's minimum fling speed, so a slow flick
        // that stops short of half the width snaps back.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    /**
     * Checks the sign of a horizontal offset against swipeDirection; an offset of zero passes only
     * under SWIPE_BOTH.
     */
    private boolean isAllowed(float deltaX) {
        if (swipeDirection == SWIPE_LEFT) {
            return deltaX < 0;
        } else if (swipeDirection == SWIPE_RIGHT) {
            return deltaX > 0;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        downPosition = pointToPosition((int) downX, (int) downY);
        downView = null;
        // The position is turned into an index among the child views: position 12 with position 10
        // first visible is child 2.
        if (downPosition != INVALID_POSITION && downPosition < getCount()) {
            downView = getChildAt(downPosition - getFirstVisiblePosition());
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    /**
     * Takes a sideways drag away from clickable views inside a row, so the row can still be
     * swiped.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything while a row animates keeps its children from getting touches
        // until the dismiss ends.
        if (animating) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downView != null
                && onDismissCallback != null) {
            float deltaX = ev.getX() - downX;
            float deltaY = ev.getY() - downY;
            // A swipe needs more than the touch slop sideways and more than twice the vertical
            // distance, in an allowed direction: 30 px across and 12 px down qualifies, while 30
            // across and 20 down stays a scroll.
            if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY) * 2 && isAllowed(deltaX)) {
                // Returning true sends the child a cancel and routes the rest of the gesture to
                // onTouchEvent.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                startTouch(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downView == null || onDismissCallback == null) {
                    break;
                }
                velocityTracker.addMovement(ev);
                float deltaX = ev.getX() - downX;
                float deltaY = ev.getY() - downY;
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY) * 2
                        && isAllowed(deltaX)) {
                    swiping = true;
                    // Keeps enclosing views from taking the gesture once the row follows the
                    // finger.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Stop the ListView's own press, click and long-press handling for this row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // An offset back past the start in a forbidden direction pins the row at 0.
                    float shown = isAllowed(deltaX) ? deltaX : 0;
                    downView.setTranslationX(shown);
                    // Alpha falls with distance over the list width, floored at 0.2: on a 1000 px
                    // list, 400 px gives 0.6 and 900 px gives 0.2 rather than 0.1.
                    downView.setAlpha(Math.max(0.2f, 1f - Math.abs(shown) / getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (swiping && downView != null && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float deltaX = ev.getX() - downX;
                    float velocityX = velocityTracker.getXVelocity();
                    boolean dismiss = false;
                    boolean toRight = deltaX > 0;
                    // Past half the width the row goes at any speed; on a 1080 px list, 600 px is
                    // enough. Shorter drags need a fast fling whose sign matches the drag, so
                    // flinging back toward the start returns the row.
                    if (Math.abs(deltaX) > getWidth() / 2f && isAllowed(deltaX)) {
                        dismiss = true;
                    } else if (Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (deltaX > 0)
                            && isAllowed(deltaX)) {
                        dismiss = true;
                    }
                    if (dismiss) {
                        dismissRow(downView, downPosition, toRight);
                    } else {
                        // The view's animator keeps its last listener; clearing it stops an
                        // earlier dismiss listener from running when this slide ends.
                        downView.animate().translationX(0).alpha(1f).setDuration(ANIMATION_TIME).setListener(null);
                    }
                    resetTouch();
                    return true;
                }
                // A release without a swipe reaches super, so taps and long presses complete.
                resetTouch();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (swiping && downView != null) {
                    downView.animate().translationX(0).alpha(1f).setDuration(ANIMATION_TIME).setListener(null);
                    resetTouch();
                    return true;
                }
                resetTouch();
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void resetTouch() {
        swiping = false;
        downView = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void dismissRow(final View view, final int position, final boolean toRight) {
        animating = true;
        float target = toRight ? getWidth() : -getWidth();
        view.animate().translationX(target).alpha(0f).setDuration(ANIMATION_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener removes itself so a later animation of this reused view
                        // reports no second dismiss.
                        view.animate().setListener(null);
                        // The row view is reused for other items, so it is put back first.
                        view.setTranslationX(0);
                        view.setAlpha(1f);
                        // Touch handling is restored before the callback runs and changes the
                        // adapter.
                        animating = false;
                        if (onDismissCallback != null) {
                            onDismissCallback.onDismiss(position, toRight);
                        }
                    }
                });
    }
}
