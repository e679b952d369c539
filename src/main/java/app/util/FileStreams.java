/*
 * Copies bytes from a file to a stream, from a stream to a file, or from one file to another. All
 * three routes run through one 8 KB buffer loop, which closes both streams when it ends.
 */
package app.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies between files and streams. Errors are printed and reported as false; both streams are
 * closed.
 */
public class FileStreams {

    /**
     * Reads until read returns -1; the finally block closes in and out whether the copy succeeded
     * or failed, so callers must not use either stream afterwards.
     */
    private static boolean copy(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean writeStreamToFile(InputStream in, String path) {
        try {
            return copy(in, new FileOutputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFileToStream(String path, OutputStream out) {
        try {
            return copy(new FileInputStream(path), out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds on writeFileToStream, which closes the output stream it is given.
     */
    public static boolean copyFile(String src, String dst) {
        try {
            return writeFileToStream(src, new FileOutputStream(dst));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
