/*
 * Static pass-through that sets a view's vertical translation; it cannot be instantiated.
 */
package melvebex.speedcleaner.cleanbooster.observablescroll;

import android.view.View;

public final class ViewHelper {

	private ViewHelper() {
	}

	public static void setTranslationY(View view, float translationY) {
		view.setTranslationY(translationY);
	}
}
