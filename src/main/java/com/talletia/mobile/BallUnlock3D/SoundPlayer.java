package com.talletia.mobile.BallUnlock3D;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class SoundPlayer
{
  /**
   * Static, so the pool and ids load once and are shared by all instances. Keys 1 to 3 map to
   * scale, unlock and move.
   */
  private static HashMap soundIds;
  private static SoundPool soundPool;
  private Context context;

  public SoundPlayer(Context paramContext)
  {
    context = paramContext;
    loadSounds();
  }

  private boolean isSoundEnabled()
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LockSound", false);
  }

  public void loadSounds()
  {
    if (soundPool == null)
      soundPool = new SoundPool(2, 3, 0);
    if (soundIds == null)
    {
      soundIds = new HashMap();
      soundIds.put(Integer.valueOf(1), Integer.valueOf(soundPool.load(this.context, R.raw.scale, 1)));
      soundIds.put(Integer.valueOf(2), Integer.valueOf(soundPool.load(this.context, R.raw.unlock, 1)));
      soundIds.put(Integer.valueOf(3), Integer.valueOf(soundPool.load(this.context, R.raw.move, 1)));
    }
  }

  /**
   * paramInt1 must be a key from 1 to 3. paramInt2 is the loop count passed to SoundPool.play.
   */
  public void playSound(int paramInt1, int paramInt2)
  {
    if (!isSoundEnabled())
    	return;
    
    AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    float maxVolumn = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
    float currentVolumn = audio.getStreamVolume(AudioManager.STREAM_MUSIC); 
    // Example: volume 6 of 15 gives 0.4 on both channels.
    float volume = currentVolumn/maxVolumn;
	int ringtype=audio.getRingerMode();
	if(ringtype==AudioManager.RINGER_MODE_SILENT||AudioManager.RINGER_MODE_VIBRATE==ringtype)
		return;
	soundPool.play(((Integer)soundIds.get(Integer.valueOf(paramInt1))).intValue(), volume, volume, 0, paramInt2, 1.0F);
  }
}
