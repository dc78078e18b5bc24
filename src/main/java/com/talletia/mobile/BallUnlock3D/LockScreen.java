package com.talletia.mobile.BallUnlock3D;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import com.talletia.mobile.BallUnlock3D.util.Logger;

/**
 * Full-screen lock screen activity shown over the system keyguard. It hosts a MySurfaceView and,
 * around it, a clock built from digit images, the date, a carrier or SIM status line, battery and
 * next-alarm lines, and an emergency call button. One receiver, registered in onCreate and removed
 * in onDestroy, listens for time, time zone, carrier-name and battery broadcasts; the public
 * refreshClock, handleSimIntent and onBatteryIntent wrap the private updaters for callers outside
 * this class. The static isLandscape flag holds the orientation, and updateLayout reads it to
 * choose margins and text sizes, while lifecycle and focus events are passed on to the surface
 * view.
 */
public class LockScreen extends Activity {
	/**
	 * Static, so all instances share it; updateOrientation leaves it unchanged for any orientation
	 * other than landscape or portrait.
	 */
	public static boolean isLandscape;
	
	private FrameLayout backgroundLayer;
	private LinearLayout timeLayout;
	private ImageView hourTensImage,hourOnesImage,minuteTensImage,minuteOnesImage;
	private TextView statusView,dateView,chargeView,alarmView,ampmView;
	private LinearLayout emergencyButton;
	private TextView emergencyTextView;
	private TextView emergencyLeftView,emergencyRightView;
	private CharSequence spn;
	private CharSequence plmn;
	private MySurfaceView surfaceView;
	private String dateFormat;
	private LinearLayout.LayoutParams timeLayoutParams;
	private float statusBarOffset = 0.0f;
	/**
	 * Indexed by one decimal digit, 0 to 9, to choose the image for each clock position.
	 */
	private int[] digitDrawables = new int[] {
			R.drawable.num_00, R.drawable.num_01, R.drawable.num_02, R.drawable.num_03,
			R.drawable.num_04, R.drawable.num_05, R.drawable.num_06, R.drawable.num_07,
			R.drawable.num_08, R.drawable.num_09
		};
	/**
	 * When true, onCreate hides the emergency button and updateLayout hides the status line.
	 */
	private boolean emergencyHidden = false;
    /**
     * System font scale read in onCreate; the fixed text sizes are divided by it, so a scale of
     * 1.1 turns 14 into about 12.7.
     */
    private float fontScale = 1.0f;

	public void setBackground(int resId) {
		if(resId == 0) {
			backgroundLayer.setBackgroundResource(0);
		} else {
			backgroundLayer.setBackgroundResource(resId);
		}
	}

	public void handleSimIntent(Intent intent) {
		onSimIntent(intent);
	}
	
	public void refreshClock() {
		updateClock();
	}
	
	public void onBatteryIntent(Intent intent) {
		updateBattery(intent);
	}

    private static CharSequence formatCarrierLabel(Context context, CharSequence plmn, CharSequence spn) {
    	return CarrierTextUtil.getCarrierText(context, plmn, spn);
    }

    private static String formatAlarmTime(Context context, Calendar calendar) {
    	// A null calendar gives an empty string; otherwise the result shows the time with the
    	// weekday and a capitalized AM/PM.
    	return calendar == null ? "" : DateUtils.formatDateTime(context, calendar.getTimeInMillis(),
             	    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_CAP_AMPM);
    }

	/**
	 * Reads the SIM state from the telephony service, not from the intent. Carrier names are taken
	 * from the intent only when the state is READY; any other state, such as PIN required, leaves
	 * the status text as it was.
	 */
	private void onSimIntent(Intent intent) {
		int simState;
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	simState = telephonyManager.getSimState();
		if(simState == TelephonyManager.SIM_STATE_ABSENT) {
	    	statusView.setText(R.string.lock_screen_missing_sim_message_short);
		} else if(simState == TelephonyManager.SIM_STATE_UNKNOWN) {
    		statusView.setText(R.string.lock_screen_sim_unknown);
    	} else if(simState == TelephonyManager.SIM_STATE_READY) {
    		plmn = getPlmn(intent);
    		spn = getSpn(intent);
    		statusView.setText(formatCarrierLabel(getApplicationContext(),plmn,spn));
    	}
	}
	
