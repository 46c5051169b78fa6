/*
 * Draws a round button whose background is rebuilt from three colours each time one changes, and
 * slides it out of and back into view. Each colour setter stores its value then calls
 * updateBackground, while show and hide share toggle, which tracks the visible flag so repeated
 * calls do nothing.
 */
package melvebex.speedcleaner.cleanbooster.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * Round image button: an oval in the normal colour, the pressed colour while pressed, and a
 * ripple on API 21+. The icon comes from android:src.
 */
public class FloatingActionButton extends ImageButton {

	private static final long ANIM_DURATION = 200;

	private int colorNormal = Color.parseColor("#2196F3");
	private int colorPressed = Color.parseColor("#1976D2");
	private int colorRipple = 0x66FFFFFF;
	private boolean visible = true;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs once here so the default colours apply before any setter is called.
		updateBackground();
	}

	public void setColorNormal(int color) {
		colorNormal = color;
		updateBackground();
	}

	public void setColorPressed(int color) {
		colorPressed = color;
		updateBackground();
	}

	public void setColorRipple(int color) {
		colorRipple = color;
		updateBackground();
	}

	public void show(boolean animate) {
		toggle(true, animate);
	}

	public void hide(boolean animate) {
		toggle(false, animate);
	}

	private void toggle(boolean show, boolean animate) {
		if (visible == show) {
			return;
		}
		visible = show;
		float y = 0;
		// Hiding moves the button down by the parent's height minus its own top: a parent 800 high
		// with the top at 700 gives 100. Showing returns it to 0.
		if (!show && getParent() instanceof View) {
			// just past the parent's bottom edge
			y = ((View) getParent()).getHeight() - getTop();
		}
		if (animate) {
			animate().translationY(y).setDuration(ANIM_DURATION);
		} else {
			// Cancelling first stops a running slide from overwriting the jump.
			animate().cancel();
			setTranslationY(y);
		}
	}

	private void updateBackground() {
		StateListDrawable states = new StateListDrawable();
		// Pressed must be added before the empty state set, which matches every state and would
		// otherwise always win.
		states.addState(new int[] { android.R.attr.state_pressed }, oval(colorPressed));
		states.addState(new int[0], oval(colorNormal));
		Drawable background = states;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// With a null mask, the ripple is bounded by the oval layers beneath it.
			background = new RippleDrawable(ColorStateList.valueOf(colorRipple), states, null);
		}
		setBackgroundDrawable(background);
	}

	private static Drawable oval(int color) {
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		d.getPaint().setColor(color);
		return d;
	}
}
