/*
 * Holds the one open vocabulary file as static state: its name, its path, the shared card list and
 * a dirty flag that callers set after edits. openFile and createFile first write pending changes
 * through saveIfDirty and stop if that write fails; then they reset the list and either parse the
 * file or write a fresh one. parseFile walks the XML with a pull parser, gathering card fields
 * into strings and pushing read-aloud and quiz settings into ReviewSettings and AppSettings.
 * writeFile stores those settings and every non-placeholder card as UTF-16 XML in the layout
 * parseFile reads back; exportCards writes the same layout for any list, without the per-card
 * flags.
 */
package app.vocab;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class VocabStore {
    /**
     * Stays null until a file is opened, created or cleared, so getCurrentName can return null at
     * first.
     */
    private static String currentName;
    /**
     * Read through getCurrentPath, which maps null to an empty string; saveIfDirty treats an empty
     * path as nothing to write to.
     */
    private static String currentPath;
    /**
     * openFile, createFile and clearState reset this list in place rather than replacing it.
     */
    public static CardList cards = new CardList();
    /**
     * No CardList method sets this; callers must call setDirty(true) after editing cards, or save
     * writes nothing.
     */
    private static boolean dirty = false;

    /**
     * Writes only when something was marked dirty, then clears the flag. A failed write keeps the
     * flag and returns false; with no file open there is nowhere to write, and the flag is cleared.
     */
    private static boolean saveIfDirty() {
        if (!dirty) {
            return true;
        }
        if (!getCurrentPath().isEmpty() && !writeFile()) {
            return false;
        }
        dirty = false;
        return true;
    }

    /**
     * When the previous file's pending changes cannot be written, this returns false with that
     * file and its cards untouched. A successful open leaves the flag clear, since saveIfDirty has
     * just cleared it and parsing never sets it.
     */
    public static boolean openFile(String path, String name) {
        if (saveIfDirty()) {
            cards.reset();
            currentName = name;
            currentPath = path;
            // Parsed cards are appended after the placeholder left by reset, which add then
            // removes.
            if (loadSafely(path)) {
                return true;
            }
            // A file that failed to parse is not kept open, so no save can overwrite it with the
            // cards read so far.
            currentName = "";
            currentPath = "";
        }
        return false;
    }

    /**
     * Writes the new file at once: marking the state dirty forces saveIfDirty to write the
     * settings header with no cards, since the only card is the placeholder, which writeFile
     * skips.
     */
    public static boolean createFile(String path, String name) {
        if (saveIfDirty()) {
            cards.reset();
            currentName = name;
            currentPath = path;
            setDirty(true);
            if (saveIfDirty()) {
                return true;
            }
            // A file that cannot be created is not left open with a pending write.
            clearState();
        }
        return false;
    }

    public static boolean save() {
        return saveIfDirty();
    }

    public static String getCurrentName() {
        return currentName;
    }

    public static String getCurrentPath() {
        return currentPath != null ? currentPath : "";
    }

    /**
     * Appends the file's cards to cards and applies its settings; it never clears the list, so
     * openFile resets it first. Parser and I/O exceptions propagate to loadSafely.
     */
    private static void parseFile(String filename) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // A missing file throws FileNotFoundException here, before the try, so there is nothing to
        // close yet.
        InputStream inputStream = new BufferedInputStream(new FileInputStream(filename));
        try {
        parser.setInput(inputStream, null);
        // The first next() moves off START_DOCUMENT, so the loop starts at the first real event.
        parser.next();
        int eventType = parser.getEventType();
        String turn = "";
        String boxValue = "";
        String qwValue = "";
        String front = "";
        String frontHint = "";
        String back1 = "";
        String back2 = "";
        String back3 = "";
        String hideValue = "";
        String voice = "";
        String rmodeValue = "";
        String rv1Value = "";
        String rv2Value = "";
        String rb1Value = "";
        String rb2Value = "";
        String rb3Value = "";
        String qmValue = "";
        String qcValue = "";
        // inCard, inField and currentField track the position inside a card; each in-flag below
        // marks one open settings element so that the text after it can be routed to the matching
        // variable.
        boolean inCard = false;
        boolean inField = false;
        boolean inVoice = false;
        boolean inRmode = false;
        int currentField = 0;
        boolean inRv1 = false;
        boolean inRv2 = false;
        boolean inRb1 = false;
        boolean inRb2 = false;
        boolean inRb3 = false;
        boolean inQm = false;
        boolean inQc = false;
        // Set once a qm or qc tag has been read; otherwise the quiz defaults are applied.
        boolean foundQm = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                // Inside a card only the nine field tags count, numbered 1 to 9 from vok01 to qw;
                // settings tags there are ignored. Names are compared ignoring case, so Karte and
                // karte match alike.
                if (inCard) {
                    if (tagName.equalsIgnoreCase("vok01")) {
                        inField = true;
                        currentField = 1;
                    } else if (tagName.equalsIgnoreCase("vok02")) {
                        inField = true;
                        currentField = 2;
                    } else if (tagName.equalsIgnoreCase("mean01")) {
                        inField = true;
                        currentField = 3;
                    } else if (tagName.equalsIgnoreCase("mean02")) {
                        inField = true;
                        currentField = 4;
                    } else if (tagName.equalsIgnoreCase("mean03")) {
                        inField = true;
                        currentField = 5;
                    } else if (tagName.equalsIgnoreCase("hide")) {
                        inField = true;
                        currentField = 6;
                    } else if (tagName.equalsIgnoreCase("turn")) {
                        inField = true;
                        currentField = 7;
                    } else if (tagName.equalsIgnoreCase("box")) {
                        inField = true;
                        currentField = 8;
                    } else if (tagName.equalsIgnoreCase("qw")) {
                        inField = true;
                        currentField = 9;
                    } else {
                        inField = false;
                    }
                } else if (tagName.equalsIgnoreCase("karte")) {
                    inCard = true;
                    inField = false;
                } else if (tagName.equalsIgnoreCase("voice")) {
                    inField = false;
                    inVoice = true;
                } else if (tagName.equalsIgnoreCase("rmode")) {
                    inField = false;
                    inRmode = true;
                } else if (tagName.equalsIgnoreCase("rv1")) {
                    inField = false;
                    inRv1 = true;
                } else if (tagName.equalsIgnoreCase("rv2")) {
                    inField = false;
                    inRv2 = true;
                } else if (tagName.equalsIgnoreCase("rb1")) {
                    inField = false;
                    inRb1 = true;
                } else if (tagName.equalsIgnoreCase("rb2")) {
                    inField = false;
                    inRb2 = true;
                } else if (tagName.equalsIgnoreCase("rb3")) {
                    inField = false;
                    inRb3 = true;
                } else if (tagName.equalsIgnoreCase("qm")) {
                    inField = false;
                    inQm = true;
                } else if (tagName.equalsIgnoreCase("qc")) {
                    inField = false;
                    inQc = true;
                } else {
                    inField = false;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String tagName = parser.getName();
                // Builds the card from the fields seen; a missing field stays empty. Only the text
                // 1 sets hidden, turn or qw, and only 1 or 2 set box, so box text 0 or anything
                // else keeps the constructor's box.
                if (tagName.equalsIgnoreCase("Karte")) {
                    Word word = new Word(front, frontHint, back1, back2, back3);
                    if (hideValue.equalsIgnoreCase("1")) {
                        word.hidden = true;
                    }
                    if (turn.equalsIgnoreCase("1")) {
                        word.turn = true;
                    }
                    if (boxValue.equalsIgnoreCase("1")) {
                        word.box = 1;
                    }
                    if (boxValue.equalsIgnoreCase("2")) {
                        word.box = 2;
                    }
                    if (qwValue.equalsIgnoreCase("1")) {
                        word.qw = true;
                    }
                    // cards.add drops the placeholder left by reset on the first card; the strings
                    // are then cleared so one card's values never leak into the next.
                    cards.add(word);
                    inCard = false;
                    inField = false;
                    front = "";
                    frontHint = "";
                    back1 = "";
                    back2 = "";
                    back3 = "";
                    hideValue = "";
                    turn = "";
                    boxValue = "";
                    qwValue = "";
                } else if (tagName.equalsIgnoreCase("voice")) {
                    // Empty text leaves the voice unchanged, and values are stored only when
                    // ReviewSettings is available.
                    if (!voice.isEmpty()) {
                        if (ReviewSettings.isAvailable()) {
                            ReviewSettings.setVoice(voice);
                        }
                        voice = "";
                    }
                    inField = false;
                    inVoice = false;
                } else if (tagName.equalsIgnoreCase("rmode")) {
                    if (!rmodeValue.isEmpty()) {
                        if (ReviewSettings.isAvailable()) {
                            // Any text other than 0 enables the option, so 1 and yes both turn it
                            // on; rv1 through rb3 follow the same rule.
                            ReviewSettings.setRmodeEnabled(!rmodeValue.equalsIgnoreCase("0"));
                        }
                        rmodeValue = "";
                    }
                    inField = false;
                    inRmode = false;
                } else if (tagName.equalsIgnoreCase("rv1")) {
                    if (!rv1Value.isEmpty()) {
                        if (ReviewSettings.isAvailable()) {
                            ReviewSettings.setRv1Enabled(!rv1Value.equalsIgnoreCase("0"));
                        }
                        rv1Value = "";
                    }
                    inField = false;
                    inRv1 = false;
                } else if (tagName.equalsIgnoreCase("rv2")) {
                    if (!rv2Value.isEmpty()) {
                        if (ReviewSettings.isAvailable()) {
                            ReviewSettings.setRv2Enabled(!rv2Value.equalsIgnoreCase("0"));
                        }
                        rv2Value = "";
                    }
                    inField = false;
                    inRv2 = false;
                } else if (tagName.equalsIgnoreCase("rb1")) {
                    if (!rb1Value.isEmpty()) {
                        if (ReviewSettings.isAvailable()) {
                            ReviewSettings.setRb1Enabled(!rb1Value.equalsIgnoreCase("0"));
                        }
                        rb1Value = "";
                    }
                    inField = false;
                    inRb1 = false;
                } else if (tagName.equalsIgnoreCase("rb2")) {
                    if (!rb2Value.isEmpty()) {
                        if (ReviewSettings.isAvailable()) {
                            ReviewSettings.setRb2Enabled(!rb2Value.equalsIgnoreCase("0"));
                        }
                        rb2Value = "";
                    }
                    inField = false;
                    inRb2 = false;
                } else if (tagName.equalsIgnoreCase("rb3")) {
                    if (!rb3Value.isEmpty()) {
                        if (ReviewSettings.isAvailable()) {
                            ReviewSettings.setRb3Enabled(!rb3Value.equalsIgnoreCase("0"));
                        }
                        rb3Value = "";
                    }
                    inField = false;
                    inRb3 = false;
                } else if (tagName.equalsIgnoreCase("qm")) {
                    // Text that is not an integer falls back to mode 1: abc sets 1 and 3 sets 3.
                    // An empty qm element sets nothing but still counts as found.
                    if (!qmValue.isEmpty()) {
                        int qm = 1;
                        try {
                            qm = Integer.parseInt(qmValue);
                        } catch (NumberFormatException e) {
                        }
                        AppSettings.setQuizMode(qm);
                        qmValue = "";
                    }
                    inField = false;
                    inQm = false;
                    foundQm = true;
                } else if (tagName.equalsIgnoreCase("qc")) {
                    if (!qcValue.isEmpty()) {
                        // Unparsable column text falls back to 0. Reading qc also sets foundQm, so
                        // a file with either tag skips the defaults below.
                        int qc = 0;
                        try {
                            qc = Integer.parseInt(qcValue);
                        } catch (NumberFormatException e) {
                        }
                        AppSettings.setQuizColumns(qc);
                        qcValue = "";
                    }
                    inField = false;
                    inQc = false;
                    foundQm = true;
                } else {
                    inField = false;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // Whitespace between tags also arrives as text, but inField is false after every
                // end tag and after the first text, so it never overwrites a card field.
                if (inField && inCard) {
                    switch (currentField) {
                        case 1:
                            front = parser.getText();
                            break;
                        case 2:
                            frontHint = parser.getText();
                            break;
                        case 3:
                            back1 = parser.getText();
                            break;
                        case 4:
                            back2 = parser.getText();
                            break;
                        case 5:
                            back3 = parser.getText();
                            break;
                        case 6:
                            hideValue = parser.getText();
                            break;
                        case 7:
                            turn = parser.getText();
                            break;
                        case 8:
                            boxValue = parser.getText();
                            break;
                        case 9:
                            qwValue = parser.getText();
                            break;
                    }
                } else if (inVoice) {
                    voice = parser.getText();
                } else if (inRmode) {
                    rmodeValue = parser.getText();
                } else if (inRv1) {
                    rv1Value = parser.getText();
                } else if (inRv2) {
                    rv2Value = parser.getText();
                } else if (inRb1) {
                    rb1Value = parser.getText();
                } else if (inRb2) {
                    rb2Value = parser.getText();
                } else if (inRb3) {
                    rb3Value = parser.getText();
                } else if (inQm) {
                    qmValue = parser.getText();
                } else if (inQc) {
                    qcValue = parser.getText();
                }
                // Only the first text event after a card field tag is taken.
                inField = false;
            }
            eventType = parser.next();
        }
        // Files with neither qm nor qc get quiz mode 1 and 0 columns.
        if (!foundQm) {
            AppSettings.setQuizMode(1);
            AppSettings.setQuizColumns(0);
        }
        // Runs once, after every setter above, and only when parsing reached the end of the
        // document without an exception.
        if (ReviewSettings.isAvailable()) {
            ReviewSettings.applyLoaded();
        }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Drops unsaved changes without writing them, so the save step inside openFile has nothing to
     * do. The file opens under its absolute path, named by its last path segment. A missing file
     * leaves no file open and a single placeholder card.
     */
    public static void loadFromPath(String path) {
        clearState();
        File file = new File(path);
        if (file.exists()) {
            String filename = file.getName();
            openFile(file.getAbsolutePath(), filename);
        }
    }

    /**
     * Clears dirty without writing, so any pending changes are discarded.
     */
    public static void clearState() {
        cards.reset();
        dirty = false;
        currentName = "";
        currentPath = "";
    }

    /**
     * Parse errors are printed and return false; cards read before the error stay loaded.
     */
    private static boolean loadSafely(String filename) {
        // Only the checked parser and I/O exceptions are caught here; unchecked exceptions pass on
        // to the caller of openFile.
        try {
            parseFile(filename);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Nothing is written until save, openFile or createFile runs saveIfDirty.
     */
    public static void setDirty(boolean isDirty) {
        dirty = isDirty;
    }

    /**
     * Writes to the current path; FileOutputStream truncates an existing file as soon as it opens.
     * A false result from an open or serializer failure makes saveIfDirty keep the dirty flag.
     */
    private static boolean writeFile() {
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(currentPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        XmlSerializer serializer = Xml.newSerializer();
        // The stream is closed on every path, also when the serializer throws.
        try (OutputStream closing = outputStream) {
            serializer.setOutput(outputStream, "UTF-16");
            serializer.startDocument(null, null);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "Vokabel");
            // Flags are written as 1 or 0, which parseFile reads back, treating any text but 0 as
            // on. The whole block is left out when ReviewSettings is unavailable.
            if (ReviewSettings.isAvailable()) {
                serializer.startTag(null, "voice");
                serializer.text(ReviewSettings.getVoiceName());
                serializer.endTag(null, "voice");

                serializer.startTag(null, "rmode");
                if (ReviewSettings.isReadVok()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rmode");

                serializer.startTag(null, "rv1");
                if (ReviewSettings.isReadVok1()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rv1");

                serializer.startTag(null, "rv2");
                if (ReviewSettings.isReadVok2()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rv2");

                serializer.startTag(null, "rb1");
                if (ReviewSettings.isReadBed1()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rb1");

                serializer.startTag(null, "rb2");
                if (ReviewSettings.isReadBed2()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rb2");

                serializer.startTag(null, "rb3");
                if (ReviewSettings.isReadBed3()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rb3");
            }
            // qm and qc are always written, so a saved file never falls back to the parse
            // defaults.
            serializer.startTag(null, "qm");
            serializer.text(String.valueOf(AppSettings.getQuizMode()));
            serializer.endTag(null, "qm");

            serializer.startTag(null, "qc");
            serializer.text(String.valueOf(AppSettings.getQuizColumns()));
            serializer.endTag(null, "qc");
            // Placeholders are not written, so a reset list saves with no Karte elements.
            int size = cards.size();
            for (int i = 0; i < size; i++) {
                Word card = cards.get(i);
                if (!card.placeholder) {
                    serializer.startTag(null, "Karte");
                    serializer.startTag(null, "vok01");
                    serializer.text(card.vok1);
                    serializer.endTag(null, "vok01");
                    serializer.startTag(null, "vok02");
                    serializer.text(card.vok2);
                    serializer.endTag(null, "vok02");
                    serializer.startTag(null, "mean01");
                    serializer.text(card.mean1);
                    serializer.endTag(null, "mean01");
                    serializer.startTag(null, "mean02");
                    serializer.text(card.mean2);
                    serializer.endTag(null, "mean02");
                    serializer.startTag(null, "mean03");
                    serializer.text(card.mean3);
                    serializer.endTag(null, "mean03");

                    serializer.startTag(null, "hide");
                    if (card.hidden) {
                        serializer.text("1");
                    } else {
                        serializer.text("0");
                    }
                    serializer.endTag(null, "hide");

                    serializer.startTag(null, "turn");
                    if (card.turn) {
                        serializer.text("1");
                    } else {
                        serializer.text("0");
                    }
                    serializer.endTag(null, "turn");

                    // Box values other than 1 or 2 are saved as 0, which parseFile does not map to
                    // a box.
                    serializer.startTag(null, "box");
                    if (card.box == 1) {
                        serializer.text("1");
                    } else if (card.box == 2) {
                        serializer.text("2");
                    } else {
                        serializer.text("0");
                    }
                    serializer.endTag(null, "box");

                    serializer.startTag(null, "qw");
                    if (card.qw) {
                        serializer.text("1");
                    } else {
                        serializer.text("0");
                    }
                    serializer.endTag(null, "qw");
                    serializer.endTag(null, "Karte");
                }
            }
            serializer.endTag(null, "Vokabel");
            serializer.endDocument();
            serializer.flush();
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes data, not cards, to any filename in writeFile's layout, but each Karte holds only the
     * five text fields. On reopening, hidden, turn and qw stay unset and box keeps the constructor
     * value. The current path, name and dirty flag are left alone.
     */
    public static boolean exportCards(String filename, ArrayList<Word> data) {
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        XmlSerializer serializer = Xml.newSerializer();
        // The stream is closed on every path, also when the serializer throws.
        try (OutputStream closing = outputStream) {
            serializer.setOutput(outputStream, "UTF-16");
            serializer.startDocument(null, null);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "Vokabel");
            if (ReviewSettings.isAvailable()) {
                serializer.startTag(null, "voice");
                serializer.text(ReviewSettings.getVoiceName());
                serializer.endTag(null, "voice");

                serializer.startTag(null, "rmode");
                if (ReviewSettings.isReadVok()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rmode");

                serializer.startTag(null, "rv1");
                if (ReviewSettings.isReadVok1()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rv1");

                serializer.startTag(null, "rv2");
                if (ReviewSettings.isReadVok2()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rv2");

                serializer.startTag(null, "rb1");
                if (ReviewSettings.isReadBed1()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rb1");

                serializer.startTag(null, "rb2");
                if (ReviewSettings.isReadBed2()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rb2");

                serializer.startTag(null, "rb3");
                if (ReviewSettings.isReadBed3()) {
                    serializer.text("1");
                } else {
                    serializer.text("0");
                }
                serializer.endTag(null, "rb3");
            }
            serializer.startTag(null, "qm");
            serializer.text(String.valueOf(AppSettings.getQuizMode()));
            serializer.endTag(null, "qm");

            serializer.startTag(null, "qc");
            serializer.text(String.valueOf(AppSettings.getQuizColumns()));
            serializer.endTag(null, "qc");
            int size = data.size();
            for (int i = 0; i < size; i++) {
                Word word = data.get(i);
                // Placeholders are skipped here too, so exporting a list holding only the
                // placeholder gives a file with settings and no cards.
                if (!word.placeholder) {
                    serializer.startTag(null, "Karte");
                    serializer.startTag(null, "vok01");
                    serializer.text(word.vok1);
                    serializer.endTag(null, "vok01");
                    serializer.startTag(null, "vok02");
                    serializer.text(word.vok2);
                    serializer.endTag(null, "vok02");
                    serializer.startTag(null, "mean01");
                    serializer.text(word.mean1);
                    serializer.endTag(null, "mean01");
                    serializer.startTag(null, "mean02");
                    serializer.text(word.mean2);
                    serializer.endTag(null, "mean02");
                    serializer.startTag(null, "mean03");
                    serializer.text(word.mean3);
                    serializer.endTag(null, "mean03");
                    serializer.endTag(null, "Karte");
                }
            }
            serializer.endTag(null, "Vokabel");
            serializer.endDocument();
            serializer.flush();
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
