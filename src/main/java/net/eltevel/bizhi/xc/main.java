/*
 * Shows a cover screen with a progress bar while it builds a two-column table of twenty
 * thumbnails, one per handler tick, and then swaps in the main layout. Tapping a thumbnail shows a
 * spinner for half a second, then attaches an ImageSwitcher with that image, where flings step
 * through the images. While the viewer is attached, the options menu offers to set the current
 * image as wallpaper. Every image id is R.raw.b01 plus an index from 0 to 19, so the twenty images
 * must have consecutive ids. curSwitcherIdx is the index shared by tap, fling and wallpaper code,
 * and whether switcher or pbar has frame as parent is the mode flag read by the menu, back and
 * click handlers.
 */
package net.eltevel.bizhi.xc;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.IOException;

import net.youmi.android.AdManager;

public class main extends Activity {

	private static final int colCount = 2;
	private static final int rowCount = 10;
	/**
	 * Gap in pixels between thumbnails, used both in the width sum and as margins.
	 */
	private static final int imgDelta = 2;
	private static final int borderWidth = 3;
	/**
	 * Row being filled; a new one is made at column 0 and added to the table after column 1.
	 */
	protected TableRow currTableRow;
	/**
	 * Count of thumbnails built so far, from 0 up to 20.
	 */
	private int currIdx;
	private int newWidth;
	private TableLayout table;

	private Runnable runnable;
	private int screenWidth;

	private Handler handler;

	private int newHeight;
	private ProgressBar progressbar;

	private FrameLayout frame;
	private LinearLayout mainLayout;
	private LinearLayout pbar;

	private ImageSwitcher switcher;
	/**
	 * Index (0 to 19) of the image shown in the viewer.
	 */
	private int curSwitcherIdx;
	private ImageView switchimage1;
	private ImageView switchimage2;

	/**
	 * Returns the package version name, or an empty string when it is null, empty or any exception
	 * is thrown.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/*
	 * 友盟
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30,false,getAppVersionName(this));

		MobclickAgent.onError(this);
		MobclickAgent.update(this);

		setContentView(R.layout.cover);

		mainLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main,null);

		table = (TableLayout) mainLayout.findViewById(R.id.table);
		currIdx = 0;
		handler = new Handler();

		frame = (FrameLayout) mainLayout.findViewById(R.id.frame);

		/* 获取设备默认显示对象 */
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenWidth = display.getWidth();
		// For a 480-pixel screen: (480 - 3*2 - 2) / 2 = 236 pixels per thumbnail.
		newWidth = (screenWidth - borderWidth * colCount
				- imgDelta)
				/ colCount;
		// Keeps a 960:800 ratio; with newWidth 236, 236*800/960 = 196 after integer division.
		newHeight = newWidth * 800 / 960;

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		// The maximum matches the twenty thumbnails; progress is set before currIdx is
		// incremented, so it stops at 19.
		progressbar.setMax(20);
		progressbar.setProgress(0);

		switchimage1 = new ImageView(this);
		switchimage2 = new ImageView(this);

		switchimage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		switchimage2.setScaleType(ImageView.ScaleType.CENTER_CROP);

		switcher = (ImageSwitcher) mainLayout.findViewById(R.id.switcher);

		pbar = (LinearLayout) mainLayout.findViewById(R.id.pbar);
		// pbar and switcher start detached; the code later shows them by adding them back to
		// frame.
		frame.removeView(pbar);

