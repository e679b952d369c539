package app.util;

import java.io.File;

public class FileDeleter {

    // Deletes a file, or a folder with everything in it.
    public static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file, so files skip the loop.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are not checked; a folder that keeps a child fails at its own
                // delete.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
