/*
 * Feeds AppItemList's list view from owner.appItems: the count is the list size, and each row is
 * built in code as a horizontal LinearLayout holding the app icon and its label.
 */
package com.talletia.mobile.BallUnlock3D;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//自定义的内容适配器
public class AppListAdapter extends BaseAdapter
{
  Activity activity;
  final AppItemList owner;

  public AppListAdapter(AppItemList owner, Activity activity)
  {
    super();
    this.owner = owner;
    this.activity = activity;
  }

   public int getCount()//用来判断是指定要显示多少个列表项
   {
      return owner.appItems.size();
   }
  
  public Object getItem(int i)//根据指定的参数i返回数据项
  {
    // Returns the position itself, boxed, not the AppItem; row data is read from owner.appItems by
    // index.
    return i;
  }

  public long getItemId(int i)//返回指定位置的行号
  {
    return i;
  }

  public View getView(int position, View view, ViewGroup viewGroup)
  {
    // The recycled view is ignored, so every call builds new views.
    return buildInfo(position);
  }
  
  //构建应用列表中的每一条信息,包括应用的图标和名称
  private View buildInfo(int position)
  {
      LinearLayout ll = new LinearLayout(activity);
      ll.setOrientation(LinearLayout.HORIZONTAL);//创建线性布局
      ll.setGravity(Gravity.CENTER_VERTICAL);
      ImageView image = new ImageView(activity);//得到应用图标
      image.setImageDrawable(owner.appItems.get(position).icon);
      image.setAdjustViewBounds(true);
      // ViewGroup.LayoutParams takes pixels, so the icon is 60 by 60 physical pixels on every
      // screen density.
      image.setLayoutParams(new ViewGroup.LayoutParams(60, 60));//设置图片大小为60*60
      ll.addView(image);
      TextView textView = new TextView(activity);//通过TextView显示应用名称
      textView.setText(owner.appItems.get(position).label);
      textView.setPadding(10, 0, 0, 0);
      ll.addView(textView);
      return ll;
  }  
}
