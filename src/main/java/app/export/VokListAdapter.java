/*
 * Backs a RecyclerView of document and folder entries whose first two rows are always fixed
 * leading rows, with tap, long-press and a secondary action button on each item row. Row 0 is type
 * 1 and its tap reports entry 0, row 1 is type 2 and shows text only, and every later row is type
 * 0 with an icon, a label and the secondary button. The single selection is held in selectedIndex
 * and in the selected flag of one DocumentEntry; the selection methods update both and notify the
 * changed rows so bindItem redraws them. Two listeners, both no-ops until replaced through their
 * setters, receive item events and secondary-action events.
 */
package app.export;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;

class VokListAdapter extends RecyclerView.Adapter {
    private ArrayList<DocumentEntry> items;
    private boolean selectMode;
    private boolean singleSelect = false;
    private VokItemListener listener;
    /**
     * Kept apart from listener so the secondary button can be handled on its own; it is never
     * null, because the constructor installs a no-op.
     */
    private SecActionListener secListener;
    /**
     * Index of the single selected row, or -1 for none; the matching DocumentEntry also has its
     * selected flag set.
     */
    private int selectedIndex = -1;

    public interface SecActionListener {
        void onSecActionClick(int index, DocumentEntry item);
    }

    public interface VokItemListener {
        void onItemClick(int index, DocumentEntry item);
        void onItemLongClick(int index, DocumentEntry item);
        void onSelected(String vokName);
    }

    VokListAdapter(ArrayList<DocumentEntry> items) {
        listener = new VokItemListener() {
            @Override
            public void onItemClick(int index, DocumentEntry item) {
            }

            @Override
            public void onItemLongClick(int index, DocumentEntry item) {

            }

            @Override
            public void onSelected(String vokName) {

            }
        };
        secListener = new SecActionListener() {
            @Override
            public void onSecActionClick(int index, DocumentEntry item) {

            }
        };

        this.items = items;
    }

    /**
     * Searches a document for a given name, ignoring case.
     * @param documentName The name to look for.
     * @return The corresponding document, or null if there is none.
     */
    public DocumentEntry findByName(String documentName) {
        // A linear scan in list order, so when names differ only by case the first match wins; the
        // leading rows are searched as well.
        for (DocumentEntry current : items) {
            if(current.getName().equalsIgnoreCase(documentName)) {
                return current;
            }
        }
        return null;
    }

    /**
     * Unmarks the previous row, marks the new one and notifies both positions, then reports the
     * new name through onSelected.
     */
    private void selectItem(int index) {
        if(selectedIndex != -1) {
            DocumentEntry selectedEntry = items.get(selectedIndex);
            selectedEntry.setSelected(false);
            notifyItemChanged(selectedIndex);
        }
        DocumentEntry newEntry = items.get(index);
        newEntry.setSelected(true);
        selectedIndex = index;
        notifyItemChanged(index);
        listener.onSelected(newEntry.getName());
    }

