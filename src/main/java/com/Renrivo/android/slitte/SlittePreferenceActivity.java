package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.preference.SlittePreferenceFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.squareup.otto.Subscribe;
import com.tobit.utilities.logger.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Preferenceactivity to show all available preferences
 */
public class SlittePreferenceActivity extends BaseActivity
{
	// Logcat tag
	private static final String TAG = SlittePreferenceActivity.class.getName();

	// Static reference to this activity
	private static SlittePreferenceActivity prefActivity;
	
	// Reference to task to reset appModeClickCount
	private Handler m_handler;
	private AppModeResetTask m_appModeResetTask;
	// Click count for AppMode switch
	private int m_appModeClickCount;

	// Settings for AppMode
	private AppModeSettings m_appModeSettings;

	
	// References to menu icons
	private MenuItem m_miDebug = null;
	
	
	
	// ######### Getter and Setter Methods #########
	public static SlittePreferenceActivity getPrefActivity()
	{
		return prefActivity;
	}
	
	
	// ######### Overwritten Methods #########	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Action bar
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
			R.layout.custom_actionbar_layout, null);
		
		getSupportActionBar();
		
		// Set own layout
		getFragmentManager().beginTransaction()
			.replace(android.R.id.content, new SlittePreferenceFragment())
			.commit();
			
		// check if MyChayns
		if (!SlitteApp.isMyChaynsApp()) {
			// Set tapp background color
			View root = findViewById(android.R.id.content);
			root.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
		} else {
			// Set gray background color
			View root = findViewById(android.R.id.content);
			root.setBackgroundColor(Color.parseColor("#F9F9F9"));
		}
		
		// Start Screenshot
		m_handler = new Handler(getMainLooper());
		
		m_handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				takeScreenshot();
			}
		}, 2000);
		
		prefActivity = this;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.v(TAG, "onCreateOptionsMenu");
		// Set menu items
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_settings, menu);
		
		m_miDebug = menu.findItem(R.id.menu_item_settings_debug);
		m_miDebug.setVisible(false);
		
		// Remove menu in action bar 
		menu.clear();
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Get settings for AppMode
		m_appModeSettings = SlitteApp.getAppModeSettings();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.v(TAG, "onOptionsItemSelected");
		
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		// Check for debug view
		else if(item.getItemId() == R.id.menu_item_settings_debug)
		{
			Intent debugIntent = new Intent(this, DebugActivity.class);
			startActivity(debugIntent);
		}
		// Check for AppMode settings
		else if(item.getItemId() == R.id.menu_item_settings_app_mode)
		{
			++m_appModeClickCount;
			
			if(m_appModeSettings != null
				&& m_appModeClickCount >= m_appModeSettings.getTapCount())
			{
				// Reset click count
				m_appModeClickCount = 0;
				
				if(m_appModeSettings.getPassword() != null
					&& m_appModeSettings.getPassword().length() > 0)
				{
					DialogManager.showInputDialog(this, R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE, new IValueCallback<String>()
					{
						@Override
						public void callback(String value)
						{
							// Check input password
							if(value != null
								&& m_appModeSettings.getPassword().contentEquals(value))
							{
								Intent intent = new Intent(SlittePreferenceActivity.this, AppModePreferenceActivity.class);
								startActivity(intent);
							}
						}
					}, m_appModeSettings.getAutomaticClose());
				}
				else
				{
					Intent intent = new Intent(SlittePreferenceActivity.this, AppModePreferenceActivity.class);
					startActivity(intent);
				}
			}
			
			// Check if reset task is scheduled and restart it
			if(m_appModeResetTask != null)
			{
				m_handler.removeCallbacks(m_appModeResetTask);
				m_appModeResetTask = null;
			}
			
			// Set new reset task
			m_appModeResetTask = new AppModeResetTask();
			m_handler.postDelayed(m_appModeResetTask, 2000);
		}
		
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Shows the message of the event as crouton on the UI thread.
	 */
	@Subscribe
	public void onShowNotification(final OnShowNotificationEvent _event)
	{
		Log.v(TAG, "onShowNotification");
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				NotificationManager.getInstace().showCrouton(
						SlittePreferenceActivity.this, _event.getMessage());
			}
		});
	}
	
	
	// ######### Other Methods #########
	private void takeScreenshot()
	{
		// only on listed device
		if(SlitteApp.isProductDevice())
		{
			// set path of file
			String path = "/sdcard/";
			if(SlitteApp.isEmulator()){
				path = "/mnt/shared/Screenshots/";
			}
			
			// Get root view of this activity
			View root = getWindow().getDecorView().getRootView();
			root.setBackgroundColor(Color.BLACK);
			
			// Prepare screen for "real" screenshot
			root.setDrawingCacheEnabled(true);
			Bitmap screenshot = root.getDrawingCache();
			
			DisplayMetrics metrics = new DisplayMetrics();
			Bitmap buttonBar;
			Bitmap bitmapMerged;
			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			
			// Get buttonbar bitmap
			buttonBar = BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, options);
			
			bitmapMerged = Bitmap.createBitmap(metrics.widthPixels,
					metrics.heightPixels, Bitmap.Config.RGB_565);
			
			// Build a canvas with the size of the final picture
			Canvas canvas = new Canvas(bitmapMerged);
			
			canvas.drawBitmap(bitmapMerged, new Matrix(), null);
			
			canvas.drawBitmap(screenshot, 0, 0, null);
			
			// Draw buttonbar at the bottom of the screen
			Rect src = new Rect(0, 0, buttonBar.getWidth(), buttonBar.getHeight());
			Rect dst = new Rect(src);
			dst.offset(0, screenshot.getHeight());
			
			canvas.drawBitmap(buttonBar, src, dst, null);
			
			// Save as 480x800 image
			Bitmap resizedScreenshot = Bitmap.createScaledBitmap(bitmapMerged, 480, 800, true);
			
			// Save Screenshot to external SD.
			String name = StaticMethods.removeInvalidCharsForScreenshots(SlitteApp.getAppContext().getString(R.string.location_name));
			
			File screenshotFile = new File(path + name + "-3_amazon.png");
			
			try
			{
			    screenshotFile.createNewFile();
			    try (FileOutputStream fos = new FileOutputStream(screenshotFile))
			    {
			        // Convert image to PNG
			        resizedScreenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
			    }
			}
			catch(Exception ex)
			{
			    ex.printStackTrace();
			}
			
			root.setDrawingCacheEnabled(false);
			finish();
		}
	}
	

	// ######### Inner Classes #########
	/**
	 * Task to reset the click count
	 */
	private class AppModeResetTask implements Runnable
	{
		@Override
		public void run()
		{
			Log.v(TAG, "AppModeResetTask");
			m_appModeClickCount = 0;
		}
	}
}
