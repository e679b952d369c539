/*
 * Keeps the ordered cards of one vocabulary list, with a placeholder rule: a reset list holds one
 * card flagged placeholder, and each add or insert drops it first. Per-index setters ignore
 * indexes at or past the end. move, swapSides and replaceCard put new Word objects into the slots,
 * so references taken earlier keep the old data.
 */
package app.vocab;

import java.util.ArrayList;

public class CardList {
    /**
     * Starts truly empty; a placeholder only appears after reset, or after remove takes the last
     * card.
     */
    private ArrayList<Word> cards = new ArrayList<>();

    CardList() {
    }

    // An empty list holds a single placeholder card; it is dropped once a real card is added.
    private void removePlaceholder() {
        if (this.cards.size() == 1 && this.cards.get(0).placeholder) {
            this.cards.remove(0);
        }
    }

    public void addCard(String front, String frontHint, String back, String backHint1, String backHint2) {
        removePlaceholder();
        this.cards.add(new Word(front, frontHint, back, backHint1, backHint2));
    }

    /**
     * Index 0 always inserts; an index equal to or past the size is ignored, so this cannot
     * append. The placeholder is dropped before that check, so a list holding only the placeholder
     * ends up empty for any index but 0.
     */
    public void insertCardAt(String front, String frontHint, String back, String backHint1, String backHint2, int index) {
        removePlaceholder();
        if (index == 0) {
            this.cards.add(index, new Word(front, frontHint, back, backHint1, backHint2));
        } else if (index >= this.cards.size()) {
            return;
        } else {
            this.cards.add(index, new Word(front, frontHint, back, backHint1, backHint2));
        }
    }

    public void add(Word word) {
        removePlaceholder();
        this.cards.add(word);
    }

    /**
     * Same index rules as insertCardAt: 0 inserts, and size or more is ignored after the
     * placeholder has already been removed.
     */
    public void insert(Word word, int index) {
        removePlaceholder();
        if (index == 0) {
            this.cards.add(index, word);
        } else if (index >= this.cards.size()) {
            return;
        } else {
            this.cards.add(index, word);
        }
    }

    public void setBoxForAll(int box) {
        for (int i = 0; i < this.cards.size(); i++) {
            this.cards.get(i).box = box;
        }
    }

    public int size() {
        return this.cards.size();
    }

    /**
     * An index at or above size yields a fresh placeholder that is not stored in the list.
     */
    public Word get(int index) {
        if (index < this.cards.size()) {
            return this.cards.get(index);
        }
        Word empty = new Word("", "", "", "", "");
        empty.placeholder = true;
        return empty;
    }

    /**
     * Returns the live list, not a copy, so changes through it skip the placeholder handling.
     */
    public ArrayList<Word> getItems() {
        return this.cards;
    }

    /**
     * After reset, size() is 1, not 0, until a real card is added.
     */
    public void reset() {
        this.cards.clear();
        Word word = new Word("", "", "", "", "");
        word.placeholder = true;
        this.cards.add(word);
    }

    /**
     * Keeps at least one entry: with three cards remove(1) leaves two, but with one card remove(0)
     * replaces it with a placeholder. Indexes outside the list are ignored.
     */
    public void remove(int index) {
        if (index < this.cards.size() && index >= 0) {
            if (this.cards.size() > 1) {
                this.cards.remove(index);
                return;
            }
            if (index == 0) {
                Word word = new Word("", "", "", "", "");
                word.placeholder = true;
                this.cards.set(0, word);
            }
        }
    }

    public void clearQwFlags() {
        for (int i = 0; i < this.cards.size(); i++) {
            this.cards.get(i).qw = false;
        }
    }

    public void setBox(int index, int box) {
        if (index < this.cards.size()) {
            this.cards.get(index).box = box;
        }
    }

    public void hideCard(int index) {
        if (index < this.cards.size()) {
            this.cards.get(index).hidden = true;
        }
    }

    /**
     * The new Word replaces the old one, so hidden, turn, box and qw come from the Word
     * constructor, not from the previous card.
     */
    public void replaceCard(int index, String front, String frontHint, String back, String backHint1, String backHint2) {
        if (index < this.cards.size()) {
            Word word = new Word(front, frontHint, back, backHint1, backHint2);
            word.placeholder = false;
            this.cards.set(index, word);
        }
    }

    public void markQw(int index) {
        if (index < this.cards.size() && index >= 0) {
            this.cards.get(index).qw = true;
        }
    }

    public void setTurn(int index, boolean turn) {
        if (index < this.cards.size() && index >= 0) {
            this.cards.get(index).turn = turn;
        }
    }

    /**
     * Exchanges two cards rather than shifting the ones between: on [A, B, C], move(0, 2) gives
     * [C, B, A]. The copies carry text, hidden, turn and box; qw and placeholder come from the
     * constructor.
     */
    public boolean move(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex < 0) {
            return false;
        }
        int size = this.cards.size();
        if (size < 2 || fromIndex >= size || toIndex >= size) {
            return false;
        }
        Word source = this.cards.get(fromIndex);
        Word swapped = new Word(source.vok1, source.vok2, source.mean1, source.mean2, source.mean3);
        swapped.hidden = source.hidden;
        swapped.turn = source.turn;
        swapped.box = source.box;
        Word target = this.cards.get(toIndex);
        Word replacement = new Word(target.vok1, target.vok2, target.mean1, target.mean2, target.mean3);
        replacement.hidden = target.hidden;
        replacement.turn = target.turn;
        replacement.box = target.box;
        this.cards.set(fromIndex, replacement);
        this.cards.set(toIndex, swapped);
        return true;
    }

    /**
     * Turns each card around. With mean2 "a" and mean3 "b", secondOnly false gives the hint "a;
     * b", and true gives "a", dropping mean3. The old vok1 and vok2 become mean1 and mean2, and
     * mean3 is left empty.
     */
    public boolean swapSides(boolean secondOnly) {
        for (int i = 0; i < this.cards.size(); i++) {
            Word current = this.cards.get(i);
            String merged = current.mean2;
            if (!secondOnly) {
                if (!merged.isEmpty() && !current.mean3.isEmpty()) {
                    merged = merged + "; ";
                }
                merged = merged + current.mean3;
            }
            // Only box and the placeholder flag are carried over; hidden, turn and qw take the new
            // card's constructor values.
            Word replacement = new Word(current.mean1, merged, current.vok1, current.vok2, "");
            replacement.box = current.box;
            replacement.placeholder = current.placeholder;
            this.cards.set(i, replacement);
        }
        return true;
    }

    public boolean setTurnForAll(boolean turn) {
        for (int i = 0; i < this.cards.size(); i++) {
            this.cards.get(i).turn = turn;
        }
        return true;
    }

    /**
     * Clears hidden and turn only; box and qw are kept.
     */
    public boolean resetFlags() {
        for (int i = 0; i < this.cards.size(); i++) {
            Word card = this.cards.get(i);
            card.hidden = false;
            card.turn = false;
        }
        return true;
    }

    /**
     * ArrayList.clone is shallow: the list is new, but the Word objects are shared, so flag
     * changes on a copied card show here too.
     */
    public ArrayList copyCards() {
        return (ArrayList) this.cards.clone();
    }
}