	private void updateBattery(Intent intent) {
    	// Level and scale come from the battery broadcast; level 45 with scale 100 gives 45
    	// percent, and integer division cuts 199 of 200 down to 99.
    	int currentLevel = intent.getIntExtra("level", -1);
    	int maxLevel = intent.getIntExtra("scale", -1);
    	int percent = currentLevel * 100 / maxLevel;
    	int batteryStatus = intent.getIntExtra("status", -1);
    	String batteryTitle;
    	// Charging below 100 shows the charging title, charging at 100 or more shows the charged
    	// title, and any other status, including full but not charging, shows the plain title.
    	if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && percent < 100) {
        	batteryTitle = getString(R.string.battery_status_charging);
    	} else if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && percent >= 100) {
        	batteryTitle = getString(R.string.battery_status_charged);
    	}  else {
        	batteryTitle = getString(R.string.battery_status_charge);
    	}
    	
    	// Gives text such as title(45%), with the charge icon on the left.
    	chargeView.setText((batteryTitle+"(")+(percent +"%")+(")"));
    	chargeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.charge, 0, 0, 0); 
    	chargeView.setVisibility(View.VISIBLE);				
	}

	private CharSequence getPlmn(Intent intent) {
		// Returns null when the intent does not ask for the network name; when it asks but carries
		// no name, the default carrier text from resources is used.
		if (intent.getBooleanExtra("showPlmn", false)) {
    		final CharSequence plmn = intent.getStringExtra("plmn");
    		if (plmn != null) {
    			return plmn;
    		} else {
    			return getDefaultCarrier();
    		}
		}
		return null;
	}
	
	/**
	 * Starts from the top of the visible window frame and then adds the content view's top minus
	 * that frame top, so the result equals the content view's top; a frame top of 25 and a view
	 * top of 75 give 75.
	 */
	private void updateStatusBarOffset() {
	    Rect content = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(content);
	    statusBarOffset = content.top;
	    View view = getWindow().findViewById(android.R.id.content);
	    statusBarOffset += (view.getTop() - content.top);
	}

	private CharSequence getSpn(Intent intent) {
		// Unlike getPlmn there is no fallback here: a service provider name that is missing or not
		// requested gives null.
		if (intent.getBooleanExtra("showSpn", false)) {
			final CharSequence spn = intent.getStringExtra("spn");
			if (spn != null) {
				return spn;
			}
		}
		return null;
	}

	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy, and unregistering
	 * requires that same object.
	 */
	private BroadcastReceiver timeReceiver = new TimeTickReceiver(this);

	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// The carrier-name broadcast is listed by its action string, and battery changes arrive
		// through this same receiver.
		filter.addAction("android.provider.Telephony.SPN_STRINGS_UPDATED");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(timeReceiver, filter);
	}

	private void unregisterTimeReceiver() {
		unregisterReceiver(timeReceiver);
	}

/**
 * Formats the current time as text and parses it back into four digits that choose the clock
 * images. In 12-hour mode the AM/PM label is set separately from the calendar, and the digit views
 * only show hours and minutes.
 */
