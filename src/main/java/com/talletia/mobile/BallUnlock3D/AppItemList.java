/*
 * Lists every launchable activity installed on the device. loadApps asks the package manager for
 * activities that match the main action and the launcher category, and wraps each one's icon,
 * label, package name and component in an AppItem in appItems. onCreate fills that list before it
 * builds the adapter and click listener, both of which are given this activity.
 */
package com.talletia.mobile.BallUnlock3D;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AppItemList extends Activity{
	
    private ListView listView;
    private PackageManager packageManager;
    ArrayList<AppItem> appItems;//现在使用公有变量内容遍历调用，最好改成 getXXX()和setXXX()函数
    
    public void loadApps()
    {
        // A new list on each call, so loading again does not add duplicates.
        appItems = new ArrayList<AppItem>();
        packageManager = getPackageManager();
        
        Intent baseIntent = new Intent(Intent.ACTION_MAIN);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        List<ResolveInfo> list = packageManager.queryIntentActivities(baseIntent, 0);
        
        for(int i=0; i<list.size(); ++i)
        {
            ResolveInfo info = list.get(i);
            ActivityInfo activity = info.activityInfo;
            
            Drawable icon = activity.loadIcon(packageManager);
            String name = activity.loadLabel(packageManager).toString();
            String packName =  activity.applicationInfo.packageName;
            // Pairs the owning package with the activity class name, so that this exact activity
            // can be started later.
            ComponentName component = new ComponentName(activity.applicationInfo.packageName, activity.name);
    	    appItems.add(new AppItem(this,icon,name,packName,component));
        }
    }
    
    @Override
	public void onAttachedToWindow() 
    {	
		 super.onAttachedToWindow();
	
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist);
        // Must run before the adapter is created, because appItems is null until this call.
        loadApps();
        AppListAdapter myAdapter = new AppListAdapter(this,this);
        listView = (ListView)findViewById(R.id.mylist);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AppItemClickListener(this));
        
    }
    


    // 重写按钮处理事件--用于点返回键返回上一层菜单
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Starts as true, so every key except back is reported as handled here; only back goes to
      // the default Activity handling.
      boolean rc = true;

      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: // 返回键
        rc = super.onKeyDown(keyCode, event);
        break;
    
      default:
        break;
      }
      
      return rc;
    }
}
