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
 * RecyclerView-Adapter für die Wortliste in Wortliste anzeigen. Nur Anzeige, kein Anklicken
 */
public class EditListAdapter extends RecyclerView.Adapter<EditListAdapter.ItemHolder> {

    /**
     * Shared with the caller and only read; the list has no click handling.
     */
    private ArrayList items;                                        // ListWords mit wort und meaning
    private float textSize;

    // Konstruktor
    EditListAdapter(ArrayList items) {
        this.items = items;
        // Must run before any ItemHolder is created, because the holders read textSize.
        loadTextSize();
    }

    // Kartentext Front für Darstellung in der Liste zusammensetzen
    private String buildTitleText(Word word) {
        StringBuilder sb = new StringBuilder();
        // Joins the two vokabel fields with "; " only when both are non-empty, so empty fields
        // leave no stray separator; for example "a" and "b" give "a; b".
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

    // Schriftgröße aus Settings setzen
    private void loadTextSize() {
        textSize = 20;
        int fontSize = AppSettings.getFontEditList();
        // Setting 2 and unknown values keep 20 dp.
        if (fontSize == 1) {
            textSize = 16;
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
        // Each separator is added only if some later field is non-empty, so the text never ends
        // with "; ".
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

    /* *************************** Inner Class ViewHolder *************************** */
    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView countView, vokabelView, meaningView;

        ItemHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.edit_count);
            vokabelView = itemView.findViewById(R.id.edit_itemVok);
            meaningView = itemView.findViewById(R.id.edit_itemMean);
            vokabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            meaningView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
        }
    }

    /* ************************ RecyclerView.Adapter als Implementierung ************************ */

    public void bindItem(final EditListAdapter.ItemHolder holder, int position) {

        Word word = (Word) items.get(position);
        // Nummer anzeigen
        holder.countView.setText(String.valueOf(position + 1));
        // Texte zusammensetzen
        String textTitle = buildTitleText(word);
        holder.vokabelView.setText(textTitle);
        String textDetail = buildDetailText(word);
        holder.meaningView.setText(textDetail);
    }

    // create new Views (invoked by the layout manager)
    @Override
    public EditListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_liste_item, parent, false);
        return new EditListAdapter.ItemHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        bindItem(holder, position);
    }

    // size of dataset (inout as ArrayList) (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Return the size of your dataset (invoked by the layout manager)
        return items.size();
    }
}
