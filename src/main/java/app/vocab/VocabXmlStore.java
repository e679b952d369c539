/*
 * Keeps the vocabulary card list in one static CardList and moves it between memory and an XML
 * file. load takes the path from StoragePaths, writes out pending edits, then clears and re-parses
 * the file. Callers mark edits with setDirty(true), and flush or the next load writes the list
 * back. Reading collects each Karte element's fields into a Word. Writing emits the same element
 * names as UTF-16 XML and leaves out placeholder entries. If a write fails, the dirty flag stays
 * set and the in-memory list is kept rather than reloaded.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class VocabXmlStore {

    /**
     * Set only by load. writeFile and reload both use it, so load must run before any flush can
     * write to the right file.
     */
    private static String filePath;
    private static boolean dirty = false;
    /**
     * Public and shared: parseCards appends to it and writeFile reads it. Code that edits it must
     * call setDirty(true) for the change to be saved.
     */
    public static CardList cards = new CardList();
    
    /**
     * The file is written only when an edit has marked the list dirty. A failed write keeps the
     * flag and returns false.
     */
    private static boolean flushIfDirty() {

        if (! dirty)
            return true;
        if (! writeFile())
            return false;
        dirty = false;
        return true;
    }

    /**
     * Clears and re-parses only when pending edits were written or there were none; otherwise the
     * unsaved list stays in memory untouched.
     */
    private static void reload() {
        if (flushIfDirty()) {
            cards.reset();
            parseQuietly(filePath);
        }
    }

    /**
     * The return value tells callers whether pending edits reached the file. On false the edits
     * stay marked, so the next flush or load tries the write again.
     */
    public static boolean flush() {
        return flushIfDirty();
    }

    /**
     * Appends one Word per Karte element, in file order, without clearing cards first, so callers
     * reset the list beforehand. Tag names compare case-insensitively, which is how the Karte
     * written by writeFile matches "karte". Field tags count only inside a card.
     */
    private static void parseCards(String filepath) throws IOException, XmlPullParserException {

        String vok01 = "", vok02 = "", mean01 = "", mean02 = "", mean03 = "";
        String entryHidden = "", entryTurned = "";
        int eventType = -1;
        boolean isKartensatz = false;
        boolean isTag = false;
        int i = 0;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        InputStream in_s = new BufferedInputStream(new FileInputStream(filepath));
        try {
        // With a null encoding the parser works out the encoding from the document itself, which
        // is how the UTF-16 output of writeFile is read back.
        parser.setInput(in_s, null);

        // Moves past START_DOCUMENT, so the loop starts on the first element.
        parser.next();
        eventType = parser.getEventType();

        // isTag stays set only from a known field start tag up to the following event
        while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        isTag = true;

                        String strTag = parser.getName();
                        if (isKartensatz) {

                            // i records which field the next text event fills; the values 1 to 7
                            // select the branches of the TEXT switch below.
                            if (strTag.equalsIgnoreCase("vok01"))
                                i = 1;
                            else if (strTag.equalsIgnoreCase("vok02"))
                                i = 2;
                            else if (strTag.equalsIgnoreCase("mean01"))
                                i = 3;
                            else if (strTag.equalsIgnoreCase("mean02"))
                                i = 4;
                            else if (strTag.equalsIgnoreCase("mean03"))
                                i = 5;
                            else if (strTag.equalsIgnoreCase("hide"))
                                i = 6;
                            else if (strTag.equalsIgnoreCase("turn"))
                                i = 7;
                            else
                                isTag = false;

                        } else {
                            if (strTag.equalsIgnoreCase("karte")) {
                                isKartensatz = true;
                            }
                            isTag = false;
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // An empty element produces no TEXT event, so its field keeps the value it
                        // had; for the five text fields that is "" after the reset at each card's
                        // end.
                        if (isTag && isKartensatz) {
                            switch (i) {
                                case 1:
                                    vok01 = parser.getText();
                                    break;
                                case 2:
                                    vok02 = parser.getText();
                                    break;
                                case 3:
                                    mean01 = parser.getText();
                                    break;
                                case 4:
                                    mean02 = parser.getText();
                                    break;
                                case 5:
                                    mean03 = parser.getText();
                                    break;
                                case 6:
                                    entryHidden = parser.getText();
                                    break;
                                case 7:
                                    entryTurned = parser.getText();
                                    break;
                            }
                        }
                        isTag = false;
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("karte")) {
                            // hier Daten speichern
                            Word item = new Word(vok01, vok02, mean01, mean02, mean03);
                            // Only the text "1" sets a flag; "0" or any other text leaves it
                            // false.
                            if (entryHidden.equalsIgnoreCase("1"))
                                item.hidden = true;
                            if (entryTurned.equalsIgnoreCase("1"))
                                item.turn = true;
                            cards.add(item);
                            // Clearing the text fields keeps the next card from inheritting them.
                            // Clearing isKartensatz makes field tags between cards be ignored.
                            vok01 = "";
                            vok02 = "";
                            mean01 = "";
                            mean02 = "";
                            mean03 = "";
                            isKartensatz = false;
                        }
                        // Clearing isTag here means whitespace between elements, such as the
                        // indentation writeFile emits, never lands in a field.
                        isTag = false;
                        break;
                    default:
                        break;
                }

            eventType = parser.next();

        }

        } finally {
            in_s.close();
        }
    }

    /**
     * Drops the list and any pending edits without writing the file.
     */
    public static void resetCards() {
        cards.reset();
        dirty = false;
    }

    /**
     * Pending edits are written first. The list is then cleared even when the file does not
     * exist, so a missing file loads as an empty list.
     */
    public static void load() {
        File vFile = StoragePaths.getVocabFile();
        filePath = vFile.toString();
        // Example: with dirty true and a successful write, the list is cleared here. reload then
        // finds dirty false, clears again and parses. If the write fails, neither clear happens,
        // and reload runs writeFile once more.
        if (flushIfDirty())
            cards.reset();
        if (vFile.exists())
            reload();
    }

    /**
     * Errors are printed and swallowed. cards then holds the cards completed before the error, and
     * callers cannot tell a partial load from a full one.
     */
    private static void parseQuietly(String filepath) {
        try {
            parseCards(filepath);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setDirty(boolean b) {
        dirty = b;
    }

    /**
     * Returns false when the file cannot be opened or serializing fails. Opening with
     * FileOutputStream truncates any existing file.
     */
    private static boolean writeFile() {
        OutputStream out_s = null;
        try {
            out_s = new BufferedOutputStream(new FileOutputStream(filePath));
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        XmlSerializer serializer = Xml.newSerializer();

        // The stream is closed on every path, also when the serializer throws.
        try (OutputStream closing = out_s) {
            serializer.setOutput(out_s, "UTF-16");
            serializer.startDocument(null, null);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            String tag01 = "Vokabel";
            serializer.startTag(null, tag01);

            int nSize = cards.size();

            for (int i=0; i < nSize; i++) {

                Word entry = cards.get(i);
                // Placeholder entries are never written, so they are gone after a save followed by
                // a reload.
                if (entry.placeholder)
                    continue;

                // new item
                String tag00 = "Karte";
                serializer.startTag(null, tag00);

                String tag1 = "vok01";
                serializer.startTag(null, tag1);
                serializer.text(entry.vok1);
                serializer.endTag(null, tag1);

                tag1 = "vok02";
                serializer.startTag(null, tag1);
                serializer.text(entry.vok2);
                serializer.endTag(null, tag1);

                tag1 = "mean01";
                serializer.startTag(null, tag1);
                serializer.text(entry.mean1);
                serializer.endTag(null, tag1);

                tag1 = "mean02";
                serializer.startTag(null, tag1);
                serializer.text(entry.mean2);
                serializer.endTag(null, tag1);

                tag1 = "mean03";
                serializer.startTag(null, tag1);
                serializer.text(entry.mean3);
                serializer.endTag(null, tag1);

                tag1 = "hide";
                serializer.startTag(null, tag1);
                // hide and turn are written as "1" or "0", matching the "1" test in parseCards.
                if (entry.hidden)
                    serializer.text("1");
                else
                    serializer.text("0");
                serializer.endTag(null, tag1);

                tag1 = "turn";
                serializer.startTag(null, tag1);
                if (entry.turn)
                    serializer.text("1");
                else
                    serializer.text("0");
                serializer.endTag(null, tag1);

                serializer.endTag(null, tag00); //end item
            }

            serializer.endTag(null, tag01); //end Vokabel
            serializer.endDocument(); //end document
            serializer.flush();
            if (out_s != null)
                out_s.close();

        } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
        } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
        } catch(IOException e) {
                e.printStackTrace();
                return false;
        }
        return true;
    }
}
