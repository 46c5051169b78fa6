package melvebex.speedcleaner.cleanbooster.observablescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView that reports its vertical offset to ObservableScrollViewCallbacks. The offset is
 * built from the row heights seen so far, since a ListView has no scrollY of its own.
 */
public class ObservableListView extends ListView implements Scrollable {

	private final List<ObservableScrollViewCallbacks> callbacks = new ArrayList<ObservableScrollViewCallbacks>();
	// row height by adapter position (headers included), filled as rows are laid out
	private final SparseIntArray rowHeights = new SparseIntArray();
	private OnScrollListener appScrollListener;
	private ViewGroup touchInterceptionViewGroup;
	private int scrollY;
	private boolean firstScroll;
	private boolean dragging;
	private ScrollState scrollState = ScrollState.STOP;

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			if (appScrollListener != null) {
				appScrollListener.onScrollStateChanged(view, state);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (appScrollListener != null) {
				appScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			onListScrolled();
		}
	};

	public ObservableListView(Context context) {
		this(context, null);
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered on super so the override below cannot replace it.
		super.setOnScrollListener(scrollListener);
	}

	// the app's listener still gets every scroll event, through the internal one
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		appScrollListener = l;
	}

	private void onListScrolled() {
		// Nothing laid out: scrollY and the callbacks stay as they were.
		if (getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			// Remembers every visible row's height for the sum below and for scrollVerticallyTo.
			rowHeights.put(first + i, getChildAt(i).getHeight());
		}
		int y = getPaddingTop() - getChildAt(0).getTop();
		// Rows never laid out count as 0 high. Example: first 2, rows 100 and 120, divider 2,
		// first child top -30, padding 0: y = 30 + 102 + 122 = 254.
		for (int i = 0; i < first; i++) {
			y += rowHeights.get(i) + getDividerHeight();
		}
		// content moving up means scrollY grows
		if (y > scrollY) {
			scrollState = ScrollState.UP;
		} else if (y < scrollY) {
			scrollState = ScrollState.DOWN;
		}
		scrollY = y;
		for (ObservableScrollViewCallbacks cb : callbacks) {
			cb.onScrollChanged(y, firstScroll, dragging);
		}
		// firstScroll holds only for the first scroll event after ACTION_DOWN.
		firstScroll = false;
	}

	// dispatchTouchEvent sees the gesture even when a clickable row takes the down event
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			firstScroll = true;
			dragging = true;
			// STOP again at each down, so onUpOrCancelMotionEvent reports this gesture's
			// direction, or STOP when it did not scroll.
			scrollState = ScrollState.STOP;
			for (ObservableScrollViewCallbacks cb : callbacks) {
				cb.onDownMotionEvent();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			firstScroll = false;
			dragging = false;
			for (ObservableScrollViewCallbacks cb : callbacks) {
				cb.onUpOrCancelMotionEvent(scrollState);
			}
			break;
		default:
			break;
		}
		// Callbacks hear the event before the list handles it.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public int getCurrentScrollY() {
		return scrollY;
	}

	@Override
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
		touchInterceptionViewGroup = viewGroup;
	}

	@Override
	public void scrollVerticallyTo(int y) {
		// No children means no row height to estimate from, so nothing scrolls.
		View first = getChildAt(0);
		if (first == null) {
			return;
		}
		// walk down the rows; a row not seen yet counts as high as the first child
		int position = 0;
		int remaining = y;
		// Stops at the last row, which takes any leftover offset. Example: rows 100 high, no
		// divider, y 250 gives position 2, top -50.
		while (position < getCount() - 1) {
			int h = rowHeights.get(position, first.getHeight()) + getDividerHeight();
			if (remaining < h) {
				break;
			}
			remaining -= h;
			position++;
		}
		setSelectionFromTop(position, -remaining);
	}

	@Override
	public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		callbacks.add(listener);
	}

	@Override
	public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		callbacks.remove(listener);
	}

	@Override
	public void clearScrollViewCallbacks() {
		callbacks.clear();
	}

	@Override
	@Deprecated
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		// Replaces every registered callback with this one.
		callbacks.clear();
		callbacks.add(listener);
	}
}
