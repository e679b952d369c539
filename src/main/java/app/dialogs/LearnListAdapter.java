package app.dialogs;

import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;
import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;

/**
 * RecyclerView-Adapter für die scrollbare Wortliste beim Lernen.
 */
class LearnListAdapter extends RecyclerView.Adapter<LearnListAdapter.ItemHolder> {

    /**
     * Display modes select which card text shows in a row: 1 shows vokabel only, 2 shows
     * vokabelAlt only, 3 shows both on separate lines.
     */
    static int MODE_FRONT = 1;
    static int MODE_BACK = 2;
    static int MODE_BOTH = 3;

    /**
     * Raw list shared with the caller; removeSelected removes entries from it and addBlankItem
     * appends to it, so the caller sees both changes.
     */
    private ArrayList items;                 // ListWords mit wort und meaning
    /**
     * Only created in check mode, with one Boolean per entry in items; it must grow and shrink
     * with items or bindItem reads out of range.
     */
    private ArrayList checkedStates;
    private Listener listener;
    private int displayMode;                 // angezeigte items
    private int frontMode;                   // in rowItem oben oder unten
    private boolean reverse;
    private boolean checkMode;
    private float textSize;
    private int minHeight;
    private Handler handler;
    private Runnable hideTask;
    private TextView countView;
    /**
     * Index into items of the highlighted or pending entry, or -1 for none.
     */
    private int selectedIndex;
    private boolean shinyStyle;
    /**
     * Copy of the last selected word's texts, handed out once by consumeSnapshot.
     */
    private Word snapshot;
    /**
     * Time in milliseconds a tapped card stays visible in normal mode before it is removed from
     * the list.
     */
    private long delayMillis;

    // Konstruktor
    LearnListAdapter(ArrayList items, int mode, int selectionIndex, boolean isCheck, TextView count, boolean isShiny) {
        // Setting 0 puts the vokabel text on top; any other value puts the meaning on top.
        if (AppSettings.getShowCardMode() == 0) { // Vokabelfront / Bedeutung oben
            frontMode = LearnListAdapter.MODE_FRONT;
        } else {  // Vokabelback / Bedeutung oben
            frontMode = LearnListAdapter.MODE_BACK;
        }
        // Verzögerung für die Anzeige de Kärtchen
        delayMillis = 400;
        // Setting 1 keeps a tapped card on screen for 1000 ms instead of 400 ms.
        if (AppSettings.getHidingTime() == 1) {
            delayMillis = 1000;
        }
        shinyStyle = isShiny;

        // leerer Listen-Listener für alle Ereignisse in der Liste
        listener = new Listener() {
            @Override
            public void onItemDone(int position) {}
            @Override
            public void onListEmpty() {}
            @Override
            public void onItemAnswered(Word word, int mode) {}
            @Override
            public void onItemToggled(int position, boolean edit) {}
        };
        this.items = items;
        reverse = ReviewSettings.isReadVok();
        // Must run before any ItemHolder is created, because the holders read textSize and
        // minHeight when they are built.
        loadTextSizes();
        this.displayMode = mode;
        this.checkMode = isCheck;
        this.selectedIndex = -1;
        // Wenn keine Einträge in der Liste, wird ein leeres Word hinzugefügt
        if (this.items.size() == 0) {
            addBlankItem();
        }
        countView = count;
        // The count includes the blank placeholder, so an empty input shows 1.
        if (countView != null) {
            countView.setText(String.valueOf(items.size()));
        }
        // Prüfen, ob Kontrollmodus oder normales Lernen
        if (checkMode) {// Kontrollmodus: Auswahlstatus für alle Kärtchen anlegen
            // Built after the blank item may have been added, so the states list has the same size
            // as items.
            checkedStates = new ArrayList();
            for (int i = 0; i < this.items.size(); i++) {
                checkedStates.add(false);
            }
            // übergebenes Item wählen
            if (selectionIndex <= this.items.size() - 1) {
                this.selectedIndex = selectionIndex;
                // selectedIndex is set first, so clearSelection inside selectItem resets this same
                // entry before marking it again.
                selectItem(selectionIndex);
            } else { // erstes item wählen
                this.selectedIndex = 0;
                selectItem(0);
            }
        } else { // im normalen Modus ist kein Item gewählt
            this.selectedIndex = -1;
            // The Handler is created on the constructing thread and runs hideTask there; it only
            // exists in normal mode, so removeSelected must not be reached in check mode.
            handler = new Handler();
            hideTask = new Runnable() {
                @Override
                public void run() {
                    removeSelected();
                }
            };
        }
    }

    // Wird eigesetzt, wenn keine Items in der Liste sind. Ein leeres Word wird angezeigt
    private void addBlankItem() {
        // The blank item is always at index 0 because the list is empty when this runs.
        selectedIndex = 0;
        Word blank = new Word("", "", "", "", "");
        blank.placeholder = true;
        items.add(blank);
        if (checkedStates != null) {
            checkedStates.add(false);
        }
    }

