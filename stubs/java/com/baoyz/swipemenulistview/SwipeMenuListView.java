// Small replacement for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this
// project from what its callers need. It is not the original library.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose adapter rows carry a menu (made by the SwipeMenuCreator) on their right.
 * Dragging a row to the left slides the menu in under the finger; on release the row stays open when
 * more than half of the menu shows, else it closes. At most one row is open. Tapping a menu item
 * calls the OnMenuItemClickListener with the row's adapter position and the item's index, then closes
 * the menu unless the listener returns true. Footer and header views have no menu.
 * Opening and closing take effect at once (no animation).
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;

    /** The row whose menu shows, or null. */
    private SwipeMenuLayout mOpenRow;

    // The current gesture: where it went down, the adapter row under it, and how far that row was open.
    private float mDownX;
    private float mDownY;
    private SwipeMenuLayout mTouchRow;
    private int mStartOffset;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(new MenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Opens the menu of the row at this list position (closing any other), if that row is on screen.
     */
    public void smoothOpenMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            openRow((SwipeMenuLayout) child);
        }
    }

    /** Closes the open menu, if any. */
    public void smoothCloseMenu() {
        if (mOpenRow != null) {
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
    }

    private void openRow(SwipeMenuLayout row) {
        if (mOpenRow != row) {
            smoothCloseMenu();
        }
        row.setOffset(row.getMenuWidth());
        mOpenRow = row;
    }

    /** Closes a row that the adapter is about to reuse for another position. */
    void closeRow(SwipeMenuLayout row) {
        if (row == mOpenRow) {
            mOpenRow = null;
        }
        row.setOffset(0);
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (mOnMenuItemClickListener == null
                || !mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index)) {
            smoothCloseMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && (mSwiping || startSwipe(ev))) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Also seen here when no row child took the touch (intercept saw it first: same result).
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || startSwipe(ev)) {
                    mTouchRow.setOffset(mStartOffset - (int) (ev.getX() - mDownX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
                        openRow(mTouchRow);
                    } else {
                        closeRow(mTouchRow);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Starts a gesture: notes the row under the finger, and closes the open menu unless the finger
     * went down on that menu (so its items can be tapped).
     */
    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        boolean onOpenMenu = mOpenRow != null && mOpenRow == mTouchRow
                && mDownX >= mOpenRow.getRight() - mOpenRow.getScrollX();
        if (!onOpenMenu) {
            smoothCloseMenu();
        }
        mStartOffset = mTouchRow == null ? 0 : mTouchRow.getScrollX();
    }

    /**
     * Turns the gesture into a row swipe once it moved sideways more than the touch slop (and more than
     * up or down) over a row that has a menu. The list's own touch handling is cancelled then, and
     * the parents may no longer take the gesture.
     */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (mTouchRow == null || mTouchRow.getMenuWidth() == 0
                || dx <= mTouchSlop || dx <= Math.abs(ev.getY() - mDownY)) {
            return false;
        }
        mSwiping = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }
}
