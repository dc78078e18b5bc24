/*
 * Robolectric test that SoundPlayer plays through its static SoundPool only when the "LockSound"
 * preference is true and the ringer mode is normal. It reaches the private pool by reflection and
 * wraps it in a ShadowSoundPool that records plays. It then tries an unset preference, vibrate
 * mode and silent mode before the one case that should sound. Sound index 2 is expected to play
 * R.raw.unlock and never R.raw.move.
 */
package com.talletia.mobile.BallUnlock3D;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    @Test
    public void soundsPlayOnlyWithTheSoundBoxCheckedAndTheRingerNormal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService("audio");
        SoundPlayer player = new SoundPlayer(app);
        // soundPool is read by reflection, and get(null) works only because the field is static.
        Field field = SoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
        // Plays recorded earlier on the shared pool are dropped, so the checks below see only this
        // test's calls.
        pool.clearPlayed();

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The ringer is normal but "LockSound" was never set, so nothing should play.
        player.playSound(2, 0);
        assertFalse(pool.wasResourcePlayed(R.raw.unlock));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LockSound", true).commit();
        // With the preference on, vibrate and silent modes each still suppress the sound.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        player.playSound(2, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        player.playSound(2, 0);
        assertFalse(pool.wasResourcePlayed(R.raw.unlock));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Only both conditions together play the unlock sound, and no other resource is played for
        // index 2.
        player.playSound(2, 0);
        assertTrue(pool.wasResourcePlayed(R.raw.unlock));
        assertFalse(pool.wasResourcePlayed(R.raw.move));
    }
}
