package com.talletia.mobile.BallUnlock3D;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AppItemList list;

  AppItemClickListener(AppItemList paramAppItemList)
  {
    this.list = paramAppItemList;
  }


 
  public void onItemClick(AdapterView parent, View paramView, int position, long paramLong)
  {
      // Returns result code 10 with the chosen app's package name and its component flattened to
      // "package/class".
      Intent intent = list.getIntent();
      Bundle localBundle = new Bundle();
      localBundle.putString("packagename", ((AppItem)list.appItems.get(position)).packageName);
      localBundle.putString("componentname", ((AppItem)list.appItems.get(position)).component.flattenToString());
      intent.putExtras(localBundle);
      list.setResult(10, intent);
      list.finish();
  }
}
