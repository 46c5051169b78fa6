/*
 * Callback interface for following a scrolling view: vertical offset changes, the start of a
 * touch, and its end with a ScrollState.
 */
package melvebex.speedcleaner.cleanbooster.observablescroll;

public interface ObservableScrollViewCallbacks {

	 void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	 void onDownMotionEvent();

	 void onUpOrCancelMotionEvent(ScrollState scrollState);
}
