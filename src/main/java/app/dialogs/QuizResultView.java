/*
 * Lists every card in VocabStore whose qw flag is set, along with a label giving their number.
 * refresh copies the store's cards, keeps the flagged ones as separate copies, binds them to a new
 * EditListAdapter and writes "prefix count" into resultText. reset clears all qw flags, marks the
 * store dirty and refreshes, which empties the list.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.selrilor.vokabeltrainer.R;

import app.vocab.VocabStore;
import app.vocab.Word;

import java.util.ArrayList;

public class QuizResultView {

    // Falsch beantwortet
    private ArrayList wrongCards;
    private int wrongCount;
    private String wrongPrefix;

    // view elements
    private ConstraintLayout rootLayout;
    private TextView resultText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EditListAdapter adapter;
    private LayoutInflater inflater;

    private Context context;

    // Konstruktor
    QuizResultView(Context context, ViewGroup container) {
        // A placeholder only; initViews replaces it with the string resource during construction.
        wrongPrefix = "Wrong: ";
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews(container);
    }

    private void initViews(ViewGroup container) {

        rootLayout = (ConstraintLayout) inflater
                .inflate(R.layout.lernen_quiz_result, container, false);

        resultText = rootLayout.findViewById(R.id.textwrong);
        recyclerView = rootLayout.findViewById(R.id.itemListView);
        // The layout manager and animator are set up once here, and each refresh only swaps the
        // adapter.
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator anim = recyclerView.getItemAnimator();
        if (anim instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }

        wrongPrefix = context.getString(R.string.quiz_result_wrong);

    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    void refresh() {
        loadWrongCards();
    }

    private void loadWrongCards() {

        // A new list on each refresh, so the previous adapter keeps its own data.
        wrongCards = new ArrayList<>();
        wrongCount = 0;

        // Falsche Karten aus VocabStore.cards kopieren
        ArrayList cards = VocabStore.cards.copyCards();

        for (int i = 0, size = cards.size(); i < size; i++) {

            Word card = (Word) cards.get(i);

            if (card.qw) {

                Word copy = new Word(card.vok1, card.vok2, card.mean1, card.mean2, card.mean3);

                copy.index = card.index;
                // Unlike the other copies of Word, this one keeps the qw flag, so the adapter sees
                // it set.
                copy.qw = card.qw;

                wrongCards.add(copy);

                wrongCount++;
            }
        }

        adapter = new EditListAdapter(wrongCards);
        recyclerView.setAdapter(adapter);

        // A space is inserted after the prefix, so with 3 flagged cards the label reads prefix + "
        // 3".
        String result = wrongPrefix + " " + wrongCount;
        resultText.setText(result);

    }

    /**
     * Changes the whole store, not just the list shown here. The dirty flag makes sure the cleared
     * flags get saved.
     */
    public void reset() {

        VocabStore.cards.clearQwFlags();
        VocabStore.setDirty(true);

        refresh();
    }

}
