package com.zenvatix.siobase.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered by dragging: a long press picks a row up, moving the
 * finger carries it, and lifting it drops it on the row under the finger (DropListener.drop gets
 * the old and the new position). A row carried off the right edge of the list is removed instead
 * (RemoveListener.remove). The adapter makes the change; the list only reports it.
 */
public class gsEditDragList extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;

    private int mDragPos = INVALID_POSITION;
    private View mDragView;

    public gsEditDragList(Context context) {
        super(context);
        init();
    }

    public gsEditDragList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    private void startDrag(View view, int position) {
        mDragPos = position;
        mDragView = view;
        mDragView.setAlpha(0.5f);
    }

    private void stopDrag() {
        if (mDragView != null) {
            mDragView.setAlpha(1f);
            mDragView.setTranslationY(0);
            mDragView.setTranslationX(0);
        }
        mDragView = null;
        mDragPos = INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragPos != INVALID_POSITION) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPos == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null) {
                    mDragView.setTranslationY(y - (mDragView.getTop() + mDragView.getHeight() / 2f));
                    mDragView.setTranslationX(Math.max(0, x - getWidth() / 2f));
                }
                break;
            case MotionEvent.ACTION_UP: {
                final int from = mDragPos;
                stopDrag();
                if (x > getWidth() * 3 / 4) {
                    if (mRemoveListener != null) {
                        mRemoveListener.remove(from);
                    }
                } else {
                    int to = pointToPosition(getWidth() / 2, y);
                    if (to == INVALID_POSITION) {
                        to = y < 0 ? 0 : getCount() - 1;
                    }
                    if (mDropListener != null && to >= 0 && to != from) {
                        mDropListener.drop(from, to);
                    }
                }
                invalidateViews();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                invalidateViews();
                break;
        }
        return true;
    }
}
