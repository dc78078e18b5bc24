/*
 * Decides whether the system lock screen is secure from Settings.Secure values. A numeric,
 * alphabetic, alphanumeric or complex password type counts on its own, a pattern type counts only
 * with pattern autolock on, and a weak biometric type is judged by its alternate type. The
 * resolver field is set only by isLockScreenSecure, so the private helpers work only after it has
 * run.
 */
package com.talletia.mobile.BallUnlock3D;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class LockStateChecker//检测是否安全锁屏
{
  private Context context;
  private ContentResolver resolver;

  public LockStateChecker(Context context)
  {
    this.context = context;
  }

  private long getSecureLong(String name, long defaultValue)
  {
    return Settings.Secure.getLong(resolver, name, defaultValue);
  }
  
  private boolean isSecureType(int type)
  {
	      boolean isPassword = (type == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) || (type == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) || (type == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) || (type == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
	      boolean isPattern = type == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
	      // PASSWORD_QUALITY_SOMETHING counts only when pattern autolock is on. The four values in
	      // isPassword count on their own.
	      return (isPattern && isPatternAutolock()) || isPassword;
  }

  private boolean isSecureFlagSet(String name)
  {
    // A missing setting reads as 0, so only an explicit 1 sets the flag.
    return 1 == Settings.Secure.getInt(resolver, name, 0);
  }

  private boolean isPatternAutolock()
  {
	   // An unset alternate type defaults to PASSWORD_QUALITY_SOMETHING, so it counts as a pattern
	   // backup.
	   boolean patternBackup = getSecureLong("lockscreen.password_type_alternate", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
       return (isSecureFlagSet("lock_pattern_autolock")) && 
	       	             ((getSecureLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) || ((isBiometricWeak()) && (patternBackup)));
  }

  private boolean isBiometricWeak()
  {
    return (int)getSecureLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) == DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK;
  }

  public boolean isLockScreenSecure()
  {
    resolver = context.getContentResolver();
    // Example: a weak biometric type with alternate SOMETHING and autolock 1 becomes SOMETHING
    // here, and isPatternAutolock passes through its biometric branch, so the screen counts as
    // secure.
    int type = (int)getSecureLong("lockscreen.password_type", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
    // PASSWORD_QUALITY_BIOMETRIC_WEAK is replaced by the alternate type, so it counts only
    // through that alternate value.
    if (type == DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK){
      type = (int)getSecureLong("lockscreen.password_type_alternate", DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
    }
    return isSecureType(type);
  }
  
}
