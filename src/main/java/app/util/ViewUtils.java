/*
 * View helpers for display density, font scaling, tinting, list scrolling, the soft keyboard and
 * double-click detection. density is read from Config.appContext when the class is first loaded,
 * so that context must be set before ViewUtils is touched. isDoubleClick keeps its state in
 * lastClickTime and clickCount, shared by every caller.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.config.Config;

public abstract class ViewUtils {
	
	public static final float density = Config.appContext.getResources().getDisplayMetrics().density;
	/**
	 * Multiplying pixels by this gives dp.
	 */
	public static final float inverseDensity = 1 / density;
	static long lastClickTime = 0;
	static int clickCount = 0;
	
	public static boolean isTransparent(View view) {
		// The view must have a background; only a fully transparent ColorDrawable counts, any
		// other drawable returns false.
		Drawable background = view.getBackground().getCurrent();
		
		if (background instanceof ColorDrawable) {
			return ((ColorDrawable) background).getColor() == Color.TRANSPARENT;
		}
		
		return false;
	}
	
	public static void setFontScale(Activity activity, Float scale) {
		Configuration conf = Config.appContext.getResources().getConfiguration();
		// Mutates the app's shared Configuration and DisplayMetrics in place; e.g. scale 1.2 at
		// density 2 gives scaledDensity 2.4, which sizes sp text.
		conf.fontScale = scale;
		DisplayMetrics metrics = Config.appContext.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = conf.fontScale * metrics.density;
		activity.getResources().updateConfiguration(conf, metrics);
	}
	
	public static void tintTextView(TextView tv, final int color) {
		ViewCompat.setBackgroundTintList(tv, ColorStateList.valueOf(color));
		// Text becomes black or white depending on the tint's luma.
		tv.setTextColor(ColorUtils.contrastTextColor(color));
	}
	
	public static void scrollToPosition(final ListView list, int position, int anim) {
		if (list == null) {
			return;
		}
		if (list.getCount() == 0) {
			return;
		}
		final int item;
		// -1 selects the last item.
		if (position == -1) {
			item = list.getCount() - 1;
		} else {
			item = position;
		}
		// The scroll waits anim milliseconds in the list's own message queue.
		list.postDelayed(() -> smoothScrollTo(list, item), anim);
	}
	
	public static void setBackgroundTint(View view, int color) {
		ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
	}
	
	public static void hideKeyboard(Activity activity, EditText editText) {
		if (activity == null) {
			return;
		}
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * A call within 400 ms of the previous one returns true, but a rapid run is capped: after a
	 * slow call resets the counter, the next four fast calls return true and the fifth returns
	 * false and restarts it; the very first call is always slow.
	 */
	public static boolean isDoubleClick() {
		long clickTime = System.currentTimeMillis();
		long elapsedTime = clickTime - lastClickTime;
		clickCount += 1;
		lastClickTime = clickTime;
		
		if (elapsedTime < 400 && clickCount < 5) {
			return true;
		} else {
			clickCount = 0;
			return false;
		}
	}
	
	private static void smoothScrollTo(ListView list, int item) {
		list.smoothScrollToPosition(item);
	}
	
	public static void setSizeDp(View view, int width, int height) {
		// Negative values such as MATCH_PARENT and WRAP_CONTENT pass through unscaled; others
		// round to the nearest pixel, e.g. 25 dp at density 1.5 gives 38.
		if (height >= 0) {
			height = (int) ((height * density) + 0.5f);
		}
		if (width >= 0) {
			width = (int) ((width * density) + 0.5f);
		}
		// Layout params must already exist; the new size is applied on the next layout pass.
		view.getLayoutParams().height = height;
		view.getLayoutParams().width = width;
	}
	
	public static void showKeyboard(EditText editText) {
		// Focus is taken first because showSoftInput acts on the focused view.
		editText.requestFocusFromTouch();
		InputMethodManager lManager = (InputMethodManager) Config.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		lManager.showSoftInput(editText, 0);
	}
}
