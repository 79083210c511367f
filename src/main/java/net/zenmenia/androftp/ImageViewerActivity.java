/*
 * Shows the images whose URLs arrive in the launching intent as a full-screen swipeable pager,
 * with a title bar, function buttons and an ad area that slide or fade in and hide again after a
 * timer. Touches go through a gesture detector, and any touch also stops a running slideshow.
 * Slideshow timing and image-wall layout are chosen in dialogs whose answers come back through
 * onResult and onWallSet. A single dialogOpen flag keeps a second dialog from opening until one of
 * those callbacks clears it. Wall settings persist in a private preferences file that onCreate
 * reads back with resource defaults.
 */
package net.zenmenia.androftp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import net.zenmenia.androftp.util.AppUtils;

import java.util.HashSet;

public class ImageViewerActivity extends FragmentActivity implements IntResultListener, ImageWallListener
{
	/**
	 * Taken from ImageLoader.getInstance(); onDestroy stops it and clears its memory cache.
	 */
	protected ImageLoader imageLoader;
	
	/**
	 * Starts null and is only created by clearLoadingQueue, so add and remove calls are ignored
	 * until that runs and again after onDestroy nulls it.
	 */
	HashSet<Integer> loadingQueue;
	
	ViewPager viewPager;
	String[] imageUrls;
	ImagePagerAdapter pagerAdapter;
	private View settingButton;
	private Handler uiHandler;
	/**
	 * Slideshow interval in milliseconds, set by onResult.
	 */
	int slideshowDelay;
	/**
	 * Set when a dialog is shown and cleared by onResult or onWallSet, so only one dialog can be
	 * started at a time.
	 */
	private boolean dialogOpen;
	private final Runnable hideControlsRunnable;
	boolean slideshowRunning;
	public Handler slideshowHandler;
	private View titleBar;
	private View slideshowButton;
	AdView adView;
	private View adLayout;
	private View gridButton;
	private AlphaAnimation fadeOutAnimation;
	private AlphaAnimation fadeInAnimation;
	private TranslateAnimation slideOutAnimation;
	private TranslateAnimation slideInAnimation;
	private View functionButtons;
	private SharedPreferences prefs;
	/**
	 * row, column and scaleType mirror the "imageviewer.*" preference keys and are passed to the
	 * wall-settings dialog under the same keys.
	 */
	int row;
	int column;
	int scaleType;
	private GestureDetector gestureDetector;
	private Handler adHandler;
	
	DisplayImageOptions imageOptions;

	/**
	 * Handlers are created here, so they bind to the Looper of the thread that constructs the
	 * activity.
	 */
	public ImageViewerActivity()
	{
		imageLoader = ImageLoader.getInstance();
		uiHandler = new Handler();
		slideshowDelay = 0;
		dialogOpen = false;
		hideControlsRunnable = new HideControlsRunnable(this);
		slideshowRunning = false;
		slideshowHandler = new SlideshowHandler(this);
		adView = null;
		adHandler = new ImageViewerAdHandler(this);
	}

	/**
	 * Always ends with a fresh, empty set, even when the queue was null before.
	 */
	static void clearLoadingQueue(ImageViewerActivity activity)
	{
		if (activity.loadingQueue != null)
		{
			activity.loadingQueue.clear();
			activity.loadingQueue = null;
		}
		activity.loadingQueue = new HashSet<>();
	}

	static void addLoadingQueue(ImageViewerActivity activity, int position)
	{
		if (activity.loadingQueue != null)
		{
			Log.v("ImageViewerActivity", (new StringBuilder("addLoadingQueue   ")).append(position).toString());
			activity.loadingQueue.add(Integer.valueOf(position));
		}
	}

	static void removeLoadingQueue(ImageViewerActivity activity, int position)
	{
		if (activity.loadingQueue != null)
		{
			Log.v("ImageViewerActivity", (new StringBuilder("removeLoadingQueue ")).append(position).toString());
			activity.loadingQueue.remove(Integer.valueOf(position));
		}
	}

	/**
	 * The dialog is seeded with the current row, column and scale type so it can show the saved
	 * values.
	 */
	static void showSettingDialog(ImageViewerActivity activity)
	{
		if (!activity.dialogOpen)
		{
			activity.dialogOpen = true;
			Bundle bundle = new Bundle();
			bundle.putInt("imageviewer.row", activity.row);
			bundle.putInt("imageviewer.column", activity.column);
			bundle.putInt("imageviewer.scaletype", activity.scaleType);
			ImageWallDialog.newInstance(bundle).show(activity.getSupportFragmentManager(), activity.getLocalClassName());
		}
	}

	static void showIntervalDialog(ImageViewerActivity activity)
	{
		if (!activity.dialogOpen)
		{
			activity.dialogOpen = true;
			SlideIntervalDialog.getInstance().show(activity.getSupportFragmentManager(), "intervallistdialog");
		}
	}

