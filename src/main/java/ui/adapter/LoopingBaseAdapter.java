/*
 * Base adapter that shows a list in one of two modes. In endless mode it reports Integer.MAX_VALUE
 * positions and wraps each one by the list size. In finite mode it adds blank padding cells around
 * the items. Subclasses build views through createView, which receives an item index rather than a
 * list position. In selectable mode, only the position showing the selected item is enabled.
 */
package ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import util.CollectionUtils;

import java.util.List;

public abstract class LoopingBaseAdapter<T> extends BaseAdapter {
    protected boolean infinite = false;
    protected List<T> items = null;
    /**
     * In finite mode, padding minus one extra cells are added, padding/2 of them in front; with
     * padding 3 and five items there are seven positions, with the items at 1 to 5.
     */
    protected int padding = 3;
    protected boolean selectable = false;
    /**
     * Holds an item index, not a list position; -1 selects nothing.
     */
    private int selectedPosition = -1;

    /**
     * Padding cells also call this with index 0, and the result is then hidden.
     */
    protected abstract View createView(int position, View convertView, ViewGroup parent);

    /**
     * Returning false in selectable mode makes the list ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return !this.selectable;
    }

    public final LoopingBaseAdapter setSelectable(boolean selectable) {
        if (selectable != this.selectable) {
            this.selectable = selectable;
            super.notifyDataSetChanged();
        }
        return this;
    }

    /**
     * Does not notify observers, so the new selection shows only after the next refresh.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final LoopingBaseAdapter setItems(List<T> list) {
        // The list is kept by reference, so later changes to it show only after a notify.
        this.items = list;
        super.notifyDataSetChanged();
        return this;
    }

    public final LoopingBaseAdapter setInfinite(boolean infinite) {
        if (infinite != this.infinite) {
            this.infinite = infinite;
            super.notifyDataSetChanged();
        }
        return this;
    }

    public final LoopingBaseAdapter setPadding(int padding) {
        this.padding = padding;
        super.notifyDataSetChanged();
        return this;
    }

    @Override
    public final int getCount() {
        if (this.infinite && !CollectionUtils.isEmpty(this.items)) {
            return Integer.MAX_VALUE;
        }
        if (CollectionUtils.isEmpty(this.items)) {
            return 0;
        }
        // With padding 4 and five items this gives 8: two blank cells, the items at 2 to 6 and one
        // trailing blank.
        return (this.items.size() + this.padding) - 1;
    }

    @Override
    public final Object getItem(int position) {
        if (CollectionUtils.isEmpty(this.items)) {
            return null;
        }
        // Infinite positions wrap by list size; finite ones skip the leading padding, and a
        // padding position has no item.
        if (this.infinite) {
            return this.items.get(position % this.items.size());
        }
        int index = position - (this.padding / 2);
        return index < 0 || index >= this.items.size() ? null : this.items.get(index);
    }

    /**
     * Finite padding positions give ids outside 0 to size-1, such as -1 for position 0 with
     * padding 3.
     */
    @Override
    public final long getItemId(int position) {
        return CollectionUtils.isEmpty(this.items) ? position : (this.infinite ? position % this.items.size() : position - (this.padding / 2));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Maps the list position to an item index; -1 marks an invisible padding cell.
        int itemIndex;
        if (this.infinite) {
            itemIndex = position % this.items.size();
        } else if (position < this.padding / 2 || position >= (this.padding / 2) + this.items.size()) {
            itemIndex = -1;
        } else {
            itemIndex = position - (this.padding / 2);
        }
        View view = itemIndex == -1 ? createView(0, convertView, parent) : createView(itemIndex, convertView, parent);
        if (!this.infinite) {
            if (itemIndex == -1) {
                // An INVISIBLE cell keeps its space but draws nothing; VISIBLE restores it, since
                // views are recycled.
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * In infinite mode, every wrapped copy of the selected item is enabled; with padding 3, a
     * selection of 2 enables position 3.
     */
    @Override
    public boolean isEnabled(int position) {
        if (this.selectable) {
            if (this.infinite) {
                if (position % this.items.size() == this.selectedPosition) {
                    return true;
                }
            } else if (position == this.selectedPosition + (this.padding / 2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overridden to make these final; the setters call the superclass versions directly.
     */
    @Override
    @Deprecated
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    @Deprecated
    public final void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
}
