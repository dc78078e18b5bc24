package com.talletia.mobile.BallUnlock3D;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Shows the lock screen settings from an XML resource and keeps the enable checkbox in line with
 * the service. On each resume the saved flag is shown as checked only if the lock screen service
 * is also running, and the sound option is enabled only while that box is checked. Changes and
 * clicks on the enable box go to two separate listeners, each of which is given this activity.
 */
public class BallUnlockPreference extends PreferenceActivity 
{
    private boolean lockEnabled;
    CheckBoxPreference enableLockerPref, lockSoundPref;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setprefrence);
        
        enableLockerPref = (CheckBoxPreference)findPreference("isEnableLocker");
        lockSoundPref = (CheckBoxPreference)findPreference("LockSound");
        
        enableLockerPref.setOnPreferenceChangeListener(new ServiceToggleListener(this));
        enableLockerPref.setOnPreferenceClickListener(new PreferenceClickListener(this));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        lockEnabled = prefs.getBoolean("isEnableLocker", false);
        if (lockEnabled) {
            // A saved true is shown as unchecked when the service is not running; the saved
            // preference itself is not rewritten here.
            if (!ServiceUtil.isServiceRunning(this, "com.talletia.mobile.BallUnlock3D.MyLockScreenService")) {
                lockEnabled = false;
            }
        }
        enableLockerPref.setChecked(lockEnabled);
        
        lockSoundPref.setEnabled(enableLockerPref.isChecked());
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }
}
