/*
 * Runs MyLockScreenService under Robolectric and checks the keyguard lock it holds. The lock is
 * disabled unless the phone's lock counts as secure, and it is enabled again when the password
 * type turns secure or the service stops. Screen-off starts LockScreen except during a ringing
 * call or under a secure lock. The boot receiver starts the service after a delay, and only when
 * the locker preference is on. Time-based steps advance the main looper's clock, and the private
 * keyguardLock field is read by reflection.
 */
package com.talletia.mobile.BallUnlock3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The same reset as in SceneTest.start, so that a stray thread's crash does not end the
        // test JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // keyguardDisabled is static and outlives a test inside the JVM, so each test starts from
        // false.
        MyLockScreenService.keyguardDisabled = false;
    }

    @Test
    public void theServiceDisablesTheKeyguardAndShowsTheLockScreenWhenTheScreenGoesOff() throws Exception {
        MyLockScreenService.keyguardDisabled = true; // as the settings screen leaves it
        ServiceController<MyLockScreenService> controller = Robolectric.buildService(MyLockScreenService.class).create().startCommand(0, 1);
        KeyguardManager.KeyguardLock lock = keyguardLock(controller.get());
        // With the flag already set, the lock is disabled at start without waiting for the 2 s
        // check.
        assertFalse(shadowOf(lock).isEnabled());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // While a call is ringing, screen-off does not start the lock screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        lock = keyguardLock(controller.get());
        // Setting a secure type and firing the content observer makes the service enable the lock
        // again and drop its reference, which then reads null.
        Settings.Secure.putLong(app.getContentResolver(), "lockscreen.password_type", 131072); // a PIN
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("lockscreen.password_type"), null);
        idle(0);
        assertTrue(shadowOf(lock).isEnabled());
        assertNull(keyguardLock(controller.get()));
    }

    @Test
    public void stoppingTheServiceReenablesTheKeyguard() throws Exception {
        ServiceController<MyLockScreenService> controller = Robolectric.buildService(MyLockScreenService.class).create().startCommand(0, 1);
        idle(2000); // the keyguard check runs 2 s after the start
        assertTrue(MyLockScreenService.keyguardDisabled);
        KeyguardManager.KeyguardLock lock = keyguardLock(controller.get());
        assertFalse(shadowOf(lock).isEnabled());
        // Destroying the service enables the lock it had disabled.
        controller.destroy();
        assertTrue(shadowOf(lock).isEnabled());
    }

    @Test
    public void aSecureLockKeepsTheKeyguard() throws Exception {
        // A password type that the service treats as secure, written before the service starts.
        Settings.Secure.putLong(app.getContentResolver(), "lockscreen.password_type", 262144);
        // Even with the flag set, a secure lock keeps the keyguard enabled.
        MyLockScreenService.keyguardDisabled = true;
        ServiceController<MyLockScreenService> controller = Robolectric.buildService(MyLockScreenService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(keyguardLock(controller.get())).isEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootStartsTheServiceAfterItsDelayOnlyWhenTheLockerIsOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The locker preference is off by default, so no service starts, even after 1 s.
        new BootCompletedReceiver().onReceive(app, boot);
        idle(1000);
        assertNull(shadowOf(app).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isEnableLocker", true).commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        new BootCompletedReceiver().onReceive(app, boot);
        // With the locker on and the SIM needing its PIN, nothing starts at 6999 ms and the
        // service starts at 7000 ms.
        idle(6999);
        assertNull(shadowOf(app).getNextStartedService());
        idle(1);
        assertEquals(MyLockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static KeyguardManager.KeyguardLock keyguardLock(MyLockScreenService service) throws Exception {
        Field field = MyLockScreenService.class.getDeclaredField("keyguardLock");
        field.setAccessible(true);
        return (KeyguardManager.KeyguardLock) field.get(service);
    }

    private static void idle(long millis) {
        // idleFor advances the looper's clock and runs every message that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
