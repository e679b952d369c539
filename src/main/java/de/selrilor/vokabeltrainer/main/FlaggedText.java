/*
 * Pairs a text with a boolean flag; the one-argument constructor starts the text empty instead of
 * null.
 */
package de.selrilor.vokabeltrainer.main;

public class FlaggedText {
    public String text;
    boolean flag;

    public FlaggedText(final boolean a_flag) {
        this.flag = a_flag;
        this.text = "";
    }

    public FlaggedText(final boolean a_flag, final String a_text) {
        this.flag = a_flag;
        this.text = a_text;
    }
}
