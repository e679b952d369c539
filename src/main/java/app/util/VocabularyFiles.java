/*
 * Reads a .vok file as XML with a pull parser and writes one CSV line for each Karte element. In
 * the other direction it parses the CSV text character by character into Word cards and hands them
 * to VocabStore.exportCards, which writes the .vok file. quote and the parser's quoted state
 * follow the same rules, so text written by one can be read back by the other. Both public methods
 * print any exception and return false.
 */
package app.util;

import app.vocab.VocabStore;
import app.vocab.Word;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Converts between .vok and .csv. A .csv line holds one card: the five texts in .vok order,
 * separated by ';'. A text holding ';', '"' or a line break is quoted with '"', an inner '"'
 * doubled. UTF-8, no header line.
 */
public class VocabularyFiles {

    /**
     * Index i is the field's position both in a CSV line and in the Word constructor.
     */
    private static final String[] TAGS = {"vok01", "vok02", "mean01", "mean02", "mean03"};

    public static boolean convertXmlToCsv(String vokPath, String csvPath) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(vokPath));
             Writer out = new OutputStreamWriter(Files.newOutputStream(Paths.get(csvPath)), StandardCharsets.UTF_8)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            // fields is non-null only inside a Karte, so text tags outside a card are ignored;
            // field is the index of the tag being read, or -1 when none is.
            String[] fields = null;
            int field = -1;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase("Karte")) {
                        fields = new String[] {"", "", "", "", ""};
                    }
                    // Reset on every start tag, so the text of an unknown tag nested in a card is
                    // not stored.
                    field = -1;
                    for (int i = 0; i < TAGS.length; i++) {
                        if (fields != null && tag.equalsIgnoreCase(TAGS[i])) {
                            field = i;
                        }
                    }
                } else if (event == XmlPullParser.TEXT && field >= 0) {
                    fields[field] = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    field = -1;
                    // A card with no text tags still gives a line of four semicolons.
                    if (parser.getName().equalsIgnoreCase("Karte") && fields != null) {
                        for (int i = 0; i < fields.length; i++) {
                            out.write((i > 0 ? ";" : "") + quote(fields[i]));
                        }
                        out.write("\n");
                        fields = null;
                    }
                }
            }
            return true;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean convertCsvToXml(String csvPath, String vokPath) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(csvPath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        ArrayList<Word> cards = new ArrayList<>();
        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        // Example: the line a;"b;""c""";d gives the fields a, b;"c" and d, and addCard pads them
        // with two empty fields.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append(c);
                    i++;
                } else {
                    // A single quote ends the quoted part; later characters join the same field,
                    // and a quote outside quotes starts a quoted part even in the middle of a
                    // field.
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ';') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                // A \r\n pair ends one line, not two; inside quotes, any line break stays part of
                // the text.
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                addCard(cards, fields, field);
            } else {
                field.append(c);
            }
        }
        // Ends the last line when the text has no final line break; after a final break the field
        // list is empty and addCard adds nothing.
        addCard(cards, fields, field);
        return VocabStore.exportCards(vokPath, cards);
    }

    // Ends a line; an empty line gives no card, missing fields stay empty.
    private static void addCard(ArrayList<Word> cards, ArrayList<String> fields, StringBuilder field) {
        fields.add(field.toString());
        field.setLength(0);
        // A line holding only ";" has two empty fields and still gives an all-empty card; any
        // fields after the fifth are dropped.
        if (fields.size() > 1 || !fields.get(0).isEmpty()) {
            while (fields.size() < 5) {
                fields.add("");
            }
            cards.add(new Word(fields.get(0), fields.get(1), fields.get(2), fields.get(3), fields.get(4)));
        }
        fields.clear();
    }

    /**
     * \r counts as well, since the parser treats it as a line end outside quotes. Example: say
     * "hi" becomes "say ""hi""".
     */
    private static String quote(String field) {
        if (field.contains(";") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }
}
