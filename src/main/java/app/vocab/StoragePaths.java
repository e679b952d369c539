package app.vocab;

import android.content.Context;
import android.content.res.Resources;

import app.util.FileStreams;

import java.io.File;

import de.selrilor.vokabeltrainer.R;

/**
 * Folders of the app, all in its own files folder so that no permission is needed. The home
 * folder holds the vocabulary files; the temp folder beside it holds staging files, which must
 * never lie inside the home folder (a project is made by zipping the home folder and opened by
 * wiping it). Paths are absolute and have no trailing separator.
 */
public class StoragePaths {

    /**
     * Each raw resource is unpacked by addExample to a file named after its resource entry name
     * plus ".vok".
     */
    private static final int[] EXAMPLES = {R.raw.englisch, R.raw.franzoesisch};

    /**
     * Both paths stay empty until an instance is built, so every static method relies on the
     * constructor having run first.
     */
    private static String homePath = "";
    private static String tempPath = "";

    /**
     * The constructor only sets the shared static paths; refresh creates the folders.
     */
    public StoragePaths(Context context) {
        File base = context.getFilesDir();
        homePath = new File(base, "Vokabeln").getAbsolutePath();
        tempPath = new File(base, "temp").getAbsolutePath();
    }

    /**
     * The context is not used; this only makes sure both folders exist.
     */
    public static void register(Context context) {
        refresh();
    }

    /**
     * Drops the staging files that imports and exports leave behind.
     */
    public static void unregister() {
        // listFiles gives null when the temp folder is missing. Only the top level is cleared, and
        // a subfolder that still holds files is left in place.
        File[] files = new File(tempPath).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void refresh() {
        // mkdirs also creates missing parents, and its result is ignored, so an existing folder is
        // fine.
        new File(homePath).mkdirs();
        new File(tempPath).mkdirs();
    }

    public static String getHomePath() {
        return homePath;
    }

    public static String getTempDir() {
        return tempPath;
    }

    public static File getVocabFile() {
        return new File(homePath, "Clipboard.vok");
    }

    /**
     * Unpacks the example vocabulary files into the home subfolder name.
     */
    public static void addExample(Context context, String name) {
        File dir = new File(homePath, name);
        dir.mkdirs();
        Resources res = context.getResources();
        for (int id : EXAMPLES) {
            File target = new File(dir, res.getResourceEntryName(id) + ".vok");
            FileStreams.writeStreamToFile(res.openRawResource(id), target.getPath());
        }
    }
}
