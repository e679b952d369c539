/*
 * Lets the user pick a storage folder through the system document-tree picker, lists the .vtp
 * project files in it, and imports or exports the chosen one. loadTree queries the folder's name
 * and children through the content resolver and hands the rows to showItems, which installs a
 * fresh adapter and clears the selection. Row 0 reopens the picker, and a picked file row enables
 * the open button. That button shows OpenProjectDialog, whose onProjectChosen runs importProject
 * or exportProject. Long presses go through DeleteConfirmDialog to deleteDocument, which reloads
 * the list, and the folder URI is kept in DevicePrefs and in the saved instance state.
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.about.MessageBanner;
import app.util.FileStreams;
import app.util.StorageHelper;
import app.vocab.DevicePrefs;
import app.vocab.StoragePaths;
import de.selrilor.vokabeltrainer.R;

public class ProjectOpenFragment extends Fragment implements DeleteConfirmDialog.DeleteListener, OpenProjectDialog.ProjectChosenListener {
    /**
     * Document id and display name of the picked project row. Both are "" when nothing is picked,
     * and the open button does nothing while the id is empty.
     */
    private String selectedName;
    private String selectedDocId;
    /**
     * Document URI built from the picked tree URI. It still carries the tree id, so later calls
     * can build child document URIs from it. It is null until loadTree gets that far.
     */
    private Uri treeUri;
    private TextView selectedText;
    private RecyclerView recyclerView;
    private VokListAdapter adapter;
    /**
     * Label of the row that opens the folder picker, read in onCreateView before any list is
     * built.
     */
    private String deviceHint;
    private MessageBanner snackbarHelper;
    private StorageHelper archiver;

    /**
     * Bundle keys for onSaveInstanceState; only the tree URI and the selected row position are
     * written there.
     */
    private final String treeUriKey = "CURRENT_ZIELORDNER_URI_STATE_KEY";
    private final String selectedVokKey = "MSELECTED_VOK_STATE_KEY";
    private final String selectedNameKey = "MSELECTED_VOKNAME_STATE_KEY";
    private final String selectedPosKey = "MSELECTED_ITEM_POS_STATE_KEY";

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is started; requestTreeAccess launches it.
     */
    ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    handleResult(result);
                }
                public void handleResult(ActivityResult result) {
                    // keep access to the chosen folder and list its projects
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = result.getData();
                        if (resultData != null) {
                            Uri uri = resultData.getData();
                            Context ctx = getActivity();
                            if (ctx != null && uri != null) {
                                // Persisting the grant lets the URI that loadTree stores in
                                // DevicePrefs be queried again after the app restarts, which
                                // loadInitialTree relies on.
                                ctx.getContentResolver().takePersistableUriPermission(
                                        uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            loadTree(uri);
                        }
                    }
                }
            });

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_project_open, container, false);
        Button btnOpen = root.findViewById(R.id.item1);
        ImageButton btnCancel = root.findViewById(R.id.item2);
        selectedText = root.findViewById(R.id.itemSelectedText);
        recyclerView = root.findViewById(R.id.datei_recycler_view);
        TextView snackbarTxt = root.findViewById(R.id.snackbar);
        snackbarHelper = new MessageBanner(snackbarTxt);
        archiver = new StorageHelper();
        deviceHint = getString(R.string.device_hint);
        // Selection starts empty; showItems clears it again on every list build.
        selectedDocId = "";
        selectedName = "";

        // On recreation the saved folder is reloaded instead of the DevicePrefs one. An empty
        // saved string makes both tree queries fail, so only the picker row and the default
        // "Device" row appear.
        if (savedInstanceState != null) {
            loadTree(Uri.parse(savedInstanceState.getString(treeUriKey, "")));
            // loadTree ends in showItems, so the adapter exists here. Position -1 is what
            // onSaveInstanceState writes when there was no adapter.
            if (adapter != null) {
                int pos = savedInstanceState.getInt(selectedPosKey, -1);
                adapter.selectItemAt(pos);
            }
        } else {
            loadInitialTree();
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Zurückgehen
                Activity aktivity = getActivity();
                if (aktivity != null) {
                    // Leaves with RESULT_CANCELED so the caller can tell that nothing was imported
                    // or exported.
                    aktivity.setResult(Activity.RESULT_CANCELED);
                    aktivity.finish();
                }
            }
        });
        btnOpen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vokabelprojekt laden
                if (!selectedDocId.isEmpty()) {
                    showOpenDialog();
                }
            }
        });
        return root;
    }

    /**
     * The tree picker intent exists from API 21 on. On older devices, or when no app handles it, a
     * click on row 0 has no effect.
     */
    private void requestTreeAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent openTree = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            try {
                pickerLauncher.launch(openTree);
            } catch (ActivityNotFoundException ignored) {}
        }
    }

    /**
     * Closes a cursor or stream and discards checked exceptions from close. Runtime exceptions are
     * rethrown, so programming errors still surface.
     */
    private void closeQuietly(AutoCloseable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {}
        }
    }

    /**
     * Builds rows in a fixed order: index 0 is the picker row, index 1 the folder's display name,
     * then one row per .vtp child. Each query has its own try block, so a failure in one still
     * lets the other run, and the rows gathered so far are shown.
     */
    private void loadTree(Uri treeUri){
        ArrayList<DocumentEntry> entries = new ArrayList<>();
        entries.add(new DocumentEntry(deviceHint, null, true));
        Cursor cursor = null;
        // Fallback label used when the name query fails or returns no rows; when there are several
        // rows, the loop keeps the last name.
        String deviceName = "Device";
        String[] columns = new String[] {
                DocumentsContract.Document.COLUMN_DISPLAY_NAME
        };
        try {
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                    DocumentsContract.getTreeDocumentId(treeUri));
            // Stored before the query, so a failing query still leaves the folder set for deletes
            // and imports and for the DevicePrefs write below.
            this.treeUri = docUri;
            cursor = getActivity().getContentResolver().query(docUri, columns, null, null, null);
            while (cursor.moveToNext()) {
                deviceName = cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            closeQuietly(cursor);
            // Reset so the second finally block does not close the first cursor again if the
            // second query fails before assigning a new one.
            cursor = null;
        }
        entries.add(new DocumentEntry(deviceName, null, true));
        columns = new String[] {
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
        };
        try{
            // Only the direct children of the tree root are listed; subfolders are not entered.
            Uri docUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                    DocumentsContract.getTreeDocumentId(treeUri));
            cursor = getActivity().getContentResolver().query(docUri, columns, null, null, null);
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(0);
                String documentId = cursor.getString(1);
                // The suffix test ignores case, so "Words.VTP" is listed. A row with a null name
                // throws, and the catch below drops the rows after it.
                if (displayName.toLowerCase().endsWith(".vtp")){
                    entries.add(new DocumentEntry(displayName, documentId, false));
                }
            }
        } catch (Exception ignored) {
        } finally {
            closeQuietly(cursor);
        }
        // Replaces the adapter, which also clears any previous selection.
        showItems(entries);
        // Saving here lets loadInitialTree reopen the same folder on the next start without the
        // picker.
        if (this.treeUri != null) {
            DevicePrefs.setDeviceUri(this.treeUri.toString());
        }
    }

    /**
     * Without a stored folder, both leading rows show the picker label. This keeps the picker at
     * index 0 and the folder slot at index 1, the same layout loadTree builds.
     */
    private void loadInitialTree() {
        String saved = DevicePrefs.getDeviceUri();
        if (!saved.isEmpty()) {
            loadTree(Uri.parse(saved));
        } else {
            ArrayList<DocumentEntry> entries = new ArrayList<>();
            entries.add(new DocumentEntry(deviceHint, null, true));
            entries.add(new DocumentEntry(deviceHint, null, true));
            showItems(entries);
        }
    }

    private void showItems(ArrayList<DocumentEntry> items) {
        // Vokabeldatenbank in RecycleView anzeigen
        selectedDocId = "";
        selectedName = "";
        // The status text shows "0" until a file row is picked.
        setStatusText("0");
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VokListAdapter(items);
        adapter.enableSelectMode();

        // Listener für Adapter definieren
        adapter.setItemListener(new VokListAdapter.VokItemListener() {
            @Override
            public void onSelected(String path) {
                // wird hier nicht benötigt
            }
            @Override
            public void onItemLongClick(int position, DocumentEntry item) {
                // Long press and the secondary action both open the delete dialog in mode 1 with
                // the row's document id, which comes back to deleteDocument.
                showDeleteDialog(position, item.getName(), 1, item.getDocumentId());
            }
            @Override
            public void onItemClick(int position, DocumentEntry item) {
                // Row 0 is the picker row in every list that loadTree or loadInitialTree builds.
                if (position == 0){
                    // open directory
                    requestTreeAccess();
                }
                // Rows built with the folder flag set, such as the two leading rows, leave the
                // selection unchanged.
                if (!item.isFolder()){
                    selectedDocId = item.getDocumentId();
                    selectedName = item.getName();
                    setStatusText(selectedName);
                }
            }
        });
        adapter.setSecActionListener(new VokListAdapter.SecActionListener() {
            @Override
            public void onSecActionClick(int position, DocumentEntry item) {
                showDeleteDialog(position, item.getName(), 1, item.getDocumentId());
            }
        });
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void showDeleteDialog(int pos, String name, int mode, String url) {
        // Zeige Dialog zum Löschen
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("INDEX_STATE_KEY", pos);
        args.putString("SELECTED_VOK_NAME_STATE_KEY", name);
        args.putInt("MODE_STATE_KEY", mode);
        args.putString("ID_STATE_KEY", url);
        // The child fragment manager is used for the dialog. The dialog answers through the
        // DeleteListener and ProjectChosenListener interfaces this class implements.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // A dialog still shown under the same tag is removed first, so repeated long presses keep
        // only one dialog. Adding the transaction to the back stack lets the back key dismiss it.
        androidx.fragment.app.Fragment prev = fm.findFragmentByTag("DialogDeleteNeu");
        if (prev != null) tx.remove(prev);
        tx.addToBackStack(null);
        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog();
        deleteDialog.setArguments(args);
        deleteDialog.show(tx, "DialogDeleteNeu");
    }

    private void showOpenDialog(){
        // call open dialog
        android.os.Bundle dialogBundle = new android.os.Bundle();
        // The current selection goes to the dialog, and onProjectChosen receives the id and name
        // back together with the import or export choice.
        dialogBundle.putString("SELECTED_VOK_STATE_KEY", selectedDocId);
        dialogBundle.putString("SELECTED_VOK_NAME_STATE_KEY", selectedName);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        androidx.fragment.app.Fragment prev = fm.findFragmentByTag("DialogProjectOpen");
        if (prev != null) {
            tx.remove(prev);
        }
        tx.addToBackStack(null);
        OpenProjectDialog openDialog = new OpenProjectDialog();
        openDialog.setArguments(dialogBundle);
        openDialog.show(tx, "DialogProjectOpen");
    }

    /**
     * Copies the picked document to tmp.zip in the temp directory, installs from that archive and
     * finishes with RESULT_OK. If the copy reports failure or any step throws, the screen stays
     * open with no message.
     */
    private void importProject(){
        if (!selectedDocId.isEmpty()){
            String tmpPath = StoragePaths.getTempDir() + File.separator + "tmp.zip";
            try {
                Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, selectedDocId);
                InputStream in = getActivity().getContentResolver().openInputStream(docUri);
                if (FileStreams.writeStreamToFile(in, tmpPath)) {
                    archiver.installFromZip(tmpPath);
                    Activity aktivity = getActivity();
                    if (aktivity != null) {
                        aktivity.setResult(Activity.RESULT_OK);
                        aktivity.finish();
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Uses the same copy as importProject, but the archive goes to installToSubdir with the folder
     * chosen in OpenProjectDialog.
     */
    private void exportProject(String destDir){
        if (!selectedDocId.isEmpty()){
            String tmpPath = StoragePaths.getTempDir() + File.separator + "tmp.zip";
            try {
                Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, selectedDocId);
                InputStream in = getActivity().getContentResolver().openInputStream(docUri);
                if (FileStreams.writeStreamToFile(in, tmpPath)) {
                    archiver.installToSubdir(tmpPath, destDir);
                    Activity aktivity = getActivity();
                    if (aktivity != null) {
                        aktivity.setResult(Activity.RESULT_OK);
                        aktivity.finish();
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    // Überschreibe die Fragment-Callback-Methode onSaveInstanceState
    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
        // An empty string is written when no folder is loaded, and -1 when no adapter exists;
        // onCreateView reads both back.
        savedInstanceState.putString(treeUriKey, treeUri != null ? treeUri.toString() : "");
        savedInstanceState.putInt(selectedPosKey, (adapter != null ? adapter.getSelectedIndex() : -1));
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setStatusText(String txt){
        if (selectedText != null) {
            selectedText.setText(txt);
        }
    }
    /**
     * Deletes through the content resolver, then reloads the folder, which rebuilds the adapter
     * and clears the selection. The confirmation appears only if no step threw.
     */
    void deleteDocument(boolean del, String docId){
        // delete entry; del=true
        if (!del) return;
        try {
            // docId is a document id inside the current tree, as passed in ID_STATE_KEY by
            // showDeleteDialog.
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
            DocumentsContract.deleteDocument(getActivity().getContentResolver(), docUri);
            loadTree(treeUri);
            // Bestätigung anzeigen
            if (snackbarHelper != null) {
                String successMsg = getString(R.string.activity_datei_VokExport_successTextDelete);
                snackbarHelper.showMessage(successMsg);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onDeleteChoice(boolean doDelete, int index, int mode, String name) {
        // index and mode variables are not used
        deleteDocument(doDelete, name);
    }

    @Override
    public void onProjectChosen(boolean export, String destDir, String selectedUrl, String selectedName) {
        // callback from OpenProjectDialog
        selectedDocId = selectedUrl;
        this.selectedName = selectedName;
        if (export) {
            exportProject(destDir);
        } else {
            importProject();
        }
    }

}
