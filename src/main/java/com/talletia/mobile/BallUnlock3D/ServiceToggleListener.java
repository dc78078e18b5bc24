/*
 * When the new value reads "true", sets MyLockScreenService's static keyguardDisabled flag and
 * starts the service; when it reads "false", stops the service. Either way it then updates
 * lockSoundPref and returns true so the change is kept.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Intent;
import android.preference.Preference;

class ServiceToggleListener
  implements Preference.OnPreferenceChangeListener
{
  final BallUnlockPreference preferences;

  ServiceToggleListener(BallUnlockPreference preferences)
  {
    this.preferences = preferences;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    // Any other value starts and stops nothing but still reaches the lockSoundPref update.
    if (newValue.toString().equals("true")) {
    	 MyLockScreenService.keyguardDisabled = true;
         preferences.startService(new Intent(preferences.getApplicationContext(), MyLockScreenService.class));
    }
    else if (newValue.toString().equals("false")) {
        preferences.stopService(new Intent(preferences.getApplicationContext(), MyLockScreenService.class));
    }
    preferences.lockSoundPref.setEnabled(!preferences.enableLockerPref.isChecked());
    
    return true;
  }
}
