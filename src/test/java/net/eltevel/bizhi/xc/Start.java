/*
 * Launches the app's launcher activity under Robolectric and, in its single test, waits one second
 * for the grid, prints the table's size and each thumbnail's layout size, then renders the whole
 * window to a PNG. The launch helper is shared with MainTest so both start the activity the same
 * way.
 */
package net.eltevel.bizhi.xc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The launcher's part under Robolectric: starts the MAIN/LAUNCHER activity, shows the grid, screenshots it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Resolves the launcher activity from the packaged manifest and starts it, as a launcher does. */
	@SuppressWarnings("unchecked")
	static ActivityController<main> launch() throws Exception {
		// Limiting the query to the app's own package keeps other launcher activities out of the
		// match.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity gives null when the manifest declares no matching activity, which here
		// ends in a NullPointerException.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo;
		Class<main> cls = (Class<main>) Class.forName(info.name);
		// Setting the class name makes the intent explicit; setup then takes the activity through
		// create, start, resume and visible.
		return Robolectric.buildActivity(cls, intent.setClassName(info.packageName, info.name)).setup();
	}

	@Test
	public void start() throws Exception {
		main activity = launch().get();
		// One simulated second lets the cover finish and the grid appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TableLayout table = activity.findViewById(R.id.table);
		TableRow row = (TableRow) table.getChildAt(0);
		System.out.println("Showing the grid: " + table.getChildCount() + " rows of " + row.getChildCount()
				+ " thumbnails, each " + row.getChildAt(0).getLayoutParams().width + "x"
				+ row.getChildAt(0).getLayoutParams().height);
		View window = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has not been laid out to a nonzero size.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
