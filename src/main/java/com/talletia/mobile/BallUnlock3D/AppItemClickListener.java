/*
 * On a row tap, hands the tapped app's package name and flattened component back to AppItemList's
 * caller under result code 10, then finishes that activity.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AppItemList list;

  AppItemClickListener(AppItemList list)
  {
    this.list = list;
  }


 
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
      Intent intent = list.getIntent();
      Bundle extras = new Bundle();
      // position indexes list.appItems directly, so the adapter must show items in that same
      // order.
      extras.putString("packagename", list.appItems.get(position).packageName);
      extras.putString("componentname", list.appItems.get(position).component.flattenToString());
      intent.putExtras(extras);
      list.setResult(10, intent);
      list.finish();
  }
}
