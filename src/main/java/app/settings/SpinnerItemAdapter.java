/*
 * Adapts a list of strings for a spinner, building each row from voices_spinner_item. Each row's
 * label is cached in a ViewHolder stored as the row's tag, so a recycled row skips findViewById.
 * The list is held by reference, so clear() also empties the caller's list.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.selrilor.vokabeltrainer.R;

import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter {
    public static class ViewHolder {
        TextView label;
    }

    private LayoutInflater inflater;
    private List items;

    SpinnerItemAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * A null list is skipped; otherwise the shared list is emptied and the spinner is told to
     * redraw.
     */
    void clear() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Row ids are just positions, so they are not stable across changes to the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View rowView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Every item must be a String, or this cast throws ClassCastException.
        String item = (String) this.items.get(position);
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.voices_spinner_item, viewGroup, false);
            holder = new ViewHolder();
            holder.label = rowView.findViewById(R.id.itemRowText);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.label.setText(item);
        return rowView;
    }
}
