/*
 * Checks LockStateChecker.isLockScreenSecure against Settings.Secure values under Robolectric.
 * These are lockscreen.password_type, lock_pattern_autolock and, for the type this test treats as
 * a face lock, lockscreen.password_type_alternate. Settings written earlier in a test stay in
 * force for the later asserts within it.
 */
package com.talletia.mobile.BallUnlock3D;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockStateCheckerTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final LockStateChecker checker = new LockStateChecker(RuntimeEnvironment.getApplication());

    @Test
    public void passwordsAreSecureAndAPatternOnlyWithAutolock() {
        assertFalse(checker.isLockScreenSecure()); // nothing set: a pattern without autolock
        Settings.Secure.putInt(resolver, "lock_pattern_autolock", 1);
        assertTrue(checker.isLockScreenSecure());
        // This password type counts as secure even with autolock turned back off.
        Settings.Secure.putLong(resolver, "lockscreen.password_type", 393216);
        Settings.Secure.putInt(resolver, "lock_pattern_autolock", 0);
        assertTrue(checker.isLockScreenSecure());
        Settings.Secure.putLong(resolver, "lockscreen.password_type", 0); // none
        assertFalse(checker.isLockScreenSecure());
    }

    @Test
    public void aFaceLockCountsThroughItsBackupType() {
        // The face lock's own type is not enough: the result follows the alternate type, which is
        // unset at first.
        Settings.Secure.putLong(resolver, "lockscreen.password_type", 32768);
        assertFalse(checker.isLockScreenSecure()); // backup: a pattern without autolock
        Settings.Secure.putLong(resolver, "lockscreen.password_type_alternate", 131072);
        assertTrue(checker.isLockScreenSecure());
    }
}