	/**
	 * Maps the chosen list index to seconds: 0→3, 1→5, 2→10, 3→15, any other value→5000. For
	 * example, which=2 gives slideshowDelay 10000, and message 0 reaches slideshowHandler 10 s
	 * later.
	 */
	@Override
	public void onResult(int which)
	{
		Log.v("ImageViewerActivity", (new StringBuilder("onLstItemSelected: ")).append(which).toString());

		// Cleared first so that a later dialog request is accepted.
		dialogOpen = false;
		int seconds;
        switch (which) {
            case 0:
                seconds = 3;
                break;
            case 1:
                seconds = 5;
                break;
            case 2:
                seconds = 10;
                break;
            case 3:
                seconds = 15;
                break;
            default:
                seconds = 5000;
        }
		Log.v("ImageViewerActivity", "StartSlideShow ");
		slideshowDelay = seconds * 1000;
		slideshowHandler.sendEmptyMessageDelayed(0, slideshowDelay);
		slideshowRunning = true;
		AppUtils.setLowProfileMode(getWindow().getDecorView(), true);
		Toast.makeText(this, R.string.toast_start_slide_show, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every touch is fed to the gesture detector before the slideshow messages are dropped, so a
	 * tap still reaches ImageTapListener even though it stops the slideshow.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		gestureDetector.onTouchEvent(event);
		slideshowHandler.removeMessages(0);
		slideshowHandler.removeMessages(1);
		slideshowRunning = false;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onWallSet(int newRow, int newColumn, int newScaleType)
	{
		dialogOpen = false;
		// A zero row or column rejects the whole update, so the old fields and stored preferences
		// stay as they were. scaleType is only saved together with a valid row and column.
		if (newRow != 0 && newColumn != 0)
		{
			Log.v("ImageViewerActivity", (new StringBuilder("savePreference: ")).append(newRow).append(",").append(newColumn).append(",").append(newScaleType).toString());
			row = newRow;
			column = newColumn;
			scaleType = newScaleType;
			android.content.SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("imageviewer.row", row);
			editor.putInt("imageviewer.column", column);
			editor.putInt("imageviewer.scaletype", scaleType);
			// commit writes synchronously, so the values are on disk before the callback returns.
			editor.commit();
		}
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Log.v("ImageViewerActivity", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pager_image_main);
		MobileAds.initialize(this, getString(R.string.ads_app_id));
		Intent intent = getIntent();
		imageUrls = intent.getStringArrayExtra("strings");
		int position = intent.getIntExtra("position", 0);
		// A missing URL array or a position at or past its end closes the activity before any view
		// is set up.
		if (imageUrls == null || position >= imageUrls.length)
		{
			finish();
			return;
		}
		String currentUrl = imageUrls[position];
		Log.v("ImageViewerActivity", (new StringBuilder("pagerPosition: ")).append(position).toString());
		Log.v("ImageViewerActivity", (new StringBuilder("mHost        : ")).append(currentUrl).toString());

		// Logs every URL, one line each.
		for (int index = 0; index < imageUrls.length; index++)
			Log.v("ImageViewerActivity", imageUrls[index]);

		// Images are decoded as RGB_565 with integer subsampling and cached in memory. Failed
		// loads show bad_thumb, and each load fades in over 300 ms.
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageOnFail(R.drawable.bad_thumb);
		optionsBuilder.resetViewBeforeLoading(true);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		optionsBuilder.displayer(new FadeInBitmapDisplayer(300));
		imageOptions = optionsBuilder.build();
		viewPager = findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(this, imageUrls);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		setImageTitle(currentUrl);
		// The title bar slides 50 px vertically over 500 ms, in from above or back out upward.
		slideInAnimation = new TranslateAnimation(0.0F, 0.0F, -50F, 0.0F);
		slideOutAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -50F);
		slideInAnimation.setDuration(500L);
		slideOutAnimation.setDuration(500L);
		titleBar = findViewById(R.id.title_bar);
		gestureDetector = new GestureDetector(new ImageTapListener(this, null));
		slideshowButton = findViewById(R.id.btn_slideshow);
		functionButtons = findViewById(R.id.function_btns);
		gridButton = findViewById(R.id.btn_image_grid);	
		gridButton.setOnClickListener(new ImageWallLaunchListener(this));	
		settingButton = findViewById(R.id.btn_image_setting);	
		settingButton.setOnClickListener(new SettingButtonClickListener(this));
		adLayout = findViewById(R.id.ad_mainLayout_imageview);
		// The slideshow button is only shown when there is more than one image; with one it stays
		// invisible but keeps its space.
		if (imageUrls != null && imageUrls.length > 1)
			slideshowButton.setVisibility(View.VISIBLE);
		else
			slideshowButton.setVisibility(View.INVISIBLE);
		slideshowButton.setOnClickListener(new SlideshowButtonClickListener(this));
		fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
		fadeInAnimation.setDuration(500L);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
		fadeOutAnimation.setDuration(500L);
		fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
		prefs = getSharedPreferences("imageviewer.preference", MODE_PRIVATE);
		// Saved values win; the integer resources supply the defaults on first run.
		row = prefs.getInt("imageviewer.row", getResources().getInteger(R.integer.wall_image_number));
		column = prefs.getInt("imageviewer.column", getResources().getInteger(R.integer.wall_image_height_denominator));
		scaleType = prefs.getInt("imageviewer.scaletype", getResources().getInteger(R.integer.wall_image_scale));
		// Controls start visible and hide after 15 s unless another call resets the timer.
		showControls(15000);
	}

	/**
	 * The null checks matter because onCreate may have finished early, before viewPager was
	 * assigned.
	 */
	protected void onDestroy()
	{
		imageLoader.stop();
		imageLoader.clearMemoryCache();
		imageUrls = null;
		pagerAdapter = null;
		if (viewPager != null)
		{
			viewPager.removeAllViews();
			viewPager = null;
		}
		if (loadingQueue != null)
		{
			loadingQueue.clear();
			loadingQueue = null;
		}
		AppUtils.clearPrivateFiles();
		if (adView != null)
		{
			adView.removeAllViews();
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}

	public void onSaveInstanceState(Bundle bundle)
	{
	}

	/**
	 * Leaving the screen stops the slideshow and any pending ad load.
	 */
	protected void onPause()
	{
		MainApplication.getLoadingViews().cancelAll();
		slideshowHandler.removeMessages(0);
		slideshowHandler.removeMessages(1);
		slideshowRunning = false;
		if (adHandler != null)
			adHandler.removeMessages(0);
		super.onPause();
	}

	/**
	 * Removing message 0 first means repeated resumes leave a single pending message, delivered 1
	 * s later.
	 */
	protected void onResume()
	{
		adHandler.removeMessages(0);
		adHandler.sendEmptyMessageDelayed(0, 1000L);
		super.onResume();
	}

	/**
	 * Shows the title bar, ad area and, for more than one image, the function buttons. It then
	 * restarts the hide timer, so only the latest call's delay of delayMs ms counts.
	 */
	public void showControls(int delayMs)
	{
		// Each visibility check keeps an already shown view from replaying its animation.
		if (titleBar.getVisibility() != View.VISIBLE)
		{
			titleBar.startAnimation(slideInAnimation);
			titleBar.setVisibility(View.VISIBLE);
		}
		if (functionButtons.getVisibility() != View.VISIBLE && imageUrls != null && imageUrls.length > 1)
		{
			functionButtons.startAnimation(fadeInAnimation);
			functionButtons.setVisibility(View.VISIBLE);
		}
		if (adLayout.getVisibility() != View.VISIBLE)
		{
			adLayout.startAnimation(fadeInAnimation);
			adLayout.setVisibility(View.VISIBLE);
		}
		// Dropping the pending hide before posting the new one makes the latest delay the only one
		// that counts.
		uiHandler.removeCallbacks(hideControlsRunnable);
		uiHandler.postDelayed(hideControlsRunnable, delayMs);
	}

	/**
	 * Only views that are currently visible are animated out, so repeated calls do nothing more.
	 */
	final void hideControls()
	{
		if (titleBar.getVisibility() == View.VISIBLE)
		{
			titleBar.startAnimation(slideOutAnimation);
			titleBar.setVisibility(View.INVISIBLE);
		}
		if (functionButtons.getVisibility() == View.VISIBLE)
		{
			functionButtons.startAnimation(fadeOutAnimation);
			functionButtons.setVisibility(View.INVISIBLE);
		}
		if (adLayout.getVisibility() == View.VISIBLE)
		{
			adLayout.startAnimation(fadeOutAnimation);
			adLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A null URL returns without touching the title view. A URL with no "//" sets an empty title.
	 */
	final void setImageTitle(String url)
	{
		String title = "";
		if (url == null)
			return;
		int slashIndex = url.indexOf("//");
		if (slashIndex >= 0)
			title = url.substring(slashIndex + 1);
		((TextView) findViewById(R.id.image_title)).setText(title);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.v("ImageViewerActivity", (new StringBuilder("onActivityResult: ")).append(requestCode).append(",").append(resultCode).append(",").append(intent).toString());
		// Only request code 0 with RESULT_OK is handled. The "pos" extra defaults to -1 and is
		// given to ImageViewerPageRunnable, which runs 500 ms later on uiHandler.
		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			int position = intent.getIntExtra("pos", -1);
			uiHandler.postDelayed(new ImageViewerPageRunnable(this, position), 500L);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);
		Log.v("ImageViewerActivity", "onConfigurationChanged");
	}

	/**
	 * DPAD_DOWN shows the controls for 10 s and focuses the setting button. DPAD_UP hides them.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			showControls(10000);
			settingButton.requestFocus();
		} else
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			hideControls();
		// All keys, handled or not, still go to the superclass, whose result is returned.
		return super.onKeyUp(keyCode, event);
	}

}
