// Small replacement for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), written
// for this project from what its callers need. It is not the original library.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical container with a hidden header line above a refreshable view. Views declared inside it
 * in XML go into the refreshable view. Pulling down (by more than three touch slops) while the
 * refreshable view is at its top shows the header and calls the OnRefreshListener; the header stays
 * shown until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mHeaderShown;

    // The current gesture.
    private float mDownX;
    private float mDownY;
    private boolean mPulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeader = new TextView(context);
        mHeader.setText("Refreshing...");
        mHeader.setGravity(Gravity.CENTER);
        int padding = mTouchSlop * 2;
        mHeader.setPadding(padding, padding, padding, padding);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that scrolls and that the XML children go into. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** True from a pull that started a refresh until onRefreshComplete(). */
    public boolean isHeaderShown() {
        return mHeaderShown;
    }

    public void onRefreshComplete() {
        mHeaderShown = false;
        mHeader.setVisibility(GONE);
    }

    /** The header and the refreshable view are this container's own; every other child goes into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == mHeader || child == mRefreshableView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return mPulling || startPull(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing inside took the touch: follow it here.
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                return mPulling || startPull(ev);
            case MotionEvent.ACTION_UP:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getY() - mDownY > mTouchSlop * 3) {
                        mHeaderShown = true;
                        mHeader.setVisibility(VISIBLE);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return false;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mPulling = false;
    }

    /** A pull starts with a mostly downward move beyond the touch slop, at the top, while not refreshing. */
    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        mPulling = !mHeaderShown && isReadyForPull()
                && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
        return mPulling;
    }
}
