/*
 * Base for BaseAdapter lists whose subclasses must set items and inflater before the list is
 * shown.
 */
package app.birthday.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetro.calendario_cumple.clases.ShareItem;

import java.util.List;

public abstract class ItemListAdapter extends BaseAdapter {
 protected List<?> items;
 protected LayoutInflater inflater;
 
 public int getCount() {
  return items.size();
 }
 
 public Object getItem(int position) {
  return items.get(position);
 }
 
 /**
  * The icon resource id serves as the item id, so items sharing an icon share an id; items must be
  * ShareItem.
  */
 public long getItemId(int position) {
  return ((ShareItem) items.get(position)).getIconResId();
 }
 
 static class GridViewHolder {
  ImageView icon;
  TextView label;
 }

}
