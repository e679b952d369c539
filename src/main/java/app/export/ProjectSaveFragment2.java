/*
 * Lets the user pick a folder through the system document picker, lists the .vtp files in it, and
 * saves the app's home directory there as a zipped .vtp file. onCreateView wires the views and
 * restores the folder, either from the saved instance state or from DevicePrefs. loadFolder
 * queries the folder tree, rebuilds the list through showFiles and stores the folder URI in
 * DevicePrefs. The picker callback registered in the constructor keeps read/write permission for
 * the chosen folder and then calls loadFolder. Saving zips into a temporary file, creates a
 * document in currentFolderUri and copies the temporary file into it, while deleting goes through
 * DeleteConfirmDialog, whose onDeleteChoice callback deletes the document and reloads the folder.
 */
package app.export;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.about.MessageBanner;
import app.util.FileStreams;
import app.util.ZipPacker;
import app.vocab.DevicePrefs;
import app.vocab.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class ProjectSaveFragment2 extends Fragment implements DeleteConfirmDialog.DeleteListener {

    /**
     * Document URI of the picked tree's root, set in loadFolder before the name query runs. It is
     * the parent for createDocument, the tree for deleteFile, and the value written to the saved
     * state. It stays null until a folder has been loaded.
     */
    private Uri currentFolderUri;

    private VokListAdapter fileAdapter;
    private String deviceHint;
    private EditText fileNameInput;
    private RecyclerView fileList;

    /**
     * Bundle key for currentFolderUri as a string; an empty string is stored when no folder is
     * known.
     */
    private final String folderUriStateKey = "CURRENT_ZIELORDNER_URI_STATE_KEY";
    ActivityResultLauncher<Intent> folderPickerLauncher;
    private MessageBanner snackbarHelper;

    public ProjectSaveFragment2() {
        // Registered in the constructor because registerForActivityResult must be called before
        // the fragment is created; registering later throws.
        folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled picker, or one that returns no intent, leaves the current folder and
                // list unchanged.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();

                    // Permission persistieren
                    Context context = getActivity();
                    if (context != null && uri != null) {
                        // Persisting the grant keeps access after the app restarts, so the URI
                        // that loadFolder stores in DevicePrefs can be reopened by
                        // loadSavedFolder.
                        context.getContentResolver().takePersistableUriPermission(uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    loadFolder(uri);
                }
            }
        });
    }

    /**
     * A query can fail before a cursor is assigned, so null is ignored. Runtime exceptions from
     * close still propagate, while checked ones are dropped so a failing close does not abort
     * loadFolder.
     */
    private void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception e) {
                // Ignore exceptions during close
            }
        }
    }

    private void openFolderPicker() {
        // ACTION_OPEN_DOCUMENT_TREE needs API 21, so on older devices tapping the picker row does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            try {
                folderPickerLauncher.launch(intent);
            } catch (ActivityNotFoundException e) {
                // No activity can handle the intent; ignore
            }
        }
    }


    /**
     * The list always starts with two folder rows: row 0 shows deviceHint and opens the picker
     * when clicked, and row 1 shows the picked folder's name, or deviceHint if the name query
     * fails.
     */
    private void loadFolder(Uri folderUri) {
        // Starts as the fallback label, so row 1 shows deviceHint when the name query throws or
        // returns no rows.
        String rootFolder = this.deviceHint;
        ArrayList<DocumentEntry> entries = new ArrayList<>();
        entries.add(new DocumentEntry(deviceHint,null,true));
        // Get the root folder's name
        String[] projectionRoot = new String[] { DocumentsContract.Document.COLUMN_DISPLAY_NAME };
        Cursor rootCursor = null;
        try {
            Uri rootUri = DocumentsContract.buildDocumentUriUsingTree(folderUri, DocumentsContract.getTreeDocumentId(folderUri));
            // Assigned before the query, so a failing name query still leaves this folder as the
            // target for saving and deleting.
            this.currentFolderUri = rootUri;
            rootCursor = getActivity().getContentResolver().query(rootUri, projectionRoot, null, null, null);
            // Each row overwrites rootFolder, so the last row's display name wins; a query for a
            // single document yields one row.
            while (rootCursor.moveToNext()) {
                rootFolder = rootCursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rootCursor);
        }
        entries.add(new DocumentEntry(rootFolder,null,true));
        // get children files of the root folder
        String[] projection = new String[] {
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_DOCUMENT_ID
        };
        Cursor childCursor = null;
        try {
            // Lists only the direct children of the tree root, not nested subfolders.
            Uri childUri = DocumentsContract.buildChildDocumentsUriUsingTree(folderUri, DocumentsContract.getTreeDocumentId(folderUri));
            childCursor = getActivity().getContentResolver().query(childUri, projection, null, null, null);
            while (childCursor.moveToNext()) {
                String name = childCursor.getString(0);
                String documentId = childCursor.getString(1);
                // The extension check ignores case, so "Deck.VTP" is listed and "notes.txt" is
                // dropped. Every row from index 2 on is a file that carries its document ID.
                if (name.toLowerCase().endsWith(".vtp")) {
                    entries.add(new DocumentEntry(name, documentId, false));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(childCursor);
        }

        showFiles(entries);
        // Persisted only after the list is shown; loadSavedFolder reads this value back on the
        // next fresh start.
        if (this.currentFolderUri != null) {
            DevicePrefs.setDeviceUri(this.currentFolderUri.toString());
        }
    }

    private void loadSavedFolder() {
        String uriString = DevicePrefs.getDeviceUri();

        // An empty preference means no folder was ever chosen. In that case two placeholder rows
        // keep the same layout, with row 0 as the picker and row 1 as the folder label, and
        // currentFolderUri stays null.
        if (!uriString.isEmpty()) {
            loadFolder(Uri.parse(uriString));
        } else {
            // Handle the case where no folder is saved
            ArrayList<DocumentEntry> entries = new ArrayList<>();
            entries.add(new DocumentEntry(deviceHint,null,true));
            entries.add(new DocumentEntry(deviceHint,null,true));
            showFiles(entries);
        }
    }

    private void showFiles(ArrayList<DocumentEntry> entries) {
        // A new layout manager and adapter are created on every call, so each reload replaces the
        // whole list and its listeners.
        fileList.setHasFixedSize(false);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        fileList.setLayoutManager(lm);
        fileAdapter = new VokListAdapter(entries);
        fileAdapter.setItemListener(new VokListAdapter.VokItemListener() {
            @Override
            public void onSelected(String documentId) {

            }

            @Override
            public void onItemLongClick(int position, DocumentEntry entry) {
                // Long-pressing any row opens the delete dialog in mode 1 with the row's document
                // ID; for the two folder rows that ID is null.
                int mode = 1;
                showDeleteDialog(position, entry.getName(), mode, entry.getDocumentId() );
            }
            @Override
            public void onItemClick(int position, DocumentEntry entry ) {

                // Only row 0 reacts to a plain click, by opening the picker; folder and file rows
                // beyond it ignore clicks.
                if (position == 0) {
                    // Handle folder picker action
                    openFolderPicker();
                }

            }
        });

        // The row's secondary action leads to the same delete dialog as a long press.
        fileAdapter.setSecActionListener(new VokListAdapter.SecActionListener() {
            @Override
            public void onSecActionClick(int position, DocumentEntry entry) {
                int mode = 1;
                showDeleteDialog(position, entry.getName(), mode, entry.getDocumentId());

            }
        });

        fileList.setAdapter(fileAdapter);
        RecyclerView.ItemAnimator itemAnimator = fileList.getItemAnimator();
        // Turning off change animations redraws changed rows directly instead of cross-fading
        // them.
        if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    private void showDeleteDialog(int position, String name, int mode, String documentId) {

        // The dialog receives the position, name, mode and document ID as arguments under these
        // keys.
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX_STATE_KEY", position);
        bundle.putString( "SELECTED_VOK_NAME_STATE_KEY", name);
        bundle.putInt(    "MODE_STATE_KEY", mode);
        bundle.putString( "ID_STATE_KEY", documentId);

        // Suchen nach vorher angezeigtem Dialog
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Removing an existing dialog with the same tag in the same transaction keeps at most one
        // delete dialog on screen.
        Fragment prev = fragmentManager.findFragmentByTag("DialogDeleteNeu");
        if (prev != null) {
            fragmentTransaction.remove(prev);   // vorger Dialog wird entfernt
        }
        // Adding to the back stack makes the back button pop this transaction and close the
        // dialog.
        fragmentTransaction.addToBackStack(null);
        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog();
        deleteDialog.setArguments(bundle);
        deleteDialog.show(fragmentTransaction, "DialogDeleteNeu");

    }

    private void showOverwriteDisabledDialog() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Same single-instance handling as the delete dialog, under its own tag.
        Fragment prev = fragmentManager.findFragmentByTag("DialogOverwriteDisabled");
        if (prev != null) {
            fragmentTransaction.remove(prev);   // vorger Dialog wird entfernt
        }
        fragmentTransaction.addToBackStack(null);
        OverwriteInfoDialog infoDialog = new OverwriteInfoDialog();
        infoDialog.show(fragmentTransaction, "DialogOverwriteDisabled");
    }

    private void saveFile() {

        // An empty name makes the save button do nothing.
        if (!fileNameInput.getText().toString().isEmpty()){
            // Input "Vocab" becomes "Vocab.vtp".
            String outFileName = fileNameInput.getText().toString() + ".vtp";

            // A name that already appears in the list is never overwritten; the info dialog is
            // shown instead. The check compares the exact display names held by the adapter.
            if (fileAdapter.findByName(outFileName) != null) {
                showOverwriteDisabledDialog();
                return;
            }
            String sourceDir = StoragePaths.getHomePath();                                 // Source directory of VT data
            // The temporary archive always has the same name, so each save replaces the previous
            // one.
            String targetFileName = StoragePaths.getTempDir() + File.separator + "tmp.vtp";  // Temporary file for zipping
            try {
                if (   new ZipPacker().pack(sourceDir, targetFileName ) ) {
                    // The new document is created under currentFolderUri with a generic MIME type
                    // and the typed name plus extension.
                    Uri fileUri = DocumentsContract.createDocument(getActivity().getContentResolver(), currentFolderUri, "*/*", outFileName);
                    if (fileUri != null) {
                        // The activity finishes with RESULT_OK only when both zipping and copying
                        // report success. Any false result leaves the screen open without a
                        // message.
                        if ( FileStreams.writeFileToStream( targetFileName, getActivity().getContentResolver().openOutputStream(fileUri ) ) ) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View vRoot = inflater.inflate(de.selrilor.vokabeltrainer.R.layout.activity_project_save, container, false);

        Button saveButton = vRoot.findViewById(de.selrilor.vokabeltrainer.R.id.item1);
        ImageButton cancelButton = vRoot.findViewById(de.selrilor.vokabeltrainer.R.id.item2);
        fileNameInput = vRoot.findViewById(de.selrilor.vokabeltrainer.R.id.dateiprojectSave_et1);

        fileList = vRoot.findViewById(de.selrilor.vokabeltrainer.R.id.datei_recycler_view);

        TextView snackbarView = vRoot.findViewById(de.selrilor.vokabeltrainer.R.id.snackbar);
        snackbarHelper = new MessageBanner(snackbarView);

        // deviceHint must be set before the folder is loaded, because both load paths use it for
        // their rows.
        deviceHint = getString(de.selrilor.vokabeltrainer.R.string.device_hint);

        // After a recreation such as a rotation, the folder comes from the bundle rather than from
        // DevicePrefs.
        if (savedInstanceState != null) {
            loadFolder(Uri.parse(savedInstanceState.getString(folderUriStateKey, "")));
        } else {  // post create state
            loadSavedFolder();
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Cancel finishes the host activity with RESULT_CANCELED and saves nothing.
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveFile();
            }
        });

        return vRoot;

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current folder URI to the bundle
        outState.putString(folderUriStateKey, (currentFolderUri != null) ? currentFolderUri.toString() : ""); //beim Rotieren des Bildschirms
        super.onSaveInstanceState(outState);
    }

    void deleteFile(boolean forReal, String documentId ) {
        // False means the user declined in the dialog, so nothing is deleted.
        if (!forReal) return;
        try {
            // Löschen der ausgewählten Datei
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(currentFolderUri, documentId);
            DocumentsContract.deleteDocument(getActivity().getContentResolver(), documentUri);
            // Reloading rebuilds the list so the deleted file's row disappears. Any exception
            // skips both the reload and the success message.
            loadFolder(currentFolderUri); //  Auktualisierung
            if (snackbarHelper != null) {
                snackbarHelper.showMessage(getString(de.selrilor.vokabeltrainer.R.string.activity_datei_VokExport_successTextDelete));
            }
        } catch (Exception e) {
        }

    }



    /**
     * Only forReal and documentId are used; the list index and the mode sent by the dialog are
     * ignored.
     */
    @Override
    public void onDeleteChoice(boolean forReal, int vokIndex, int mode, String documentId) {
        // call delete of File
        deleteFile(forReal, documentId );
    }

}
