package melvebex.speedcleaner.cleanbooster.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the view from the bottom up to a percentage, with a static sine wave on the top edge of
 * the fill. The background is the view's own; the wave is a translucent white over it.
 */
public class WaveLoadingView extends View {

	private static final int WAVE_COLOR = 0x30FFFFFF;
	// amplitude ratio 100 means a wave as high as this share of the view height
	private static final float MAX_AMPLITUDE = 0.2f;
	/**
	 * Samples every 4 px along the width.
	 */
	private static final int STEP = 4;

	private int progress;
	private int amplitudeRatio = 50;

	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wavePath = new Path();

	public WaveLoadingView(Context context) {
		this(context, null);
	}

	public WaveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setStyle(Paint.Style.FILL);
		wavePaint.setColor(WAVE_COLOR);
	}

	// 0..100 per cent of the height
	public void setProgressValue(int value) {
		progress = Math.max(0, Math.min(100, value));
		invalidate();
	}

	// per cent of the largest amplitude
	public void setAmplitudeRatio(int ratio) {
		amplitudeRatio = ratio;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// A zero width would divide by w in the sine.
		if (w == 0 || h == 0) {
			return;
		}
		// Example: h 400, progress 25: level 300 from the top.
		float level = h * (100 - progress) / 100f;
		// Example: h 400, ratio 50: 400 * 0.2 * 50 / 100 = 40 px.
		float amplitude = h * MAX_AMPLITUDE * amplitudeRatio / 100f;

		// one full wavelength across the width, closed along the bottom edge
		wavePath.reset();
		wavePath.moveTo(0, h);
		for (int x = 0; x <= w; x += STEP) {
			wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w));
		}
		// The loop may stop short of w, e.g. w 10 samples 0, 4 and 8; this ends the edge at level,
		// where a full sine period ends.
		wavePath.lineTo(w, level);
		wavePath.lineTo(w, h);
		wavePath.close();
		canvas.drawPath(wavePath, wavePaint);
	}
}
