/*
 * Binds a list of drawables to RecyclerView cells inflated from item_app_icon, one icon per cell,
 * and forwards taps to an OnItemClickListener. The adapter keeps a reference to the caller's list,
 * not a copy. Its size sets the item count, and each bind reads the drawable at that index.
 */
package app.bubble.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.item.click.OnItemClickListener;

import com.peldavan.quickapp.R;

import java.util.ArrayList;

/** Shows one app icon a cell; a tap hands the cell and its position to the listener. */
public final class AppIconAdapter extends RecyclerView.Adapter<AppIconAdapter.IconHolder> {
  private final Context context;
  private final ArrayList<Drawable> icons;
  private final OnItemClickListener listener;

  public AppIconAdapter(Context context, ArrayList<Drawable> icons, OnItemClickListener listener) {
    this.context = context;
    this.icons = icons;
    this.listener = listener;
  }

  @Override
  public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the cell itself; the parent is passed
    // only so the layout's own parameters are applied.
    return new IconHolder(LayoutInflater.from(context).inflate(R.layout.item_app_icon, parent, false));
  }

  @Override
  public void onBindViewHolder(final IconHolder holder, int position) {
    holder.icon.setImageDrawable(icons.get(position));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read when the tap happens, not when the cell was bound, so a cell that
        // was moved or reused reports where it is now. It can be RecyclerView.NO_POSITION (-1)
        // while the adapter is being updated.
        listener.onItemClick(v, holder.getAdapterPosition());
      }
    });
  }

  @Override
  public int getItemCount() {
    return icons.size();
  }

  static final class IconHolder extends RecyclerView.ViewHolder {
    final ImageView icon;

    IconHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.ivAppIcon);
    }
  }
}