    /**
     * Clears the current Selection.
     * Consider to deactivate the corresponding View.
     */
    void clearSelection() {
        if(selectedIndex != -1) {
            DocumentEntry selectedEntry = items.get(selectedIndex);
            selectedEntry.setSelected(false);
            notifyItemChanged(selectedIndex);
        }

        selectedIndex = -1;
        // An empty name signals that no document is selected.
        listener.onSelected("");
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    class VokViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        TextView labelView;
        ImageButton secButton;

        VokViewHolder(View itemView, int type) {
            super(itemView);
            rootView = itemView;
            if(type == 0) {
                iconView = rootView.findViewById(R.id.itemRowImage);
                labelView = rootView.findViewById(R.id.itemRowText);
                // Only type 0 holders look up the secondary button, so it is non-null only on
                // document and folder rows.
                secButton = rootView.findViewById(R.id.itemSecAction);


                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time; NO_POSITION means the holder no
                        // longer belongs to a row, so the tap is ignored.
                        int pos = VokViewHolder.this.getAdapterPosition();
                        if(pos == RecyclerView.NO_POSITION) return;
                        DocumentEntry entry;

                        if(!selectMode) {
                            if(singleSelect) {
                                selectItem(pos);
                                return;
                            } else {
                                entry = items.get(pos);
                            }
                        } else {
                            entry = items.get(pos);
                            // In select mode folders are not selected, but the tap is still
                            // reported through onItemClick.
                            if(!entry.isFolder()) {
                                selectItem(pos);
                            }
                        }

                        listener.onItemClick(pos, entry);
                    }
                });

                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = VokViewHolder.this.getAdapterPosition();
                        // Consumes the long press even when no callback runs, so no tap follows
                        // it.
                        if(pos == RecyclerView.NO_POSITION) return true;
                        DocumentEntry entry = items.get(pos);
                        if(!entry.isFolder()) {
                            listener.onItemLongClick(pos, entry);
                        }
                        return true;
                    }
                });
                secButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = VokViewHolder.this.getAdapterPosition();
                        if(pos == RecyclerView.NO_POSITION) return;
                        DocumentEntry entry = items.get(pos);
                        // bindItem already hides this button on folders; the check also keeps
                        // folders from reaching onSecActionClick.
                        if(!entry.isFolder()) {
                            secListener.onSecActionClick(pos, entry);
                        }
                    }
                });
            }
            else if(type == 2) {
                labelView = rootView.findViewById(R.id.itemRowText);
            }
            else if (type == 1) {
                labelView = rootView.findViewById(R.id.itemRowText);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row 0 always reports entry 0, whatever selectMode or singleSelect hold.
                        DocumentEntry entry = items.get(0);
                        listener.onItemClick(0, entry);
                    }
                });
            }

        }
    }

    /**
     * Selects an item.
     */
    void selectItemAt(int index) {
        // Any earlier selection is removed even if the new index is then rejected.
        if(selectedIndex != -1) {
            DocumentEntry selectedEntry = items.get(selectedIndex);
            selectedEntry.setSelected(false);
            notifyItemChanged(selectedIndex);
            selectedIndex = -1;
        }

        if(index < items.size()) {
            // Rows 0 and 1 cannot be selected: selectItemAt(1) leaves nothing selected and sends
            // no event, while selectItemAt(2) marks row 2 and reports it through onItemClick
            // rather than onSelected.
            if(index > 1) {
                DocumentEntry selectedEntry = items.get(index);
                selectedEntry.setSelected(true);
                selectedIndex = index;
                notifyItemChanged(index);
                listener.onItemClick(index, selectedEntry);
            }
        }
    }

    void enableSelectMode() {
        selectMode = true;
    }

    @NonNull
    @Override
    public VokViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row 0 uses the plain list-item layout, row 1 the text layout, and every later row the
        // layout that carries the secondary button.
        if(viewType == 1) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.datei_list_item, parent, false);
            return new VokViewHolder(root, 1);
        } else if (viewType == 2) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.datei_list_item_text, parent, false);
            return new VokViewHolder(root, 2);
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.datei_list_item_dark_sec, parent, false);
            return new VokViewHolder(root, 0);
        }
    }

    public void bindItem(@NonNull VokViewHolder holder, int index) {

        DocumentEntry entry = items.get(index);

        // Only rows from index 2 on have icon and secondary-button views; rows 0 and 1 get just
        // their label.
        if(index > 1) {
            holder.rootView.setActivated(entry.isSelected());
            // Reset on every bind, because holders are reused and might keep the activated state
            // of an earlier row.
            holder.secButton.setActivated(false);
            boolean isFolder = entry.isFolder();
            holder.labelView.setText(entry.getName());
            // Folders hide the secondary button with GONE so it takes no space; documents set it
            // visible again, since a reused holder may have hidden it.
            if(isFolder) {
                holder.iconView.setImageResource(R.drawable.vector_ic_file_folder);
                holder.secButton.setVisibility(View.GONE);
            } else {
                holder.iconView.setImageResource(R.drawable.vector_ic_file_vok);
                holder.secButton.setVisibility(View.VISIBLE);
            }
        } else if(index == 1 || index == 0) {
            holder.labelView.setText(entry.getName());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VokViewHolder vh = (VokViewHolder) holder;
        bindItem(vh, position);
    }

    public void setItemListener(VokItemListener listener) {
        this.listener =     listener;
    }

    public void setSecActionListener(SecActionListener listener) {
        this.secListener =     listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // the first two rows get their own view types
        if(position == 0) {
            return 1;
        } else if(position == 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }
}
