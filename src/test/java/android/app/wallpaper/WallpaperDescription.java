// Host part for tests only: Robolectric's wallpaper shadow names this class, which android-all 15 lacks.
package android.app.wallpaper;

/**
 * Empty: only the class's presence matters, not any members.
 */
public class WallpaperDescription {
}
