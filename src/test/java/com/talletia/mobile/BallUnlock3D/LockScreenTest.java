/*
 * Drives a started LockScreen with broadcasts and checks its status views: the clock digit images,
 * AM/PM, date, battery, carrier text and next alarm. It also covers the back key, the landscape
 * layout and the emergency button. Each broadcast goes through the application, and the main
 * looper is then idled so that the registered receiver has run before anything is asserted. System
 * settings and the telephony shadow are set before the broadcast or start that should read them.
 */
package com.talletia.mobile.BallUnlock3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow sets the SIM state that each following carrier broadcast is judged against.
     */
    private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    private LockScreen screen;

    @Test
    public void theStatusShowsClockDateBatteryCarrierAndAlarmAndFollowsItsReceiver() throws InterruptedException {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // One hour ahead, stored before the screen starts so that the alarm row is shown at
        // start-up.
        long alarm = System.currentTimeMillis() + 3600000L;
        Settings.System.putLong(app.getContentResolver(), "next_alarm_time", alarm);
        screen = SceneTest.start().lockScreen;
        // Level 45 of scale 100 while charging gives "Charging(45%)".
        send(battery(45, 100, BatteryManager.BATTERY_STATUS_CHARGING));

        assertClock("kk:mm");
        assertEquals(View.INVISIBLE, view(R.id.ampm).getVisibility());
        assertEquals(DateFormat.format("yyyy-MM-dd EEEE", new Date()).toString(), text(R.id.date));
        assertEquals("Charging(45%)", text(R.id.charge));
        assertEquals(View.VISIBLE, view(R.id.alarm).getVisibility());
        assertEquals(DateUtils.formatDateTime(app, alarm, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_CAP_AMPM), text(R.id.alarm));

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready, showPlmn with a known network code gives its mapped display name.
        send(spn(true, "CMCC", false, null));
        assertEquals("China Mobile", text(R.id.status));

        // Switching to 12-hour mode changes nothing until the next time tick makes the receiver
        // refresh the clock.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertClock("h:mm a");
        assertEquals(View.VISIBLE, view(R.id.ampm).getVisibility());
        // Calendar.AM_PM is 0 before noon, so that picks the AM string.
        String amPm = app.getString(java.util.Calendar.getInstance().get(java.util.Calendar.AM_PM) == 0 ? R.string.time_am : R.string.time_pm);
        assertEquals(amPm, text(R.id.ampm));

        // Back is consumed (the dispatch returns true) and the activity does not finish.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theStatusFollowsSimAndBatteryStates() throws InterruptedException {
        screen = SceneTest.start().lockScreen;
        // An absent SIM and a PIN-locked SIM both show the same short missing-SIM message.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        send(spn(true, "CMCC", false, null));
        assertEquals(app.getString(R.string.lock_screen_missing_sim_message_short), text(R.id.status));
        telephony.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        send(spn(true, "CMCC", false, null));
        assertEquals(app.getString(R.string.lock_screen_missing_sim_message_short), text(R.id.status));
        // An unknown SIM state has its own message.
        telephony.setSimState(TelephonyManager.SIM_STATE_UNKNOWN);
        send(spn(true, "CMCC", false, null));
        assertEquals(app.getString(R.string.lock_screen_sim_unknown), text(R.id.status));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        send(spn(true, null, true, "CU")); // a carrier name to show, but none given
        assertEquals(app.getString(R.string.lockscreen_carrier_default), text(R.id.status));
        // When only the SPN is to be shown, its name is mapped just like a network name.
        send(spn(false, null, true, "CU"));
        assertEquals("China Unicom", text(R.id.status));

        // 200 of scale 200 is 100%, and a full battery that is still charging reads "Charged".
        send(battery(200, 200, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("Charged(100%)", text(R.id.charge));
        // 45 * 100 / 200 = 22.5 is shown as 22, so the percentage is rounded down.
        send(battery(45, 200, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("Battery(22%)", text(R.id.charge));
    }

    @Test
    public void theLandscapeLayoutUsesSmallerTextAndTimeRow() throws InterruptedException {
        screen = SceneTest.start().lockScreen;
        assertEquals(14f, ((TextView) view(R.id.date)).getTextSize(), 0.01f);
        // The qualifier change does not reach the activity by itself, so onConfigurationChanged is
        // called by hand before the layout is checked.
        RuntimeEnvironment.setQualifiers("+land");
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        assertTrue(LockScreen.isLandscape);
        assertEquals(11f, ((TextView) view(R.id.date)).getTextSize(), 0.01f);
        // The time row gets a fixed height of 50 in landscape.
        assertEquals(50, view(R.id.linearLayout_time).getLayoutParams().height);
    }

    @Test
    public void theEmergencyButtonStartsTheEmergencyDialer() throws InterruptedException {
        screen = SceneTest.start().lockScreen;
        view(R.id.Emergency_button).performClick();
        assertEquals(new ComponentName("com.android.phone", "com.android.phone.EmergencyDialer"),
                shadowOf(screen).getNextStartedActivity().getComponent());
    }

    /** The four digit images show the time as formatted by pattern, now or a moment ago. */
    private void assertClock(String pattern) {
        // The time is formatted both before and after reading the images, so a minute that rolls
        // over during the read still passes.
        String before = DateFormat.format(pattern, new Date()).toString();
        int[] ids = {R.id.hour_1, R.id.hour_0, R.id.minute_1, R.id.minute_0};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            // Each digit is the drawable's resource id minus num_00, which relies on the num_0x
            // ids being consecutive.
            int res = shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
            shown.append(res - R.drawable.num_00);
        }
        String after = DateFormat.format(pattern, new Date()).toString();
        assertTrue(shown + " for " + after, shown.toString().equals(digits(before)) || shown.toString().equals(digits(after)));
    }

    private static String digits(String time) {
        // For example, "9:05 PM" gives hours 9, then "09", plus the two characters after the
        // colon: "0905". The AM/PM suffix is dropped and a one-digit hour is padded to match the
        // four images.
        int colon = time.indexOf(':');
        int hours = Integer.parseInt(time.substring(0, colon));
        return "" + hours / 10 + hours % 10 + time.substring(colon + 1, colon + 3);
    }

    private static Intent battery(int level, int scale, int status) {
        // The extras are the ones the screen reads: level, scale and status.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale).putExtra("status", status);
    }

    private static Intent spn(boolean showPlmn, String plmn, boolean showSpn, String spn) {
        // Carries the flags and names for both the network (plmn) and the SIM provider (spn).
        return new Intent("android.provider.Telephony.SPN_STRINGS_UPDATED").putExtra("showPlmn", showPlmn)
                .putExtra("plmn", plmn).putExtra("showSpn", showSpn).putExtra("spn", spn);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Robolectric queues broadcast delivery on the main looper, so idling runs the receiver
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
