package app.util;

import java.io.File;
import java.util.Arrays;

public class FileLister {

    // The entries of a folder sorted by name, or null when dir is no folder.
    public static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            // Files are ordered by comparing their path strings, with case handled as the platform
            // does.
            Arrays.sort(files);
        }
        return files;
    }
}
