package melvebex.speedcleaner.cleanbooster.util;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * A solid circle centred in the bounds, with a wave ring that pulses out from it to the full
 * radius and fades while the animation runs.
 */
public class WaveDrawable extends Drawable {

	/**
	 * One pulse every 1.5 s, restarting from the core each time.
	 */
	private static final long DURATION = 1500;
	// alpha of the ring as it leaves the core
	private static final float WAVE_ALPHA = 0.6f;

	private int color;
	private final int radius;
	private final float coreRatio;
	private int alpha = 255;
	private float wave;
	private Interpolator interpolator;
	private ValueAnimator animator;

	private final Paint corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// coreRatio: share of the radius the solid core keeps; the ring pulses from there to radius
	public WaveDrawable(int color, int radius, float coreRatio) {
		this.color = color;
		this.radius = radius;
		// Example: radius 100, coreRatio 0.5: core 50, ring from 50 to 100.
		this.coreRatio = coreRatio;
	}

	public void setWaveInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		// Applies now to an existing animator; otherwise startAnimation sets it.
		if (animator != null) {
			animator.setInterpolator(interpolator);
		}
	}

	public void startAnimation() {
		// Created once; later calls restart the same animator.
		if (animator == null) {
			animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(DURATION);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(ValueAnimator.RESTART);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					wave = (Float) animation.getAnimatedValue();
					invalidateSelf();
				}
			});
		}
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.start();
	}

	public void stopAnimation() {
		if (animator != null) {
			animator.cancel();
		}
		// wave 0 makes draw skip the ring.
		wave = 0;
		invalidateSelf();
	}

	public void setColor(int color) {
		this.color = color;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float cx = b.exactCenterX();
		float cy = b.exactCenterY();
		float core = radius * coreRatio;
		// Colour alpha scaled by setAlpha, e.g. 255 and 128 give 128.
		int baseAlpha = Color.alpha(color) * alpha / 255;

		// ring first, so the core always stays on top at full alpha
		if (wave > 0) {
			wavePaint.setColor(color);
			// Fades linearly: at wave 0.5 and base 255, 255 * 0.6 * 0.5 = 76.
			wavePaint.setAlpha((int) (baseAlpha * WAVE_ALPHA * (1 - wave)));
			canvas.drawCircle(cx, cy, core + (radius - core) * wave, wavePaint);
		}
		corePaint.setColor(color);
		// After setColor, which takes the colour's own alpha and would undo this.
		corePaint.setAlpha(baseAlpha);
		canvas.drawCircle(cx, cy, core, corePaint);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		corePaint.setColorFilter(colorFilter);
		wavePaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT since the ring fades and the colour may carry alpha.
		return PixelFormat.TRANSLUCENT;
	}
}
