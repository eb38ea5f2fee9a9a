/*
 * Stores the size a test suggests and returns it from the two getters, so the activity's wallpaper
 * code scales to that size.
 */
package net.eltevel.bizhi.xc;

import android.app.WallpaperManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/** Host part for tests only: answers the desired size suggested to it, as a device's wallpaper service does. */
@Implements(WallpaperManager.class)
public class WallpaperHost extends ShadowWallpaperManager {
	/**
	 * Static, so the values are shared by all instances and start at zero until a size is
	 * suggested.
	 */
	private static int width;
	private static int height;

	@Implementation
	protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
		width = minimumWidth;
		height = minimumHeight;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return width;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return height;
	}
}