    // Schriftgröße aus Settings setzen
    private void loadTextSizes() {
        // Any setting value other than 1 to 4 keeps these defaults, 24 dp text in rows at least
        // 130 dp high.
        textSize = 24;
        minHeight = 130;
        int fontSize = AppSettings.getFontLearnList();
        if (fontSize == 1) {
            textSize = 20;
            minHeight = 110;
        }
        if (fontSize == 2) {
            textSize = 24;
            minHeight = 130;
        }
        if (fontSize == 3) {
            textSize = 28;
            minHeight = 150;
        }
        if (fontSize == 4) {
            textSize = 32;
            minHeight = 170;
        }
    }

    // gesamten Text der unteren Bedeutung zusammensetzen
    private String buildFullText(Word word) {
        // The alternative meaning goes on its own line only if a main meaning came before it; the
        // extra text always starts a new line, even when both earlier fields are empty.
        StringBuilder sb = new StringBuilder();
        sb.append(word.mean1);
        if (!word.mean2.isEmpty()) {
            if (!word.mean1.isEmpty()) {
                sb.append("\n");
            }
            sb.append(word.mean2);
        }
        if (!word.mean3.isEmpty()) {
            sb.append("\n");
            sb.append(word.mean3);
        }
        return sb.toString();
    }

    /* ************************************ Some Methods ************************************** */

    // Entfernt das ausgewähle Element (nach Ablauf der Zeitdauer im normalen Modus)
    private void removeSelected() {
        // Cancels a pending run so a direct call does not remove a second entry later.
        handler.removeCallbacks(hideTask);
        if (selectedIndex != -1) {
            Word word = (Word) items.get(selectedIndex);
            word.done = true;
            // Listeners get word.index, the word's own number, not its current position, which
            // shifts after every removal.
            listener.onItemDone(word.index);
            listener.onItemToggled(word.index, word.turn);
            // The entry is removed before selectedIndex is reset, so the index still points at it
            // here.
            items.remove(selectedIndex);
            notifyItemRemoved(selectedIndex);
            selectedIndex = -1;
            if (countView != null) {
                countView.setText(String.valueOf(items.size()));
            }
            // When the last real entry is removed, a blank row is added before onListEmpty, so the
            // adapter never reports zero items.
            if (items.size() == 0) {
                addBlankItem();
                notifyItemInserted(0);
                listener.onListEmpty();
            }
        }
    }

    // Callback auslösen, wenn ein item gewählt wurde
    private void selectItem(int position) {
        // Blank placeholder rows never become selected and start no timer.
        Word word = (Word) items.get(position);
        if (!word.placeholder) {
            if (checkMode) {
                listener.onItemDone(word.index);
                listener.onItemToggled(word.index, word.turn);
                // ausgewählte Zelle hell machen, vorherige ausgewählte Zelle zurücksetzen
                clearSelection();// alte Auswahl de-selektieren
                if (position != -1) {
                    checkedStates.set(position, true);
                    selectedIndex = position;
                    notifyItemChanged(position);
                    snapshot = new Word(word.vok1, word.vok2, word.mean1, word.mean2, word.mean3);
                }
            } else { // im normalen Modus
                // A card still waiting for its removal leaves now, so the delay below is this
                // card's own; its removal may move this card up one row.
                if (selectedIndex != -1 && selectedIndex != position) {
                    removeSelected();
                    position = items.indexOf(word);
                }
                selectedIndex = position;
                notifyItemChanged(position);
                snapshot = new Word(word.vok1, word.vok2, word.mean1, word.mean2, word.mean3);
                // Each tap in normal mode posts a delayed removal; removeSelected cancels pending
                // runs whenever it removes a card.
                handler.postDelayed(hideTask, delayMillis);
            }
        }
    }

    // Das angeklickte Item drehen
    private void onItemClicked(int position) {
        // Answer mode for the listener: in check mode 1 means the card was not yet turned and 2
        // means it was; in normal mode the reverse setting picks the mode.
        Word word = (Word) items.get(position);
        if (!word.placeholder) {
            // Callback mit Modus 1 oder 2 auslösen
            if (checkMode) {
                if (!word.turn) {
                    listener.onItemAnswered(word, 1);
                } else {
                    listener.onItemAnswered(word, 2);
                }
            } else { // im normalen Modus
                if (reverse) {
                    listener.onItemAnswered(word, 1);
                } else {
                    listener.onItemAnswered(word, 2);
                }
            }
            // Drehen und alle anderen Optionen auslösen
            word.turn = !word.turn;
            selectItem(position);
        }
    }

    // vorherige Auswahl aus der Liste wieder entfernen
    private void clearSelection() {
        int size = items.size();
        // Bei geänderter Listgröße
        if (selectedIndex > size || (selectedIndex == 0 && size < 1)) {
            selectedIndex = -1;
        }
        if (selectedIndex != -1) {
            checkedStates.set(selectedIndex, false);
            notifyItemChanged(selectedIndex);
            selectedIndex = -1;
        }
    }

