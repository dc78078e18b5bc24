package com.talletia.mobile.BallUnlock3D;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * isLockScreenSecure must run before the other methods, because it sets the resolver they read
 * from.
 */
public class LockStateChecker//检测是否安全锁屏
{
  private Context context;
  private ContentResolver resolver;

  public LockStateChecker(Context paramContext)
  {
    context = paramContext;
  }

  private long getSecureLong(String paramString, long deValue)
  {
    return Settings.Secure.getLong(resolver, paramString, deValue);
  }
  
  private boolean isSecureType(int paramInt)
  {
	      boolean isTransform = (paramInt == 131072) || (paramInt == 262144) || (paramInt == 327680) || (paramInt == 393216);
	      boolean isPattern = paramInt == 65536;
	      // 65536 counts only when pattern autolock is on. The four values in isTransform count on
	      // their own.
	      return (isPattern && isPatternAutolock()) || isTransform;
  }

  private boolean isSecureFlagSet(String paramString)
  {
    return 1 == Settings.Secure.getInt(resolver, paramString, 0);
  }

  private boolean isPatternAutolock()
  {
	   boolean autolock = getSecureLong("lockscreen.password_type_alternate", 65536L) == 65536L;
       return (isSecureFlagSet("lock_pattern_autolock")) && 
	       	             ((getSecureLong("lockscreen.password_type", 65536L) == 65536L) || ((isNumericPassword()) && (autolock)));
  }

  private boolean isNumericPassword()
  {
    return (int)getSecureLong("lockscreen.password_type", 65536L) == 32768;
  }

  public boolean isLockScreenSecure()
  {
    resolver = context.getContentResolver();
    int type = (int)getSecureLong("lockscreen.password_type", 65536L);
    // Type 32768 is replaced by the alternate type, so it counts only through that alternate
    // value.
    if (type == 32768){
      type = (int)getSecureLong("lockscreen.password_type_alternate", 65536L);
    }
    return isSecureType(type);
  }
  
}
