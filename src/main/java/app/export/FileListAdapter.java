/*
 * Backs a RecyclerView of file and folder entries that has leading rows, tap and long-press
 * callbacks, a single selection, and deletion of the file behind an entry. getItemViewType marks
 * the leading rows, onCreateViewHolder inflates a matching layout, and each FileViewHolder wires
 * its click handling by type, reading the shared items list when clicked. The selection is held
 * both in selectedIndex and in the selected flag of one FileEntry. selectItem, clearSelection,
 * selectItemAt and removeItem update both and call notifyItemChanged so bindItem redraws the
 * activated state. Events go out through a FileItemListener that stays a no-op until
 * setItemListener replaces it.
 */
package app.export;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.selrilor.vokabeltrainer.R;

import app.util.FileDeleter;

import java.io.File;
import java.util.ArrayList;

class FileListAdapter extends RecyclerView.Adapter {
    private ArrayList<FileEntry> items;
    /**
     * Set only by enableSelectMode and never reset here; in select mode a tap on a file also
     * selects it.
     */
    private boolean selectMode;
    private boolean singleSelect = false;
    private FileItemListener listener;
    /**
     * Index of the single selected row, or -1 for none; it is kept in step with that FileEntry's
     * selected flag.
     */
    private int selectedIndex = -1;
    private boolean darkTheme;
    /**
     * When true, rows 0 and 1 are leading rows and file entries start at index 2; when false, only
     * row 0 is a leading row and entries start at 1.
     */
    private boolean hasHeader;

    public interface FileItemListener {
        void onItemClick(int index, FileEntry item);
        void onItemLongClick(int index, FileEntry item);
        void onSelected(String fileName);
        void onItemRemoved(FileEntry item);
    }

    FileListAdapter(ArrayList<FileEntry> items, boolean header, boolean darktheme) {
        hasHeader = header;
        darkTheme = darktheme;
        // A no-op listener lets every callback path call it without null checks before
        // setItemListener is used.
        listener = new FileItemListener() {

            @Override
            public void onItemClick(int index, FileEntry item) {
            }

            @Override
            public void onItemLongClick(int index, FileEntry item) {

            }

            @Override
            public void onItemRemoved(FileEntry item) {

            }

            @Override
            public void onSelected(String fileName) {

            }
        };

        this.items = items;
    }

    /**
     * Unmarks the previous row and marks the new one, then notifies both positions so both rows
     * rebind; the new name goes out through onSelected. Selecting the index that is already
     * selected simply marks it again.
     */
    private void selectItem(int index) {
        if(selectedIndex != -1) {
            FileEntry selectedEntry = items.get(selectedIndex);
            selectedEntry.setSelected(false);
            notifyItemChanged(selectedIndex);
        }
        FileEntry newEntry = items.get(index);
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
            FileEntry selectedEntry = items.get(selectedIndex);
            selectedEntry.setSelected(false);
            notifyItemChanged(selectedIndex);
        }

        selectedIndex = -1;
        // An empty name tells the listener that nothing is selected.
        listener.onSelected("");
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        TextView labelView;