    // Kartentext Front für Darstellung in der Liste zusammensetzen
    private String buildDisplayText(Word word) {
        StringBuilder sb = new StringBuilder();
        if (displayMode == LearnListAdapter.MODE_BOTH) {
            sb.append(word.vok1);
            if (!word.vok2.isEmpty()) {
                sb.append("\n").append(word.vok2);
            }
        } else if (displayMode == LearnListAdapter.MODE_FRONT) {
            sb.append(word.vok1);
        } else if (displayMode == LearnListAdapter.MODE_BACK) {
            sb.append(word.vok2);
        }
        return sb.toString();
    }

    /* ****************************** other public method ************************************ */

    // Kopie des zuletzt gewählten Wortes zurückgeben und zurücksetzen
    Word consumeSnapshot() {
        if (snapshot != null) {
            Word copy = new Word(snapshot.vok1, snapshot.vok2, snapshot.mean1, snapshot.mean2, snapshot.mean3);
            snapshot = null;
            return copy;
        }
        return null;
    }

    /* ************************************ Zellen belegen ************************************ */

    public void bindItem(ItemHolder holder, int position) {

        Word word = (Word) items.get(position);
        // im Kontrollmodus wird die gewählte Zelle aktiviert (activated statt selected!!!)
        if (checkMode) {
            // The row is activated rather than selected so the highlight comes from the layout's
            // activated state.
            boolean selected = (Boolean) checkedStates.get(position);
            if (selected) {
                holder.rootView.setActivated(true);
            } else {
                holder.rootView.setActivated(false);
            }
        }
        // Nummer des Wortes
        int realNumber = word.index;
        // Shows word.index, not the position, so numbers stay fixed while rows are removed;
        // 0-based number 4 shows as "5".
        holder.numberView.setText(String.valueOf(realNumber + 1));
        // Text anzeigen lt. Flag des DrehItems
        // Kärtchen ist aktuell gedreht!
        if (word.turn) {
            String textFront = buildDisplayText(word);// Text in abhängigkeit von den Einstellungen
            String textBack = buildFullText(word);
            // A turned card in check mode fills both text views; in normal mode only the top view
            // is filled, with the side opposite to the one shown before turning.
            if (frontMode == LearnListAdapter.MODE_FRONT) { // Vokabelfront / Bedeutung oben
                if (checkMode) {
                    holder.frontView.setText(textFront);
                    holder.backView.setText(textBack);
                } else {
                    holder.frontView.setText(textBack);
                }
            } else { // Vokabelback / Bedeutung oben
                if (checkMode) {
                    holder.frontView.setText(textBack);
                    holder.backView.setText(textFront);
                } else {
                    holder.frontView.setText(textFront);
                }
            }
        } else {// Karte ist nicht gedreht!
            if (frontMode == LearnListAdapter.MODE_FRONT) { // Vokabelfront / Bedeutung oben
                holder.frontView.setText(buildDisplayText(word));
                holder.backView.setText("");
            } else { // Vokabelback / Bedeutung oben
                holder.frontView.setText(buildFullText(word));
                holder.backView.setText("");
            }
        }
    }


    /* ******************************* RecyclerView.Adapter implementation ***************************** */

    // create new Views (invoked by the layout manager)
    @Override
    public LearnListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (shinyStyle) {
            // Both layouts must provide textView, textView2 and textcount, because ItemHolder
            // looks up all three.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lernen_liste_itemshiny, parent, false);
            return new ItemHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lernen_liste_item, parent, false);
            return new ItemHolder(view);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    // size of dateset (inout as ArrayList) (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Return the size of your dataset (invoked by the layout manager)
        return items.size();
    }

    /* ************************************ ViewHolder Class************************************ */

    class ItemHolder extends RecyclerView.ViewHolder {
        final TextView frontView, backView, numberView;
        final View rootView;

        ItemHolder(View itemLayoutView) {
            super(itemLayoutView);
            // Ereignis für die Aktivierung des Kärtchens
            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resolves the adapter position at click time; NO_POSITION means the row is
                    // being removed or laid out, and the click is dropped.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onItemClicked(pos);
                    }
                }
            });
            frontView = itemLayoutView.findViewById(R.id.textView);
            backView = itemLayoutView.findViewById(R.id.textView2);
            numberView = itemLayoutView.findViewById(R.id.textcount);
            rootView = itemLayoutView; // whole layout, needed for selection
            frontView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // The lower text is 4 dp smaller than the top text, for example 20 dp under 24 dp.
            backView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4f);
            rootView.setMinimumHeight(DensityUtils.dpToPx(minHeight));
            if (checkMode) {
                // The lower view is only made visible in check mode; otherwise it keeps the
                // visibility set in the layout.
                backView.setVisibility(View.VISIBLE);
            }
        }
    }

    /* ********************************** Set Listener to this Adapter **************************** */

    // own callbacks for elements in this adapter
    public interface Listener {

        void onItemAnswered(Word word, int mode);

        void onItemDone(int number);

        void onItemToggled(int number, boolean checked);

        void onListEmpty();

    }

    // Listener für die Ereignisse der Liste setzen
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /* ************************************* public methods ************************************** */

    // Anzeigemodus
    void setDisplayMode(int mode) {
        displayMode = mode;
        // Rebinds every row, because the display mode changes the text in all of them.
        notifyDataSetChanged();
    }

}
