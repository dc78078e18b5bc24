/*
 * Plays the lock screen sounds through one SoundPool and id map held in static fields, so they are
 * created once and shared by all instances. playSound stays silent unless the LockSound preference
 * is true and the ringer is in normal mode.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class SoundPlayer
{
  private static HashMap<Integer, Integer> soundIds;
  private static SoundPool soundPool;
  private Context context;

  public SoundPlayer(Context context)
  {
    this.context = context;
    loadSounds();
  }

  private boolean isSoundEnabled()
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LockSound", false);
  }

  public void loadSounds()
  {
    if (soundPool == null)
      soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    if (soundIds == null)
    {
      soundIds = new HashMap<Integer, Integer>();
      // Keys 1, 2 and 3 map to the scale, unlock and move raw resources; load returns the sound id
      // that play needs.
      soundIds.put(1, soundPool.load(this.context, R.raw.scale, 1));
      soundIds.put(2, soundPool.load(this.context, R.raw.unlock, 1));
      soundIds.put(3, soundPool.load(this.context, R.raw.move, 1));
    }
  }

  /**
   * soundKey must be a key from 1 to 3. loop is the loop count passed to SoundPool.play.
   */
  public void playSound(int soundKey, int loop)
  {
    if (!isSoundEnabled())
    	return;
    
    AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    float maxVolumn = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
    float currentVolumn = audio.getStreamVolume(AudioManager.STREAM_MUSIC); 
    // Both channels get the music stream's current-to-max ratio, so volume 6 of 15 plays at 0.4.
    float volume = currentVolumn/maxVolumn;
	int ringtype=audio.getRingerMode();
	if(ringtype==AudioManager.RINGER_MODE_SILENT||AudioManager.RINGER_MODE_VIBRATE==ringtype)
		return;
	soundPool.play(soundIds.get(soundKey), volume, volume, 0, loop, 1.0F);
  }
}
