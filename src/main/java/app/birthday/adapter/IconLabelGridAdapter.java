/*
 * Fills a grid with ShareItem icons and labels. It inflates item_grid only when no view is
 * recycled, storing a GridViewHolder in the view's tag so reused views skip findViewById.
 */
package app.birthday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.ShareItem;

import java.util.List;

public class IconLabelGridAdapter extends ItemListAdapter {
 
 public IconLabelGridAdapter(Context context, List<ShareItem> items) {
  this.items = items;
  this.inflater = LayoutInflater.from(context);
 }
 
 public View getView(int position, View convertView, ViewGroup parent) {
  View rowView = convertView;
  // Each item must be a ShareItem, or this cast throws ClassCastException.
  ShareItem item = (ShareItem) this.items.get(position);
  GridViewHolder holder;
  if (rowView == null) {
   holder = new GridViewHolder();
   rowView = this.inflater.inflate(R.layout.item_grid, parent, false);
   rowView.setTag(holder);
   holder.icon = rowView.findViewById(R.id.iv_icon);
   holder.label = rowView.findViewById(R.id.tv_label);
  } else
   holder = (GridViewHolder) rowView.getTag();
  holder.icon.setImageResource(item.getIconResId());
  holder.label.setText(item.getLabel());
  return rowView;

 }
 
}