private void updateClock() {
	String time = "";
	String hourH = "";
	String hourL = "";
	String minuteH = "";
	String minuteL = "";
	int hours = 0;
	int minutes = 0;

        // The date pattern comes from a string resource, so its layout can differ from one locale
        // to another.
        dateFormat = getString(R.string.year_month_day_wday); 
        dateView.setText(DateFormat.format(dateFormat, new Date()));

	    if (DateFormat.is24HourFormat(this)) {
	        time = DateFormat.format("kk:mm", new Date()).toString();
            ampmView.setVisibility(View.INVISIBLE);
	    } else {
	        time = DateFormat.format("h:mm a", new Date()).toString();
            ampmView.setVisibility(View.VISIBLE);
            ampmView.setText(Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ?
                    R.string.time_am :
                    R.string.time_pm);
	    }
	    // The hours are everything before the colon and the minutes are the two characters after
	    // it, so the AM/PM suffix is ignored; 9:05 PM gives 9 and 5, shown as the digits 0, 9, 0
	    // and 5.
	    hours = Integer.parseInt(time.substring(0, time.indexOf(':')));
	    minutes = Integer.parseInt(time.substring(time.indexOf(':')+1, time.indexOf(':')+3));
	    hourH = Integer.toString(hours/10);
	    hourL = Integer.toString(hours%10);
	    minuteH = Integer.toString(minutes/10);
	    minuteL = Integer.toString(minutes%10);

      hourTensImage.setImageResource(digitDrawables[Integer.parseInt(hourH)]);
      hourOnesImage.setImageResource(digitDrawables[Integer.parseInt(hourL)]);
      minuteTensImage.setImageResource(digitDrawables[Integer.parseInt(minuteH)]);
      minuteOnesImage.setImageResource(digitDrawables[Integer.parseInt(minuteL)]);
  }

	  private void updateLayout() {
	    if (isLandscape) {
	      // Landscape uses smaller text and a shorter clock row placed at the left; at a font
	      // scale of 1.0 the text is 11 sp here against 14 sp in portrait.
	      float textSize = 11 / fontScale;
	      timeLayoutParams.topMargin = 0;
	      timeLayoutParams.leftMargin = 10;
	      timeLayoutParams.height = 50;
	      timeLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
	      timeLayout.setLayoutParams(timeLayoutParams);
	      dateView.setTextSize(textSize);
	      statusView.setTextSize(textSize);
	      chargeView.setTextSize(textSize);
	      alarmView.setTextSize(textSize);
	      ampmView.setTextSize(textSize);
	      emergencyTextView.setTextSize(textSize);
	      emergencyLeftView.setTextSize(textSize);
	      emergencyRightView.setTextSize(textSize);
	      updateAlarm();
	    } else {
	      float textSize = 14 / fontScale;
	      timeLayoutParams.topMargin = 5;   
	      timeLayoutParams.leftMargin = 0;    
	      timeLayoutParams.height = 70;
	      timeLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
	      timeLayout.setLayoutParams(timeLayoutParams);
	      dateView.setTextSize(textSize);
	      statusView.setTextSize(textSize);
	      chargeView.setTextSize(textSize);
	      alarmView.setTextSize(textSize);
	      ampmView.setTextSize(textSize);
	      emergencyTextView.setTextSize(textSize);
	      emergencyLeftView.setTextSize(textSize);
	      emergencyRightView.setTextSize(textSize);
	      updateAlarm();
	    }
	    // Checked after the sizing in both branches, so a layout refresh does not leave the status
	    // line shown while emergencyHidden is set.
	    if (emergencyHidden) {
	      statusView.setVisibility(View.GONE);
	    }
	  }
	  
	  private CharSequence getDefaultCarrier() {
		  return getResources().getText(R.string.lockscreen_carrier_default);
	  }
	  
	  /**
	   * Does nothing when the view is missing; an empty or null alarm text hides the line with
	   * GONE, so it takes up no space.
	   */
	  private void updateAlarm() {
		    if (alarmView != null) {
		      String nextAlarm = getNextAlarmText();
		      boolean showAlarm = !TextUtils.isEmpty(nextAlarm);
		      alarmView.setText(nextAlarm);
		      alarmView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm, 0, 0, 0);
		      alarmView.setVisibility(showAlarm ? View.VISIBLE : View.GONE);
		    }
		  }

	  public long getNextAlarmTime() {
		  // Reads the next alarm time in milliseconds from system settings; 0, which is also the
		  // default when the setting is absent, leads getNextAlarmText to return null.
		  return Settings.System.getLong(getApplicationContext().getContentResolver(),"next_alarm_time",0);
	    }
	  
	    public String getNextAlarmText() {
	    	final long nextAlarm = getNextAlarmTime();
	    	String alarmText = null;
	    	if(nextAlarm == 0) {
	    		alarmText = null;
	    	} else {
	    		Calendar calendar  = Calendar.getInstance();
	    		calendar.setTime(new Date(nextAlarm));
	    		alarmText = formatAlarmTime(getApplicationContext(),calendar);
	    	}
	    	return alarmText;
	    }
	    
	    public void onClickButton(View view) {
	        // Starts the phone app's emergency dialer through an explicit component, so no other
	        // app is chosen to handle it.
	        Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
	        intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.EmergencyDialer"));
	        startActivity(intent);
	      }
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	    	// Returns true without calling the superclass, so every key event, including back, is
	    	// consumed here and none reaches onKeyDown or the views.
	    	return true;
	    }
    
	    public void updateOrientation() {
    	Configuration c = getResources().getConfiguration();	    	
    	if(c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		isLandscape = true;
    	} else if(c.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		isLandscape = false;
    	}    		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 10 carries the chosen component name in the componentname extra, and the
    	// surface view binds it asynchronously; other codes are ignored before the superclass
    	// runs.
    	switch (requestCode) {
    	case 10:		
    		if (data != null) {
    			Bundle extras = data.getExtras();
    			String componentName = extras.getString("componentname");
    			surfaceView.bindAppAsync(componentName);
    		}
    		break;
    	default:
    		break;
    	}	
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onAttachedToWindow() {	
		 super.onAttachedToWindow();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		// Orientation is updated first because updateLayout reads isLandscape; the surface view
		// restores its position before the other views are resized.
		updateOrientation();
		surfaceView.restorePosition();
		updateLayout();
		Logger.log("onConfigurationChanged");
	}
	      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  registerTimeReceiver();
	//请求隐藏标题    去除标题栏
		  this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	//解除系统锁屏    在系统锁屏上显示
		  getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		  // With keyguard dismissal added, these flags let this window appear on top while the
		  // device is locked.
		  getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		  // The window feature and flags are set before the content view, since
		  // requestWindowFeature must come before setContentView.
		  setContentView(R.layout.mainlock);
		  LinearLayout linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		  
		  timeLayout = (LinearLayout) findViewById(R.id.linearLayout_time);
		  
		  backgroundLayer = (FrameLayout)findViewById(R.id.linearLayout);
		  
		  // Built with the application and this activity and added to linearLayout1 in code, not
		  // declared in the layout.
		  surfaceView = new MySurfaceView(getApplication(), this);
		  linearLayout1.addView(surfaceView);
		
	      // Defaults to 1.0 when the setting is absent.
	      fontScale = Settings.System.getFloat(getApplicationContext()
	          .getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
		  
		  hourTensImage = (ImageView) this.findViewById(R.id.hour_1);
		  hourOnesImage = (ImageView) this.findViewById(R.id.hour_0);
		  minuteTensImage = (ImageView) this.findViewById(R.id.minute_1);
		  minuteOnesImage = (ImageView) this.findViewById(R.id.minute_0);
		  
		  statusView = (TextView) findViewById(R.id.status);
		  dateView = (TextView) findViewById(R.id.date);
		  chargeView = (TextView) findViewById(R.id.charge);
		  alarmView = (TextView) findViewById(R.id.alarm);
		  ampmView = (TextView) findViewById(R.id.ampm);
		  
		  emergencyButton = (LinearLayout) findViewById(R.id.Emergency_button);
		  emergencyTextView = (TextView) findViewById(R.id.emergency_text);
		  emergencyLeftView = (TextView) findViewById(R.id.emergency_left);
		  emergencyRightView = (TextView) findViewById(R.id.emergency_right);
		  
		  if (emergencyHidden) {
			  emergencyButton.setVisibility(View.GONE);
			}
		  
		  // updateLayout edits this same params object and sets it again on each orientation
		  // change.
		  timeLayoutParams = (LinearLayout.LayoutParams) timeLayout.getLayoutParams();
		  
		  // Orientation must be read before updateLayout, which depends on isLandscape.
		  updateOrientation();
		  updateLayout();
		  Logger.log("onCreate");
	 }
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the surface view releases its resources only if it
		// was created.
		unregisterTimeReceiver();
		if(surfaceView != null) {
			surfaceView.releaseResources();
		}
		Logger.log("onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.onPause();
		Logger.log("onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation is read again in case it changed while the activity was paused, and the
		// clock and alarm lines are redrawn on each resume.
		updateOrientation();
		surfaceView.onResume();
		refreshClock();
		updateAlarm();
		Logger.log("onResume");
	}
	
	@Override
	protected void onStart() {	
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("onStop");	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		surfaceView.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
		// Measured here rather than in onCreate, because the window frame and content view
		// position are known only once the window has been laid out.
		updateStatusBarOffset();
		Logger.log("onWindowFocusChanged");
	}

}
