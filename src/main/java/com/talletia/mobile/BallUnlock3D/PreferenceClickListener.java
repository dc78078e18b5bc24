/*
 * On each click, enables lockSoundPref exactly when enableLockerPref is checked, and returns true
 * so the click counts as handled.
 */
package com.talletia.mobile.BallUnlock3D;

import android.preference.Preference;

class PreferenceClickListener
    implements Preference.OnPreferenceClickListener
{
    final BallUnlockPreference preferences;
    PreferenceClickListener(BallUnlockPreference preference)
    {
        preferences = preference;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        preferences.lockSoundPref.setEnabled(preferences.enableLockerPref.isChecked());
        return true;
    }
}
