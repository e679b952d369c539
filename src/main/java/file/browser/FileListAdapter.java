/*
 * Backs the file browser list: up to two header rows (an optional up row, then the path row)
 * followed by folder and .vok rows. It tracks one selected row. In selection mode a tap on a
 * content row selects it instead of reporting a click. Selection, clicks and deletions reach the
 * owner through FileListListener, which is a no-op until setListener replaces it.
 * deleteSelectedItem removes the selected entry from disk and from the list.
 */
package file.browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FileDeleter;

import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.main.FlaggedText;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Switched by enter/leaveSelectionMode and read by the content row click handler.
     */
    private boolean selectionMode = false;
    /**
     * Index into items, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    /**
     * True when row 0 is the up row, which moves the path row to 1 and content to 2 onward.
     */
    private boolean showHome;
    private FileListListener listener;

    public interface FileListListener {
        void onSelectionChanged(String filename);
        void onItemClicked(int position, FileEntry item);
        void onItemDeleted(FileEntry entry);
    }

    public void setListener(FileListListener pListener) {
        this.listener = pListener;
    }

    /**
     * Holds FileEntry objects; rows are removed from it in place on deletion.
     */
    private ArrayList items;

    public FileListAdapter(ArrayList pItems, boolean showHome) {
        this.showHome = showHome;
        // The default no-op listener lets selection and delete calls run before setListener
        // without a null check.
        listener = new FileListListener() {

            // Leerer Standard-Listener
            @Override
            public void onSelectionChanged(String filename) {}
            @Override
            public void onItemClicked(int position, FileEntry item) {}

            @Override
            public void onItemDeleted(FileEntry entry) {

            }
        };
        items = pItems;
    }

    /**
     * Reports an empty name even when nothing was selected.
     */
    private void clearSelectionState() {
        // Wenn ein Element ausgewählt ist, deaktiviere es und gib es frei
        if (selectedPosition != -1) {
            ((FileEntry) items.get(selectedPosition)).setSelected(false);
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = -1; // kein Element mehr ausgewählt

        // Leere Auswahl melden
        listener.onSelectionChanged("");
    }

    /**
     * Unmarks the old row before marking the new one. Example: row 3 selected and a tap on row 5
     * redraws row 3 unmarked and row 5 marked, then reports row 5's name. Tapping the selected row
     * again keeps it selected.
     */
    private void selectItem(int position) {
        // Wenn ein Element ausgewählt ist, deaktiviere es und gib es frei
        if (selectedPosition != -1) {
            // Vorgehensliste a. Entry deselektieren b. Deselektieren dispatchen
            ((FileEntry) items.get(selectedPosition)).setSelected(false);
            notifyItemChanged(selectedPosition);
        }

        FileEntry selectedEntry = (FileEntry) items.get(position);

        // Vorgehensliste a. Entry aktivieren b. Entry setzen c. Aktivieren dispatchen
        selectedEntry.setSelected(true);
        selectedPosition = position;
        notifyItemChanged(position);

        // Namen an Listener melden
        listener.onSelectionChanged(selectedEntry.getName());
    }

    /**
     * Returns null when nothing is selected.
     */
    FileEntry getSelectedItem() {
        FileEntry selectedEntry = null;
        if (selectedPosition != -1) {
            selectedEntry = (FileEntry) items.get(selectedPosition);
        }
        return selectedEntry;
    }

    /**
     * Header rows get only their label. Content rows also get the activated state and an icon; the
     * folder test comes first, so the open-file icon applies only to files.
     */
    public void bindRow(ItemViewHolder holder, int position) {
        FileEntry item = (FileEntry) items.get(position);

        // Mit Home-Zeile: Position 0 = Home, 1 = Pfad; sonst Position 0 = Pfad
        if (showHome) {
            if (position > 1) {
                // Auswahlzustand anzeigen
                holder.rowView.setActivated(item.isSelected());

                // Symbol je nach Ordner, geöffneter oder sonstiger Datei
                boolean isFolder = item.isDirectory();
                boolean isOpenFile = item.isOpen();
                holder.labelView.setText(item.getName());

                if (isFolder) {
                    holder.iconView.setImageResource(R.drawable.vector_ic_file_folder);
                } else if (isOpenFile) {
                    holder.iconView.setImageResource(R.drawable.vector_ic_file_vokopen);
                } else {
                    holder.iconView.setImageResource(R.drawable.vector_ic_file_vok);
                }
            } else if (position == 1 || position == 0) {
                holder.labelView.setText(item.getName());
            }
        } else {
            if (position > 0) {

                holder.rowView.setActivated(item.isSelected());

                // Symbol je nach Ordner, geöffneter oder sonstiger Datei
                boolean isFolder = item.isDirectory();
                boolean isOpenFile = item.isOpen();
                holder.labelView.setText(item.getName());

                if (isFolder) {
                    holder.iconView.setImageResource(R.drawable.vector_ic_file_folder);
                } else if (isOpenFile) {
                    holder.iconView.setImageResource(R.drawable.vector_ic_file_vokopen);
                } else {
                    holder.iconView.setImageResource(R.drawable.vector_ic_file_vok);
                }
            } else if (position == 0) {
                holder.labelView.setText(item.getName());
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Layout inflaten
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.datei_list_item_home, parent, false);
            return new ItemViewHolder(view, 1); // viewType 1: Home
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.datei_list_item_text, parent, false);
            return new ItemViewHolder(view, 2); // viewType 2: Text

        } else {
            // Normale Zeile inflaten (Ordner oder Datei)
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.datei_list_item, parent, false);
            // ViewHolder erstellen
            return new ItemViewHolder(view, 0); // viewType 0: Ordner oder Datei
        }
    }

    /**
     * The position is copied first because clearSelectionState resets selectedPosition to -1. The
     * entry is then deleted recursively on disk, removed from the list and reported. Returns true
     * with the file name, or (false, "") when nothing is selected.
     */
    FlaggedText deleteSelectedItem() {
        int position = selectedPosition;
        if (position != -1) {
            clearSelectionState();                                 // 1) Aktivierung deaktivieren, Filename entfernen
            // 2) Eintrag holen
            FileEntry selectedEntry = (FileEntry) items.get(position);
            File dir = new File(selectedEntry.getPath());
            FileDeleter.deleteRecursively(dir);
            items.remove(position);
            notifyItemRemoved(position);
            listener.onItemDeleted(selectedEntry);

            return new FlaggedText(true, dir.getName());
        }
        return new FlaggedText(false, "");
    }

    // Auswahlmodus verlassen
    void leaveSelectionMode() {
        // Clears the selection before leaving selection mode, so no row stays highlighted.
        clearSelectionState();
        selectionMode = false;
    }

    // Auswahlmodus aktivieren
    void enterSelectionMode() {
        // Does not select any row by itself.
        selectionMode = true;
    }



    // PUBLIC
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        //  item_row_header (Home Typ 1, Pfad Typ 2)
        if (showHome) {
            // Example with the up row: positions 0, 1 and 2 give types 1, 2 and 0. Without it,
            // position 0 gives 2 and the rest give 0.
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            }
        } else {
            if (position == 0) {
                return 2;
            }
        }

        //  item_row_content (normaler View)
        return super.getItemViewType(position); //0
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ItemViewHolder) holder, position);
    }

    /**
     * Finds the views for its type and installs a click handler for types 0 and 1; type 2 rows get
     * none.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView labelView;
        View rowView;

        ItemViewHolder(View itemView, int viewType) {
            super(itemView); // ViewHolder Objekt erzeugen

            // Objekte zuweisen
            rowView = itemView; // Das RowObj für später

            if (viewType == 0) {
                iconView = itemView.findViewById(R.id.itemRowImage);
                labelView = itemView.findViewById(R.id.itemRowText);

                // Klick Listener
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current adapter position is read at tap time, so the right row is
                        // used after rows above it were removed.
                        int position = getBindingAdapterPosition();

                        if (!selectionMode) {
                            FileEntry item = (FileEntry) items.get(position);
                            listener.onItemClicked(position, item);
                        } else {
                            selectItem(position);
                        }
                    }
                });

            } else if (viewType == 1) {
                labelView = itemView.findViewById(R.id.itemRowText);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The up row always passes the entry at index 0 and is ignored in
                        // selection mode.
                        if (!selectionMode) {
                            FileEntry item = (FileEntry) items.get(0);
                            listener.onItemClicked(0, item);
                        }
                    }
                });
            } else if (viewType == 2) {
                // The path row has no click listener, so its empty path is never opened.
                labelView = itemView.findViewById(R.id.itemRowText);

            }
        }
    }
}
