/*
 * Reports screen cutout areas as flat int arrays holding four values per area: left, right, top,
 * bottom in pixels. On API 28+ one method reads the platform's cutout bounding rectangles from
 * window insets. On API 26+ the other asks a vendor notch helper class through reflection and
 * builds one centered rectangle from its size. Both return an empty array when the API level is
 * too low, no cutout is found, or any step throws.
 */
package com.evromex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

public class DisplayCutoutUtil {

	// returns cutout rectangle areas in this order: minX, maxX, minY, maxY
	public static int[] getDisplayCutouts(Context context, WindowInsets windowInsets) {
		// Stays empty unless at least one rectangle is read; any exception, such as insets with no
		// cutout object, leaves it empty.
		int[] displayCutouts = new int[0];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				// Get cutout safe areas if there are any. Position: index * 4 = minX, (index * 4) + 1 = maxX, (index * 4) + 2 = minY, (index * 4) + 3 = maxY
				List<Rect> rects = windowInsets.getDisplayCutout().getBoundingRects();
				if (rects.size() > 0) {
					// Four slots per rectangle, filled in list order, so two cutouts give an array
					// of length 8.
					displayCutouts = new int[rects.size() * 4];
					int position = 0;
					for (Rect rect : rects) {
						displayCutouts[position++] = rect.left;
						displayCutouts[position++] = rect.right;
						displayCutouts[position++] = rect.top;
						displayCutouts[position++] = rect.bottom;
					}
				}
			} catch (Exception e) {
			}
		}
		return displayCutouts;
	}

	public static int[] getHuaweiDisplayCutouts(Context context) {
		int[] displayCutouts = new int[0];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				ClassLoader classLoader = context.getClassLoader();
				Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
				Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
				boolean hasNotch = (boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
				if (hasNotch) {
					Method getNotchSize = hwNotchSizeUtil.getMethod("getNotchSize");
					int[] notchSize = (int[]) getNotchSize.invoke(hwNotchSizeUtil);
					// Entry 0 is used as the notch length along the edge and entry 1 as its depth;
					// a shorter array leaves the result empty.
					if (notchSize.length >= 2) {
						int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
						int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

						displayCutouts = new int[4];
						if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							// Portrait centers the notch on the top edge: width 1080 with a 400 by
							// 80 notch gives minX 340, maxX 740, minY 0, maxY 80.
							displayCutouts[0] = (screenWidth - notchSize[0]) / 2;
							displayCutouts[1] = (screenWidth + notchSize[0]) / 2;
							displayCutouts[2] = 0;
							displayCutouts[3] = notchSize[1];
						} else {
							// Landscape puts it on the left edge, centered vertically: height 1080
							// with the same notch gives minX 0, maxX 80, minY 340, maxY 740.
							displayCutouts[0] = 0;
							displayCutouts[1] = notchSize[1];
							displayCutouts[2] = (screenHeight - notchSize[0]) / 2;
							displayCutouts[3] = (screenHeight + notchSize[0]) / 2;
						}			
					}
				}
			} catch (Exception e) {
			}
		}
		return displayCutouts;
	}
}
