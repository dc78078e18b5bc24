/*
 * Robolectric tests of the lock screen's settings screen and the app's crash handler. The first
 * test checks that starting the application installed CrashHandler's single instance as the
 * default uncaught-exception handler. The others clear that handler and build BallUnlockPreference
 * through its lifecycle. They check that the locker check box follows whether MyLockScreenService
 * runs, that clicking it starts and stops the service, and that the lock sound box is enabled only
 * while the locker box is checked.
 */
package com.talletia.mobile.BallUnlock3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theApplicationInstallsItsCrashHandler() {
        // Its handling ends the process, so it is not run here.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // Cleared afterwards, since the default handler is global to the JVM and ends the process,
        // so it cannot take over later failures.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void theLockerBoxStartsAndStopsTheServiceAndGatesTheSoundBox() {
        // Cleared before the activity is built, so an exception thrown during the test is not
        // handed to the crash handler, which ends the process.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // keyguardDisabled is static and can outlive a test, so it is set false here to show that
        // the click below is what sets it.
        MyLockScreenService.keyguardDisabled = false;
        BallUnlockPreference settings = Robolectric.buildActivity(BallUnlockPreference.class).setup().get();
        // With no stored setting and no running service, the box starts unchecked and the sound
        // box disabled.
        assertFalse(settings.enableLockerPref.isChecked());
        assertFalse(settings.lockSoundPref.isEnabled());

        // performClick toggles the check box and runs its change handling. The next lines observe
        // its effects: a recorded start of the service, the static flag set, and the sound box
        // enabled.
        settings.enableLockerPref.performClick(settings.getPreferenceScreen());
        assertTrue(settings.enableLockerPref.isChecked());
        // The shadow application records started-service intents instead of running them, and this
        // call takes the oldest recorded one.
        assertEquals(MyLockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(MyLockScreenService.keyguardDisabled);
        assertTrue(settings.lockSoundPref.isEnabled());

        // A second click undoes the first: a stop of the same service is recorded and the sound
        // box is disabled again.
        settings.enableLockerPref.performClick(settings.getPreferenceScreen());
        assertFalse(settings.enableLockerPref.isChecked());
        assertEquals(MyLockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(settings.lockSoundPref.isEnabled());
    }

    @Test
    public void theLockerShowsCheckedOnlyWhileTheServiceRuns() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // commit writes synchronously, so the stored "isEnableLocker" flag is in place before the
        // activity reads its settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isEnableLocker", true).commit();
        // The list of running services that ActivityManager returns under Robolectric is faked to
        // hold MyLockScreenService.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyLockScreenService.class);
        ShadowActivityManager services = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        services.setServices(Collections.singletonList(running));
        BallUnlockPreference settings = Robolectric.buildActivity(BallUnlockPreference.class).setup().get();
        assertTrue(settings.enableLockerPref.isChecked());
        assertTrue(settings.lockSoundPref.isEnabled());

        // The stored flag stays true, yet a fresh activity shows the box unchecked once the
        // service is absent, so the stored value alone does not check it.
        services.setServices(Collections.emptyList());
        assertFalse(Robolectric.buildActivity(BallUnlockPreference.class).setup().get().enableLockerPref.isChecked());
    }
}