		// 定义手势检测器
		final GestureDetector mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A rightward fling goes to the previous image, a leftward one to the
						// next; at either end the index is clamped and nothing is shown.
						if (velocityX > 0) {
							curSwitcherIdx--;
							if (curSwitcherIdx < 0) {
								curSwitcherIdx = 0;
								return false;
							} else {
								switcher.setInAnimation(AnimationUtils
										.loadAnimation(main.this,
												R.anim.right_in));
								switcher.setOutAnimation(AnimationUtils
										.loadAnimation(main.this,
												R.anim.right_out));
							}
						} else {
							curSwitcherIdx++;
							if (curSwitcherIdx >= 20) {
								curSwitcherIdx = 19;
								return false;
							} else {
								switcher.setInAnimation(AnimationUtils
										.loadAnimation(main.this,
												R.anim.left_in));
								switcher.setOutAnimation(AnimationUtils
										.loadAnimation(main.this,
												R.anim.left_out));
							}
						}
						int resid = R.raw.b01 + curSwitcherIdx;
						// The switcher alternates its two ImageViews, so the new image goes into
						// the hidden one and showNext reveals it.
						if(switcher.getCurrentView()==switchimage1)
							switchimage2.setImageResource(resid);
						else
							switchimage1.setImageResource(resid);
						switcher.showNext();
						return false;
					}
				});

		switcher.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		// Being long-clickable makes the view consume ACTION_DOWN, so the rest of the gesture
		// keeps reaching the touch listener and the detector can see a fling.
		switcher.setLongClickable(true);
		frame.removeView(switcher);

		runnable = new Runnable() {

			public void run() {

				// Each run builds one thumbnail and reposts itself after 1 ms, letting the UI
				// thread redraw the progress bar between images.
				if (currIdx >= 20) {

					setContentView(mainLayout);

				} else {
					int resid = R.raw.b01 + currIdx;
					int col = currIdx % colCount;

					if (col == 0)
						currTableRow = new TableRow(main.this);

					Bitmap bitmapOrg = BitmapFactory.decodeResource(
							getResources(), resid);

					// 获得图片的宽高
					int width = bitmapOrg.getWidth();
					int height = bitmapOrg.getHeight();

					// 计算缩放比例
					float scaleWidth = ((float) newWidth) / width;
					// Width and height scale separately, so every thumbnail is forced to newWidth
					// by newHeight whatever the source shape.
					float scaleHeight = ((float) newHeight) / height;

					// 取得想要缩放的matrix参数
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					// 得到新的图片
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
							width, height, matrix, true);

					BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
					ImageView iv = new ImageView(main.this);
					// The index travels with the view so the click handler knows which image to
					// open.
					iv.setTag(currIdx);
					iv.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// A tap while the spinner shows waits for the image already opening.
							if (pbar.getParent() == frame)
								return;
							curSwitcherIdx = (Integer) v.getTag();
							frame.addView(pbar);
							Handler hl = new Handler();
							Runnable rl = new Runnable() {
								public void run() {
									int resid = R.raw.b01 + curSwitcherIdx;
									switchimage1.setImageResource(resid);
									// Both ImageViews are added on each open; back removes them
									// again, so adding them twice does not happen.
									switcher.addView(switchimage1);
									switcher.addView(switchimage2);
									frame.addView(switcher);
									frame.removeView(pbar);
								}
							};

							// The spinner stays for 500 ms before the viewer replaces it.
							hl.postDelayed(rl, 500);
						}

					});

					iv.setImageDrawable(bmd);
					TableRow.LayoutParams param = new TableRow.LayoutParams(newWidth, newHeight);
					// Only the second column gets a left gap; every thumbnail gets the top gap.
					if (col > 0)
						param.setMargins(imgDelta, imgDelta, 0, 0);
					else
						param.setMargins(0, imgDelta, 0, 0);
					currTableRow.addView(iv, param);
					// Twenty is even, so every row is filled and added here.
					if (col == (colCount - 1)) {

						table.addView(currTableRow,
								new TableLayout.LayoutParams(
										TableLayout.LayoutParams.FILL_PARENT,
										TableLayout.LayoutParams.WRAP_CONTENT));
					}
					progressbar.setProgress(currIdx);
					currIdx++;
					handler.postDelayed(runnable, 1);
				}
			}
		};

		handler.postDelayed(runnable, 1);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 当菜单项将要显示时调用，将菜单项初始化
		menu.clear();
		// The wallpaper item appears only while the viewer is attached.
		if (switcher.getParent() == frame) {
			menu.add(Menu.NONE, Menu.FIRST + 2, Menu.FIRST + 2, "设置为壁纸")
					.setIcon(android.R.drawable.ic_menu_gallery);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case Menu.FIRST + 1: {
			Uri uri = Uri
					.parse("http://wap.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

		case Menu.FIRST + 2:
			Toast.makeText(main.this, "正在设置壁纸，请稍候...", 1000).show();
			Handler hl = new Handler();
			Runnable rl = new Runnable() {

				public void run() {
					int resid = R.raw.b01 + curSwitcherIdx;

					WallpaperManager manager = WallpaperManager
							.getInstance(main.this);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decodes at the stored pixel size with no density scaling.
					opts.inScaled = false;
					Bitmap bitmapOrg = BitmapFactory.decodeResource(
							getResources(), resid, opts);
					
					// 获得壁纸所需的宽高
					int desiredWidth = manager.getDesiredMinimumWidth();
					int desiredHeight = manager.getDesiredMinimumHeight();

					// The image is stretched to the wallpaper's desired minimum size without
					// filtering. Aspect ratio is not kept.
					// With no desired size known (0 or less), the image is set as it is stored.
					Bitmap resizedBitmap = desiredWidth > 0 && desiredHeight > 0
							? Bitmap.createScaledBitmap(bitmapOrg, desiredWidth, desiredHeight, false) : bitmapOrg;

					try {
						manager.setBitmap(resizedBitmap);
					} catch (IOException e) {
						Toast.makeText(main.this, "设置壁纸失败", 500).show();
						return;
					}
					Toast.makeText(main.this, "设置壁纸成功", 500).show();
				}

			};
			// Posted after 500 ms so the toast appears before the decode and setBitmap run on this
			// thread.
			hl.postDelayed(rl, 500);
			break;

		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back closes the viewer and clears both ImageViews so the next tap can add them again;
		// otherwise it ends the activity.
		if (switcher.getParent() == frame) {
			frame.removeView(switcher);
			switcher.removeAllViews();
		} else
			finish();
	}
}
