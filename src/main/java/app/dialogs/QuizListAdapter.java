package app.dialogs;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;
import app.vocab.AppSettings;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;

/**
 * Adapter for scrollable wordlist in quiz screen
 */
class QuizListAdapter extends RecyclerView.Adapter<QuizListAdapter.ItemHolder> {

    static int MODE_FRONT = 1;
    static int MODE_BACK = 2;
    static int MODE_BOTH = 3;

    /**
     * Defaults to the visible-mode setting and uses the same 1, 2 and 3 meanings as MODE_FRONT,
     * MODE_BACK and MODE_BOTH; any other value builds an empty title.
     */
    private int displayMode; // on screen side
    /**
     * Decides whether a row shows the meaning (MODE_FRONT) or the vokabel text (MODE_BACK).
     */
    private int sideMode;
    private ArrayList items;                                          // ListWords mit wort und meaning
    private Listener listener;
    private float textSize;                                            // font-size of words

    // Konstruktor
    QuizListAdapter(ArrayList items) {
        // Pos in the card has consequences for the readable side
        if (AppSettings.getShowCardMode() == 0) { // Vokabelfront / Bedeutung oben
            sideMode = QuizListAdapter.MODE_FRONT;
        } else {  // Vokabelback / Bedeutung oben
            sideMode = QuizListAdapter.MODE_BACK;
        }

        // leerer Listen-Listener für alle Ereignisse in der Liste
        listener = new Listener() {
            @Override
            public void onItemCompleted(int position, Word word) {
            }

            @Override
            public void onItemMarked(Word word, int side) {
            }
        };
        // Shared with the caller, not copied; markAnswered changes the Word objects in place.
        this.items = items;
        displayMode = AppSettings.getVisibleMode();
        loadTextSize();
    }

    // Kartentext Front für Darstellung in der Liste zusammensetzen
    private String buildDisplayText(Word word) {
        StringBuilder sb = new StringBuilder();
        if (displayMode == QuizListAdapter.MODE_BOTH) {
            sb.append(word.vok1);
            if (!word.vok2.isEmpty()) {
                sb.append("\n").append(word.vok2);
            }
        } else if (displayMode == QuizListAdapter.MODE_FRONT) {
            sb.append(word.vok1);
        } else if (displayMode == QuizListAdapter.MODE_BACK) {
            sb.append(word.vok2);
        }

        return sb.toString();
    }

    // Schriftgröße aus Settings setzen
    private void loadTextSize() {
        // Setting values outside 1 to 4 keep 20 dp.
        textSize = 20;
        int fontSize = AppSettings.getFontQuizList();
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

    // gesamte Bedeutung links zusammensetzen
    private String buildMeaningText(Word word) {
        StringBuilder sb = new StringBuilder();
        // Same joining rules as the learn list: the alternative meaning goes on a new line only
        // after a non-empty main meaning, and the extra text always starts a new line.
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

    /* ***************************** Listener für Callbacks der Liste **************************** */

    interface Listener {
        void onItemCompleted(int position, Word word);

        void onItemMarked(Word word, int side);
    }

    // Listener für die Ereignisse der Liste setzen
    void setListener(Listener listener) {
        this.listener = listener;
    }

    // ***************************** Felder in der Liste neu belegen !! ************************

    public void bindItem(QuizListAdapter.ItemHolder holder, int position) {
        Word word = (Word) items.get(position);
        // Numbers here follow the position, unlike the learn list, which shows word.index.
        holder.numberView.setText(String.valueOf(position + 1));
        // gewählte Zelle wird "activated"
        if (word.selected) {
            holder.rootView.setActivated(true);
        } else {
            holder.rootView.setActivated(false);
        }

        // In MODE_FRONT the visible text is the meaning, so the user answers with the vokabel, and
        // the other way round.
        if (sideMode == QuizListAdapter.MODE_FRONT) {
            holder.frontView.setText(buildMeaningText(word));

        } else {
            holder.frontView.setText(buildDisplayText(word));
        }
        // Bleistift lt. marked (kann auch beim Scrollen wandern)
        if (word.marked) {
            holder.numberView.setVisibility(View.INVISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.numberView.setVisibility(View.VISIBLE);
        }
    }

    /* ************************ RecyclerView.Adapter als Implementierung ************************ */

    // create new Views (invoked by the layout manager)
    @Override
    public QuizListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quiz_liste_item, parent, false);
        return new ItemHolder(v);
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

    /* ********************************* ViewHolder Class ********************************** */

    class ItemHolder extends RecyclerView.ViewHolder {
        final TextView frontView, backView, numberView;
        final ImageView imageView;
        private View rootView;

        ItemHolder(View itemLayoutView) {
            super(itemLayoutView);
            // Ereignis für das Anklicken des Kärtchens
            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        markAnswered(pos);
                    }
                }
            });
            frontView = itemLayoutView.findViewById(R.id.textView);
            backView = itemLayoutView.findViewById(R.id.textView2);
            numberView = itemLayoutView.findViewById(R.id.textcount);
            imageView = itemLayoutView.findViewById(R.id.itemRowImage);
            rootView = itemLayoutView; // for selection
            frontView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            backView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
            // Fixed 56 dp minimum row height, independent of the font setting.
            rootView.setMinimumHeight(DensityUtils.dpToPx(56));
        }
    }

    /* **************************** public methods ****************************************** */

    public void markAnswered(int pos) {
        // Ignores positions past the end; a negative position is not caught.
        if (pos < items.size()) {
            Word word = (Word) items.get(pos);
            // A locked word is not marked, but it is still redrawn and both callbacks still fire.
            if (!word.placeholder) {
                word.marked = true;
            }
            notifyItemChanged(pos);
            // onItemCompleted gets word.index, while notifyItemChanged gets the list position.
            listener.onItemCompleted(word.index, word);
            if (sideMode == QuizListAdapter.MODE_FRONT) {
                // The mode passed is the side the user must answer: 2 when the meaning is shown, 1
                // when the vokabel is shown.
                listener.onItemMarked(word, 2);
            } else {
                listener.onItemMarked(word, 1);
            }
        }
    }

    // set the side in card where the word is seen (vokabel or meaning)
    void setSide(int side) {
        // Side 0 shows the meaning, as getShowCardMode 0 does in the constructor; any other value
        // shows the vokabel.
        if (side == 0) {
            sideMode = QuizListAdapter.MODE_FRONT;
        } else {
            sideMode = QuizListAdapter.MODE_BACK;
        }
        notifyDataSetChanged();
    }

    // Anzeigemodus
    void setDisplayMode(int mode) {
        displayMode = mode;
        notifyDataSetChanged();
    }
}
