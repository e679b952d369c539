package app.dialogs;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vocab.AppSettings;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;

/**
 * RecyclerView Adapter für die auswählbare Wortliste
 */
class EditSelectAdapter extends RecyclerView.Adapter<EditSelectAdapter.ItemHolder> {

    /**
     * When false, rows cannot be selected and every click only reports (0, 0) to the listener.
     */
    private final boolean selectable;
    private final boolean darkTheme;
    private final boolean bordered;
    private ArrayList items;
    /**
     * Running count kept in step with Word.selected by toggleSelected and clearSelection. Selected
     * flags already set on the incoming words are not counted, because the count starts at 0.
     */
    private int selectedCount;
    /**
     * Last toggled position; it is only used to pass on to notify and to the listener.
     */
    private int selectedIndex;
    private Listener listener;
    private float textSize;

    // Konstruktor
    EditSelectAdapter(ArrayList items, boolean selection, boolean dark, boolean border) {
        selectable = selection;
        darkTheme = dark;
        bordered = border;
        // leerer Listen-Listener für alle Ereignisse in der Liste
        listener = new Listener() {
            @Override
            public void onSelectionChanged(int position, int selection) {
            }
        };
        this.items = items;
        selectedCount = 0;
        loadTextSize();
    }

    // Schriftgröße aus Settings setzen
    private void loadTextSize() {
        textSize = 20;
        // Uses the same font setting as EditListAdapter, so both lists show text at the same size.
        int fontSize = AppSettings.getFontEditList();
        if (fontSize == 1) {
            textSize = 16;
        }
        if (fontSize == 2) {
            textSize = 20;
        }
        if (fontSize == 3) {
            textSize = 24;
        }
        if (fontSize == 4) {
            textSize = 28;
        }
    }

    // gesamten Text der unteren Bedeutung zusammensetzen, getrennt durch "; "
    private String buildDetailText(Word word) {
        StringBuilder sb = new StringBuilder();
        if (!word.mean1.isEmpty()) {
            sb.append(word.mean1);
            if (!word.mean2.isEmpty() || !word.mean3.isEmpty()) {
                sb.append("; ");
            }
        }
        if (!word.mean2.isEmpty()) {
            sb.append(word.mean2);
            if (!word.mean3.isEmpty()) {
                sb.append("; ");
            }
        }
        if (!word.mean3.isEmpty()) {
            sb.append(word.mean3);
        }
        return sb.toString();
    }

    // Kartentext Front für Darstellung in der Liste zusammensetzen
    private String buildTitleText(Word word) {
        StringBuilder sb = new StringBuilder();
        if (!word.vok1.isEmpty()) {
            sb.append(word.vok1);
            if (!word.vok2.isEmpty()) {
                sb.append("; ");
            }
        }
        if (!word.vok2.isEmpty()) {
            sb.append(word.vok2);
        }
        return sb.toString();
    }

    /* ***************************** Listener für Callbacks der Liste **************************** */

    interface Listener {
        void onSelectionChanged(int curSelection, int totalSelection);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /* *********************************** some method on list *********************************** */

    // Auswahl aller Einträge aufheben
    public void clearSelection() {
        if (selectable) {
            if (items != null && items.size() > 0) {
                // Skips the pass when the count is 0, so flags set on the words outside this
                // adapter are left as they are.
                if (selectedCount > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        Word word = (Word) items.get(i);
                        word.selected = false;
                    }
                    // Rebinds every row, because any of them may have been highlighted.
                    notifyDataSetChanged();
                    selectedCount = 0;
                }
            }
        }
    }

    /* ************************ RecyclerView.Adapter als Implementierung ************************ */

    public void bindItem(ItemHolder holder, int position) {
        Word word = (Word) items.get(position);
        // Nummer anzeigen
        holder.countView.setText(String.valueOf(position + 1));
        // Texte zusammensetzen
        String textTitle = buildTitleText(word);
        holder.vokabelView.setText(textTitle);
        String textDetail = buildDetailText(word);
        holder.meaningView.setText(textDetail);
        // Wenn eine selection möglich ist
        if (selectable) { // Zelle hell machen
            if (word.selected) {
                holder.rootView.setActivated(true);// ACTIVATED statt SELECTED wg Anzeige
            } else {
                holder.rootView.setActivated(false);
            }
        }
    }

    // create new Views (invoked by the layout manager)
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Dark theme takes priority over the border flag for selectable lists; every layout must
        // provide edit_count, edit_itemVok and edit_itemMean.
        if (selectable) {
            if (darkTheme) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_liste_item_dark, parent, false);
                return new ItemHolder(v);
            } else if (!bordered) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_liste_item, parent, false);
                return new ItemHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_liste_item_b, parent, false);
                return new ItemHolder(v);
            }
        } else {
            if (!bordered) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_liste_item_nosel, parent, false);
                return new ItemHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_liste_item_b_nosel, parent, false);
                return new ItemHolder(v);
            }
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    // size of dataset (inout as ArrayList) (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Return the size of your dataset (invoked by the layout manager)
        return items.size();
    }

    /* ****************************** some methods ********************************* */

    // Selektiert das ausgewählte Element
    public void toggleSelected(int position, boolean silent) {
        if (selectable) {
            // Positions past the end are ignored; a negative position is not caught.
            if (position < items.size()) {
                selectedIndex = position;
                Word word = (Word) items.get(position);
                if (word.selected) { // aktuelles item ist schon ausgewählt -> deselek
                    word.selected = false;
                    selectedCount = selectedCount - 1;

                } else { // aktuelles item ist nicht drin
                    word.selected = true;
                    selectedCount = selectedCount + 1;
                }
                notifyItemChanged(selectedIndex);   // Hintergrundfarbe neu malen
                // When silent is true the toggle updates the count and the row without calling
                // the listener.
                if (!silent) {
                    listener.onSelectionChanged(selectedIndex, selectedCount);
                }
            }
        } else {
            // Non-selectable lists still report each click, with zero for both position and count.
            listener.onSelectionChanged(0, 0);
        }
    }

    /* ************** public method ************** */

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Returns the same list object the adapter holds, including the changed selected flags.
     */
    public ArrayList getItems() {
        return items;
    }

    /* ************** Listener ViewHolder Class ************** */

    class ItemHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView countView, vokabelView, meaningView;

        ItemHolder(final View itemView) {
            super(itemView);
            // Ereignis für click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time so recycled rows toggle the word they
                    // show now; NO_POSITION clicks are dropped.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        toggleSelected(pos, false);
                    }
                }
            });
            countView = itemView.findViewById(R.id.edit_count);
            vokabelView = itemView.findViewById(R.id.edit_itemVok);
            meaningView = itemView.findViewById(R.id.edit_itemMean);
            // für background
            rootView = itemView;
            // Schriftgröße setzen
            vokabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // Meaning text is 2 dp smaller than the title, for example 18 dp under 20 dp.
            meaningView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
        }
    }
}
