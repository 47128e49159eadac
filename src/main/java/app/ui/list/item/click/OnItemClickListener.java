package app.ui.list.item.click;

import android.view.View;

/** Called with the tapped cell's view and its position in the list. */
public interface OnItemClickListener {
  /**
   * In AppIconAdapter, pos comes from getAdapterPosition, so it may be -1.
   */
  void onItemClick(View v, int pos);
}
