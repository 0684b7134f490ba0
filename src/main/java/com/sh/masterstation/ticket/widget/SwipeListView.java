package com.sh.masterstation.ticket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.listener.SwipeListViewListener;

/**
 * A ListView whose rows hold a front view over a back view (ids from swipeFrontView and
 * swipeBackView). Dragging a row to the left slides its front view away to reveal the back view;
 * one row is open at a time. Taps on a front or back view are reported to the listener.
 */
public class SwipeListView extends ListView {

	private int frontViewId, backViewId;
	/** Width of the front view that stays visible when a row is open. */
	private float offsetLeft;
	private long animationTime;
	private final int touchSlop;
	private SwipeListViewListener listener;

	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping;
	private View openedFront;
	private int openedPosition = INVALID_POSITION;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, R.id.front);
		backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, R.id.back);
		offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		animationTime = a.getInt(R.styleable.SwipeListView_swipeAnimationTime, 200);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	/** Slides the open row, if any, back shut. */
	public void closeOpenedItems() {
		if (openedFront != null) {
			openedFront.animate().translationX(0).setDuration(animationTime);
			if (listener != null) {
				listener.onClosed(openedPosition, false);
			}
		}
		openedFront = null;
		openedPosition = INVALID_POSITION;
	}

	/** How far an open row's front view is moved: the row width less offsetLeft. */
	private float openDistance() {
		return Math.max(0, Math.min(getWidth(), getWidth() - offsetLeft));
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows are recycled, so every laid-out row gets click listeners for its current position,
		// and a row that is not the open one is shown shut.
		for (int i = 0; i < getChildCount(); i++) {
			final int position = getFirstVisiblePosition() + i;
			View front = getChildAt(i).findViewById(frontViewId);
			View back = getChildAt(i).findViewById(backViewId);
			if (front != null) {
				if (front != openedFront) {
					front.setTranslationX(0);
				}
				front.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClickFrontView(position);
						}
					}
				});
			}
			if (back != null) {
				back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClickBackView(position);
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				downPosition = pointToPosition((int) downX, (int) downY);
				View row = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
				downFront = row == null ? null : row.findViewById(frontViewId);
				if (openedFront != null && openedFront != downFront) {
					closeOpenedItems();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (downFront != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		float distance = openDistance();
		float start = downFront == openedFront ? -distance : 0;
		float x = Math.max(-distance, Math.min(0, start + ev.getX() - downX));
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				downFront.setTranslationX(x);
				if (listener != null) {
					listener.onMove(downPosition, x);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				if (x < -distance / 2) {
					downFront.animate().translationX(-distance).setDuration(animationTime);
					openedFront = downFront;
					openedPosition = downPosition;
					if (listener != null) {
						listener.onOpened(downPosition, false);
					}
				} else {
					if (downFront == openedFront) {
						closeOpenedItems();
					} else {
						downFront.animate().translationX(0).setDuration(animationTime);
					}
				}
				break;
		}
		return true;
	}
}
