// Stand-in for header-decor (ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter),
// which Maven Central does not serve. Implemented by adapters whose items are grouped under headers.
package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /** The id of the group the item at this position belongs to; StickyHeaderDecoration.NO_HEADER_ID for none. */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewHolder, int position);
}
