/*
 * Drives the launched activity under Robolectric and checks what the user would see: the timed
 * cover, the thumbnail grid, the spinner, then the image switcher with its fling, back and
 * wallpaper actions. Nothing time-based in the activity moves until a test advances the paused
 * main looper through idle. Each picture check compares the centre pixel of a shown bitmap with
 * that of the matching raw image decoded directly, so a test proves which image is on screen.
 * Analytics calls are seen through the log lines the MobclickAgent stub writes, and one test swaps
 * in WallpaperHost to control the desired wallpaper size.
 */
package net.eltevel.bizhi.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics gives bitmaps real pixel data, which every getPixel comparison below depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	/**
	 * Rebuilt in launch before every test, so no test sees another's activity state.
	 */
	private ActivityController<main> controller;
	private main activity;

	@Before
	public void launch() throws Exception {
		// Uses the same manifest-resolved launch as Start, so the tests run the real launcher
		// entry point.
		controller = Start.launch();
		activity = controller.get();
	}

	private static void idle(long millis) {
		// Runs every main-looper task due within the next millis of simulated time; without it,
		// posted delays and animations never fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Bitmap bitmap(View imageView) {
		// Throws ClassCastException, failing the test, if the view is not an ImageView holding a
		// BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	private static int centre(Bitmap bitmap) {
		// Integer halves: on a 96 by 80 bitmap this reads pixel (48, 40).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The colour in the middle of the image that an ImageView shows. */
	private static int colour(View view) {
		return centre(bitmap(view));
	}

	/** The colour of raw image b01 + index as it is stored. */
	private int imageColour(int index) {
		// Assumes the twenty raw image ids run consecutively from b01, so index 0 to 19 selects
		// each one.
		return centre(BitmapFactory.decodeResource(activity.getResources(), R.raw.b01 + index));
	}

	private View thumbnail(int index) {
		TableLayout table = activity.findViewById(R.id.table);
		// Two thumbnails per row: index 7 is row 3, column 1.
		return ((TableRow) table.getChildAt(index / 2)).getChildAt(index % 2);
	}

	/** Clicks the thumbnail and waits out the spinner; returns the switcher then showing. */
	private ImageSwitcher open(int index) {
		thumbnail(index).performClick();
		// 500 ms lets the spinner finish; the result is null if the switcher is still not shown.
		idle(500);
		return activity.findViewById(R.id.switcher);
	}

	private void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, a midpoint move and up within 20 ms along y = 100; fromX below toX swipes right,
		// above it swipes left.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private void pressBack() {
		// Both halves are sent so the back press completes whichever of the two the activity
		// reacts to.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void coverShowsProgressAdvancingAndAnalyticsFollowTheLifecycle() {
		ProgressBar progress = activity.findViewById(R.id.progressbar);
		assertEquals(20, progress.getMax());
		// Two 3 ms steps must already raise the progress, and after about 6 ms the grid must not
		// exist yet.
		idle(3);
		int before = progress.getProgress();
		idle(3);
		assertTrue(progress.getProgress() > before);
		assertNull(activity.findViewById(R.id.table));

		// Cleared so the first two MobclickAgent lines are exactly the pause and resume below.
		ShadowLog.clear();
		controller.pause().resume();
		// The stub logs the method name, then a space and the context, so the first word names the
		// call.
		assertEquals("onPause", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.split(" ")[0]);
		assertEquals("onResume", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg.split(" ")[0]);
	}

	@Test
	public void gridHoldsTenRowsOfTwoThumbnailsScaledToTheScreen() {
		// One second lets the cover finish and the grid be built.
		idle(1000);
		TableLayout table = activity.findViewById(R.id.table);
		assertEquals(10, table.getChildCount());
		// Integer arithmetic: a 320 px wide display gives (320 - 8) / 2 = 156 px, and then a
		// height of 156 * 800 / 960 = 130 px.
		int width = (activity.getWindowManager().getDefaultDisplay().getWidth() - 3 * 2 - 2) / 2;
		for (int i = 0; i < 20; i++) {
			assertEquals(2, ((TableRow) table.getChildAt(i / 2)).getChildCount());
			Bitmap bitmap = bitmap(thumbnail(i));
			int expected = imageColour(i);
			assertEquals(width, bitmap.getWidth());
			assertEquals(width * 800 / 960, bitmap.getHeight());
			assertEquals(expected, centre(bitmap));
			// Proves neighbouring images differ at the centre, so the colour check tells them
			// apart; index 19 wraps to image 0.
			assertNotEquals(expected, imageColour((i + 1) % 20));
		}
	}

	@Test
	public void versionNameComesFromTheManifestOrIsEmpty() {
		assertEquals("1.0", main.getAppVersionName(activity));
		Context unknown = new ContextWrapper(activity) {
			@Override
			public String getPackageName() {
				return "no.such.package";
			}
		};
		// A package the package manager does not know must give an empty string rather than an
		// exception.
		assertEquals("", main.getAppVersionName(unknown));
	}

	@Test
	public void thumbnailClickShowsSpinnerThenThatImage() {
		idle(1000);
		ViewGroup frame = activity.findViewById(R.id.frame);
		thumbnail(7).performClick();
		// The second click comes while the spinner is up; the final check shows it is ignored and
		// image 7 wins.
		thumbnail(2).performClick();
		// During loading the spinner occupies the frame and the switcher is absent.
		assertSame(frame, activity.findViewById(R.id.pbar).getParent());
		assertNull(activity.findViewById(R.id.switcher));
		idle(500);
		assertNull(activity.findViewById(R.id.pbar));
		ImageSwitcher switcher = activity.findViewById(R.id.switcher);
		assertSame(frame, switcher.getParent());
		assertEquals(imageColour(7), colour(switcher.getCurrentView()));
	}

	@Test
	public void flingStepsThroughImagesAndStopsAtTheEnds() {
		idle(1000);
		ImageSwitcher switcher = open(0);
		View first = switcher.getCurrentView();
		// A rightward fling on the first image has no previous image, so the same view stays.
		fling(switcher, 100, 300);
		assertSame(first, switcher.getCurrentView());
		fling(switcher, 300, 100);
		assertEquals(imageColour(1), colour(switcher.getCurrentView()));
		fling(switcher, 100, 300);
		assertEquals(imageColour(0), colour(switcher.getCurrentView()));

		// Returns to the grid so the next thumbnail can be clicked.
		pressBack();
		switcher = open(19);
		View last = switcher.getCurrentView();
		fling(switcher, 300, 100);
		assertSame(last, switcher.getCurrentView());
		assertEquals(imageColour(19), colour(last));
	}

	@Test
	@Config(shadows = WallpaperHost.class)
	public void menuSetsTheShownImageAsWallpaperOnlyFromTheSwitcher() {
		WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
		wallpaper.suggestDesiredDimensions(640, 480);
		idle(1000);
		activity.invalidateOptionsMenu();
		idle(1);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// No menu items exist while the grid is showing.
		assertEquals(0, menu.size());

		open(4);
		activity.invalidateOptionsMenu();
		idle(1);
		// The wallpaper item is the one with id Menu.FIRST + 2.
		assertEquals("设置为壁纸", menu.findItem(Menu.FIRST + 2).getTitle().toString());
		menu.performIdentifierAction(Menu.FIRST + 2, 0);
		assertEquals("正在设置壁纸，请稍候...", ShadowToast.getTextOfLatestToast());
		idle(500);
		assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());
		// The stored wallpaper is scaled to the suggested 640 by 480 and still shows image 4.
		Bitmap set = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(640, set.getWidth());
		assertEquals(480, set.getHeight());
		assertEquals(imageColour(4), centre(set));

		// With a zero suggested size the asserted width is 96 px instead of a scaled size.
		wallpaper.suggestDesiredDimensions(0, 0);
		menu.performIdentifierAction(Menu.FIRST + 2, 0);
		idle(500);
		assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());
		set = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(96, set.getWidth());
		assertEquals(imageColour(4), centre(set));
	}

	@Test
	public void backReturnsFromTheSwitcherToTheGridThenFinishes() {
		idle(1000);
		ImageSwitcher switcher = open(3);
		pressBack();
		// Back detaches the switcher from its parent and shows the grid again.
		assertNull(switcher.getParent());
		assertTrue(activity.findViewById(R.id.table).isShown());
		assertEquals(imageColour(5), colour(open(5).getCurrentView()));
		pressBack();
		// The first back leaves the reopened switcher; the second, from the grid, finishes the
		// activity.
		pressBack();
		assertTrue(activity.isFinishing());
	}
}
