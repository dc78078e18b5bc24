package com.talletia.mobile.BallUnlock3D;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * One row of the app picker: icon and label are shown, package name and component go into the
 * result.
 */
public class AppItem
{
  Drawable icon;
  ComponentName component;
  String label;
  String packageName;
  final AppItemList owner;
  
  AppItem(AppItemList paramAppItemList, Drawable paramDrawable, String paramString1, String paramString2, ComponentName paramComponentName)
  {
      owner = paramAppItemList;
      icon = paramDrawable;
      label = paramString1;
      packageName = paramString2;
      component = paramComponentName;
  }
}
