/*
 * Integer ARGB color helpers: a readable text color for a background, per-channel brightening, hue
 * rotation and forcing saturation and value through the platform HSV conversions.
 */
package app.util;

import android.graphics.Color;

public abstract class ColorUtils {
	
	public static int contrastTextColor(int color) {
		int Red = (color >> 16) & 0xFF;
		int Green = (color >> 8) & 0xFF;
		int Blue = (color) & 0xFF;
		// Weighted luma from 0 to 255; e.g. yellow (255,255,0) gives 225 and black text, pure red
		// gives 76 and white text.
		int y = (299 * Red + 587 * Green + 114 * Blue) / 1000;
		return y >= 150 ? Color.BLACK : Color.WHITE;
	}
	
	public static int brighten(int color, int value) {
		// Alpha is kept and each channel is shifted and clamped; e.g. 0xFF102030 brightened by 20
		// becomes 0xFF243444, and a negative value darkens.
		return (color & 0xff_00_00_00)
				+ (clampChannel(((color >> 16) & 0xFF) + value) << 16)
				+ (clampChannel(((color >> 8) & 0xFF) + value) << 8)
				+ (clampChannel(((color >> 0) & 0xFF) + value));
	}
	
	public static int shiftHue(int color, int value) {
		float[] hsv = new float[3];
		Color.RGBToHSV(
				Color.red(color),
				Color.green(color),
				Color.blue(color), hsv);
		// Hue wraps at 360, e.g. 350 shifted by 20 becomes 10.
		hsv[0] = (hsv[0] + value) % 360f;
		return Color.HSVToColor(hsv);
	}
	
	public static int clampChannel(int value) {
		if (value > 255) {
			value = 255;
		}
		if (value < 0) {
			value = 0;
		}
		return value;
	}
	
	public static int adjustSaturation(int color, boolean pastel) {
		float[] hsv = new float[3];
		Color.RGBToHSV(
				Color.red(color),
				Color.green(color),
				Color.blue(color), hsv);
		
		// Only the hue survives; HSVToColor returns a fully opaque color, so input alpha is
		// dropped.
		if (!pastel) {
			hsv[1] = 1f;
			hsv[2] = 0.5f;
		} else {
			hsv[1] = 0.70f;
			hsv[2] = 1f;
		}
		return Color.HSVToColor(hsv);
	}
}
