package melvebex.speedcleaner.cleanbooster.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Circular bar on a 0..360 scale: a faint full rim plus the progress arc, which starts at the
 * bottom of the circle and grows clockwise. spin() turns a short arc until stopSpinning().
 */
public class ProgressWheel extends View {

	/**
	 * A 60-degree spin arc moving 6 degrees a frame; at 16 ms a frame one turn is 60 frames, about
	 * 0.96 s.
	 */
	private static final int SPIN_LENGTH = 60;
	private static final int SPIN_STEP = 6;
	private static final int FRAME_DELAY = 16;

	// incrementProgress and decreaseProgress are called from AsyncTask threads
	private final AtomicInteger progress = new AtomicInteger();
	private volatile boolean spinning;
	private int spinAngle;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circle = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 dp in pixels, e.g. 20 px at density 2; the rim uses the same width so the arc covers
		// it.
		float barWidth = 10 * getResources().getDisplayMetrics().density;
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		// white by default: the wheels the code leaves uncoloured sit on the theme colour
		barPaint.setColor(Color.WHITE);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(0x40FFFFFF);
	}

	public void setProgress(int value) {
		progress.set(value);
		// postInvalidate, because the setters also run on background threads.
		postInvalidate();
	}

	public void incrementProgress() {
		progress.incrementAndGet();
		postInvalidate();
	}

	public void decreaseProgress() {
		progress.decrementAndGet();
		postInvalidate();
	}

	public void resetCount() {
		setProgress(0);
	}

	public void spin() {
		spinning = true;
		postInvalidate();
	}

	public void stopSpinning() {
		spinning = false;
		// Reset so the next spin starts at the bottom again.
		spinAngle = 0;
		postInvalidate();
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		postInvalidate();
	}

	public void setPaddingProgressWheel(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
		// invalidate, not postInvalidate: call this on the UI thread.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// largest square inside the padding, inset by half the stroke so the bar is not clipped
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		float half = barPaint.getStrokeWidth() / 2;
		float left = getPaddingLeft() + (w - size) / 2 + half;
		float top = getPaddingTop() + (h - size) / 2 + half;
		// Example: 200 x 200, no padding, 20 px stroke: half is 10, circle from 10 to 190.
		circle.set(left, top, left + size - 2 * half, top + size - 2 * half);

		canvas.drawArc(circle, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(circle, 90 + spinAngle, SPIN_LENGTH, false, barPaint);
			spinAngle = (spinAngle + SPIN_STEP) % 360;
			// next frame only while spinning, never zero-delay
			postInvalidateDelayed(FRAME_DELAY);
		} else {
			// canvas angle 90 is the bottom; a positive sweep runs clockwise
			int sweep = Math.max(0, Math.min(360, progress.get()));
			// Clamped because counts may pass 360 or go below 0; CleanCacheActivity counts to 361.
			canvas.drawArc(circle, 90, sweep, false, barPaint);
		}
	}
}
