// Stand-in for the device's document storage (Storage Access Framework provider and its folders): a plain folder on disk.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Answers the calls the project and transfer screens make: query of a tree folder and of its
 * children, createDocument, deleteDocument and openFile. A document id is the path relative to
 * the root folder, so the tree "Download" is root/Download and its file "a.vok" is
 * "Download/a.vok".
 */
public class FolderDocumentProvider extends ContentProvider {
    public static final String AUTHORITY = "stubs.documents";

    private File root;

    /** The folder that holds the device's documents. */
    public static File rootFolder(android.content.Context context) {
        return new File(context.getFilesDir().getParentFile(), "device");
    }

    /** The Uri the folder picker hands back for the top-level folder name. */
    public static Uri treeUri(String name) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, name);
    }

    @Override
    public boolean onCreate() {
        root = rootFolder(getContext());
        return root.mkdirs() || root.isDirectory();
    }

    private File fileOf(String documentId) {
        return new File(root, documentId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        if ("children".equals(uri.getLastPathSegment())) {
            File[] files = fileOf(id).listFiles();
            if (files != null) {
                for (File file : files) {
                    addRow(cursor, projection, id + "/" + file.getName(), file);
                }
            }
        } else if (fileOf(id).exists()) {
            addRow(cursor, projection, id, fileOf(id));
        }
        return cursor;
    }

    private void addRow(MatrixCursor cursor, String[] projection, String id, File file) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Other columns, including the MIME type, stay null here; a real documents provider
            // fills them and gives folders Document.MIME_TYPE_DIR.
            if (DocumentsContract.Document.COLUMN_DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (DocumentsContract.Document.COLUMN_DOCUMENT_ID.equals(projection[i])) {
                row[i] = id;
            }
        }
        cursor.addRow(row);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String id = DocumentsContract.getDocumentId(uri);
        Bundle out = new Bundle();
        if ("android:createDocument".equals(method)) {
            String newId = id + "/" + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            try {
                // This always makes a plain file, whatever MIME type is asked for; a real provider
                // makes a folder for Document.MIME_TYPE_DIR.
                fileOf(newId).createNewFile();
            } catch (IOException e) {
                return null;
            }
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, newId));
        } else if ("android:deleteDocument".equals(method)) {
            fileOf(id).delete();
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
