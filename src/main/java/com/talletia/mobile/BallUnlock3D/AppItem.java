/*
 * Holds one launchable app for the picker list: its icon, label, package name and component, plus
 * the AppItemList that created it.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public class AppItem
{
  Drawable icon;
  ComponentName component;
  String label;
  String packageName;
  final AppItemList owner;
  
  AppItem(AppItemList owner, Drawable icon, String label, String packageName, ComponentName component)
  {
      this.owner = owner;
      this.icon = icon;
      this.label = label;
      this.packageName = packageName;
      this.component = component;
  }
}
