/*
 * Contract for a view that reports and sets its vertical scroll position, accepts a ViewGroup for
 * touch interception, and manages ObservableScrollViewCallbacks listeners through add, remove and
 * clear methods, with a deprecated single-listener setter kept beside them.
 */
package melvebex.speedcleaner.cleanbooster.observablescroll;

import android.view.ViewGroup;

public interface Scrollable {

	 public abstract int getCurrentScrollY();

	 public abstract void setTouchInterceptionViewGroup(ViewGroup viewGroup);

	 public abstract void scrollVerticallyTo(int y);

	 public abstract void addScrollViewCallbacks(
			ObservableScrollViewCallbacks listener);

	 public abstract void removeScrollViewCallbacks(
			ObservableScrollViewCallbacks listener);

	 public abstract void clearScrollViewCallbacks();

	@Deprecated
	public abstract void setScrollViewCallbacks(
			ObservableScrollViewCallbacks listener);
}
