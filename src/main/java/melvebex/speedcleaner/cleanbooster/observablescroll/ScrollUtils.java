package melvebex.speedcleaner.cleanbooster.observablescroll;

public final class ScrollUtils {

	private ScrollUtils() {
	}

	// alpha 0..1 goes into the alpha byte, clamped; the rgb of baseColor is kept
	public static int getColorWithAlpha(float alpha, int baseColor) {
		// Example: alpha 0.5 gives 127, so the top byte is 0x7F.
		int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
		return (a << 24) | (baseColor & 0x00ffffff);
	}
}
