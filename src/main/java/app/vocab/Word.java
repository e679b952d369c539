package app.vocab;

/**
 * One vocabulary card. The five texts follow the .vok tags vok01, vok02, mean01, mean02, mean03;
 * the flags follow hide, turn, box and qw. The remaining fields are set by the screens and are
 * not written to a file.
 */
public class Word {
    /**
     * The .vok texts may be empty strings, as the tests' cards show.
     */
    public String vok1;
    public String vok2;
    public String mean1;
    public String mean2;
    public String mean3;

    public boolean hidden;
    public boolean turn;
    public boolean qw;
    public boolean placeholder;
    public int box;

    // Position of the card in its store.
    public int index;

    /**
     * These five flags are screen state only and are never written to a .vok file.
     */
    public boolean selected;
    public boolean marked;
    public boolean current;
    public boolean done;
    public boolean learned;

    /**
     * Only the texts are set here; every flag starts false, and box and index start at 0.
     */
    public Word(String vok1, String vok2, String mean1, String mean2, String mean3) {
        this.vok1 = vok1;
        this.vok2 = vok2;
        this.mean1 = mean1;
        this.mean2 = mean2;
        this.mean3 = mean3;
    }
}