        FileViewHolder(View itemView, int type) {
            super(itemView);
            rootView = itemView;
            // Type 0 holders are file rows: only they get the icon view and the tap and long-press
            // handlers.
            if(type == 0) {
                iconView = rootView.findViewById(R.id.itemRowImage);
                labelView = rootView.findViewById(R.id.itemRowText);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because it can differ from the
                        // bind-time index after inserts or removals; NO_POSITION means the holder
                        // is no longer tied to a row.
                        int pos = FileViewHolder.this.getAdapterPosition();
                        if(pos == RecyclerView.NO_POSITION) return;
                        FileEntry entry;

                        if(!selectMode) {
                            // In this branch a tap only selects the row, and onItemClick is not
                            // sent.
                            if(singleSelect) {
                                selectItem(pos);
                                return;
                            } else {
                                entry = items.get(pos);
                            }
                        } else {
                            entry = items.get(pos);
                            // Folders are never selected here, but the tap still reaches
                            // onItemClick.
                            if(!entry.isDirectory()) {
                                selectItem(pos);
                            }
                        }

                        listener.onItemClick(pos, entry);
                    }
                });

                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = FileViewHolder.this.getAdapterPosition();
                        // Returning true consumes the long press in every case, including folders
                        // that raise no callback, so no normal click follows it.
                        if(pos == RecyclerView.NO_POSITION) return true;
                        FileEntry entry = items.get(pos);
                        if(!entry.isDirectory()) {
                            listener.onItemLongClick(pos, entry);
                        }
                        return true;
                    }
                });
            }
            else if(type == 2) { // same for Light and Dark Theme
                // Type 2 rows only show text and take no clicks.
                labelView = rootView.findViewById(R.id.itemRowText);
            }
            else if (type == 1) { // same for Light and Dark Theme
                // The type 1 row sits at position 0; its tap reports entry 0 at index 0 unless
                // singleSelect is on while selectMode is off.
                labelView = rootView.findViewById(R.id.itemRowText);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!singleSelect || selectMode) {
                            FileEntry entry = items.get(0);
                            listener.onItemClick(0, entry);
                        }
                    }
                });
            }

        }
    }

    /**
     * Deletes the file of the entry and removes the entry from the list.
     */
    void removeItem(int index) {
        // The selection is cleared first because removing a row shifts every later index, and a
        // stored selectedIndex would then point at a different entry. An index at or past the end
        // only clears the selection.
        clearSelection();
        if(index < items.size()) {
            FileEntry entry = items.get(index);
            // The file or folder at the entry's path is handed to FileDeleter before the list
            // entry is removed; the removed entry is then passed to onItemRemoved.
            FileDeleter.deleteRecursively((new File(entry.getPath())));
            items.remove(index);
            notifyItemRemoved(index);
            listener.onItemRemoved(entry);
        }
    }


    /**
     * Selects an item.
     */
    FileEntry selectItemAt(int index) {
        // The old row is unmarked even when the new index is rejected. selectedIndex is then -1.
        if(selectedIndex != -1) {
            FileEntry selectedEntry = items.get(selectedIndex);
            selectedEntry.setSelected(false);
            notifyItemChanged(selectedIndex);
            selectedIndex = -1;
        }

        if(index < items.size()) {
            boolean valid;
            // Leading rows cannot be selected: with a header, selectItemAt(1) returns null and
            // selectItemAt(2) is the first to succeed; without a header the first valid index is
            // 1.
            if(hasHeader) {
                valid = index > 1;
            } else valid = index > 0;
            if(valid) {
                FileEntry selectedEntry = items.get(index);
                selectedEntry.setSelected(true);
                selectedIndex = index;
                notifyItemChanged(index);
                // Unlike selectItem, this path sends no onSelected callback; the caller gets the
                // entry as the return value instead.
                return selectedEntry;
            }
        }
        return null;
    }

    void enableSelectMode() {
        selectMode = true;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layouts for view types 1 and 2 do not depend on darkTheme; only file rows switch
        // between the dark and the light layout.
        if(viewType == 1) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.datei_list_item_home, parent, false);
            return new FileViewHolder(root, 1);
        } else if (viewType == 2) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.datei_list_item_text, parent, false);
            return new FileViewHolder(root, 2);
        } else if(darkTheme) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.datei_list_item_dark, parent, false);
            return new FileViewHolder(root, 0);
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.datei_list_item, parent, false);
            return new FileViewHolder(root, 0);
        }
    }

    /**
     * File rows get their label, icon and activated state; leading rows get only the label,
     * because their holders have no icon view.
     */
    public void bindItem(@NonNull FileViewHolder holder, int index) {

        FileEntry entry = items.get(index);

        if(hasHeader) {
            if(index > 1) {
                // Activated mirrors the entry's selected flag, which is how a selection shows once
                // notifyItemChanged triggers a rebind.
                holder.rootView.setActivated(entry.isSelected());
                boolean isFolder = entry.isDirectory();
                boolean isDefault = entry.isDefaultFile();

                holder.labelView.setText(entry.getName());
                // The folder icon takes precedence over the default-file icon if an entry is both.
                if(isFolder) holder.iconView.setImageResource(R.drawable.vector_ic_file_folder);
                else if(isDefault) holder.iconView.setImageResource(R.drawable.vector_ic_file_vokopen);
                else holder.iconView.setImageResource(R.drawable.vector_ic_file_vok);
            } else if(index == 1 || index == 0) {
                holder.labelView.setText(entry.getName());
            }
        } else {
            if(index > 0) {
                holder.rootView.setActivated(entry.isSelected());
                boolean isFolder = entry.isDirectory();
                boolean isDefault = entry.isDefaultFile();
                holder.labelView.setText(entry.getName());
                if(isFolder) holder.iconView.setImageResource(R.drawable.vector_ic_file_folder);
                else if(isDefault) holder.iconView.setImageResource(R.drawable.vector_ic_file_vokopen);
                else holder.iconView.setImageResource(R.drawable.vector_ic_file_vok);
            } else if(index == 0) {
                holder.labelView.setText(entry.getName());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only creates FileViewHolder, so this
        // cast always succeeds.
        FileViewHolder vh = (FileViewHolder) holder;
        bindItem(vh, position);
    }

    public void setItemListener(FileItemListener listener) {
        this.listener =     listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // the leading rows get their own view types
        if(hasHeader) {
            // With a header, row 0 is type 1 and row 1 is type 2; without one, row 0 is type 2.
            // All other rows fall through to the base value 0, the file-row type.
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            }
        } else {
            if(position == 0) return 2;
        }
        return super.getItemViewType(position);
    }
}
