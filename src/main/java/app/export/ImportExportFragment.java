/*
 * Shows two lists: the local vocabulary folder under the app's home path, browsable into
 * subfolders, and the .vok and .csv documents of a Storage Access Framework folder the user picks.
 * Choosing a device document and pressing import routes by extension. A .vok document is streamed
 * to a same-named .vok in the browsed folder, while a .csv is fetched to a temp file and
 * converted. If the target exists, an overwrite dialog answers through onOverwriteChoice with the
 * route's mode, and long clicks open a delete dialog answered through onDeleteChoice. The picked
 * folder URI is stored in DevicePrefs, and the browsed path and URI survive recreation through the
 * saved-state bundle.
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

import de.selrilor.vokabeltrainer.R;

import app.about.MessageBanner;
import app.util.FileLister;
import app.util.FileStreams;
import app.util.VocabularyFiles;
import app.vocab.DevicePrefs;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/*
    ImportExportFragment

    1) lists files present in a custom vocabulary folder, to enable user selection while doing an import
    2) lists files present on the device's SAF folder in order to do the import
    3) handles user events: * Delete files functionality
                            * Import a file from the device into the custom vocabulary folder
                            * "Overwrite"-scenarios
    4) import restrictions:
        the file to be imported has to be *.csv or *.vok
 */
public class ImportExportFragment extends Fragment implements DeleteConfirmDialog.DeleteListener,
                                                              OverwriteConfirmDialog.OverwriteListener {
    /**
     * rootPath is the home folder and currentPath the folder for the next refresh. browsePath is
     * the folder last listed and also the import target. selectedDocId and selectedName describe
     * the chosen device document and are empty when nothing is chosen.
     */
    private String rootPath, currentPath, rootLabel, browsePath, selectedDocId, selectedName, deviceLabel;
    private final String treeUriStateKey = "CURRENT_ZIELORDNER_URI_STATE_KEY";
    private final String browsePathStateKey = "CURRENT_PROJECT_PFAD_STATE_KEY";
    /**
     * This is the document URI of the picked folder's root. It keeps the tree segment, so it
     * serves as the base for child document URIs and can be passed back into openTreeUri.
     */
    private Uri zielordnerTreeUri;
    private TextView statusText;
    private FileListAdapter dateiAdapter;
    private VokListAdapter zordnerAdapter;
    private RecyclerView datei_recycler_view, zordner_recycler_view;
    private MessageBanner snackbarHelper;
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is started.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();

                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // pick content from external sources
                            Uri treeUri = data.getData();
                            Context ct = getActivity();
                            if (ct != null && treeUri != null) {
                                // Taking persistable read and write permission keeps the URI
                                // usable after a restart. loadInitialLocation relies on this when
                                // it reopens the stored URI.
                                ct.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            // Also reached with a null treeUri; openTreeUri then catches the
                            // failure and shows only the header rows.
                            openTreeUri(treeUri);
                        }
                    }
                }
            });

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.activity_vok_export, viewGroup, false);
        Button importStart = v.findViewById(R.id.item1);
        ImageButton close = v.findViewById(R.id.item2);
        statusText = v.findViewById(R.id.itemSelectedText);
        datei_recycler_view = v.findViewById(R.id.datei_recycler_view);
        zordner_recycler_view = v.findViewById(R.id.datei_recycler_view2);
        TextView snackbar = v.findViewById(R.id.snackbar);
        snackbarHelper = new MessageBanner(snackbar);
        rootLabel = getString(R.string.nav_dateimenu_hint1);
        deviceLabel = getString(R.string.device_hint);
        importStart.setText(getString(R.string.nav_dateimenu_import));
        currentPath = "";
        browsePath = "";
        selectedDocId = "";
        selectedName = "";
        rootPath = StoragePaths.getHomePath();
        // A non-null bundle means the fragment is being recreated, so the saved browsed path and
        // tree URI are restored. An empty saved URI makes openTreeUri fall back to the header
        // rows.
        if (bundle != null) {
            currentPath = bundle.getString(browsePathStateKey, "");
            browsePath = currentPath;
            refreshFileList();
            openTreeUri(Uri.parse(bundle.getString(treeUriStateKey, "")));
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                // The start folder comes from the launching intent. A missing extra leaves
                // currentPath null, which refreshFileList replaces with rootPath.
                currentPath = activity.getIntent().getStringExtra("ADRESS_KEY");
            }
            refreshFileList();
            loadInitialLocation();
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        });

        importStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Import runs only after a document row in the device list has been chosen.
                if (!selectedDocId.isEmpty()) {
                    startImport();
                }
            }
        });

        return v;
    }

    private static boolean isNullOrEmpty(String st) {
        return st == null || st.length() == 0;
    }

    /**
     * Rebuilds the local list for currentPath in this order: an optional back row, a header row,
     * then the folder's contents.
     */
    private void refreshFileList() {
        if (isNullOrEmpty(currentPath)) {
            currentPath = rootPath;
        }
        String currentVokPath = VocabStore.getCurrentPath();
        boolean backEntry = false;
        ArrayList<FileEntry> entries = new ArrayList<>();
        browsePath = currentPath;

        // Outside the root, a back row pointing to the parent is added first. For example, root /r
        // and currentPath /r/a/b give a row named b with path /r/a, and backEntry records that row
        // 0 is this back row.
        if (!browsePath.equals(rootPath)) {
            File currentFile = new File(currentPath);
            File parent = currentFile.getParentFile();

            String path = rootPath;
            String name = rootLabel;
            if (parent != null) {
                path = parent.getAbsolutePath();
                name = currentFile.getName();
            }
            entries.add(new FileEntry(name, path, true, false));
            backEntry = true;
        }

        // The header text is the path relative to the root, e.g. rootLabel followed by /a/b, which
        // assumes browsePath starts with rootPath. Its empty path means clicking the header sets
        // currentPath to "", which this method turns back into rootPath.
        String entrytext = rootLabel + browsePath.substring(rootPath.length());
        entries.add(new FileEntry(entrytext, "", true, false));

        // Only directories and .vok files are listed. A null result from FileLister leaves just
        // the back and header rows.
        File[] files = FileLister.listFiles(currentPath);
        if (files != null){
            for (File file : files) {
                String name = file.getName();
                String path = file.getAbsolutePath();
                if (file.isDirectory()) {
                    // Add entry for a subfolder
                    entries.add(new FileEntry(name, path, true, false));
                } else if (file.isFile() && name.endsWith(".vok")) {
                    // Add entry for a vocabulary file
                    boolean isCurrent = currentVokPath.equals(path);
                    // The row whose path equals VocabStore's current path is flagged as the
                    // default file.
                    entries.add(new FileEntry(name, path, false, isCurrent));
                }
            }
        }
        showFileList(entries, backEntry);
    }

    @Override
    public void onOverwriteChoice(boolean ok, String selection, String selectedVokPath, int mode) {
        // Mode 1 comes from importVokFile and means a direct stream copy; mode 2 comes from
        // importCsvFile and means CSV conversion.
        if(mode == 1){
            importToNewFile(ok, selection, selectedVokPath);
        } else if (mode == 2){
            overwriteImport(ok, selection, selectedVokPath);
        }
    }

    /**
     * Handles the mode 2 answer by replacing the existing .vok with the converted CSV. Any
     * exception, or a conversion that returns false, ends the import with no message and no
     * refresh.
     */
    void overwriteImport(boolean ok, String selection, String selectedVokPath) {

        if (!ok) {
            return;
        }

        try {
            Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(zielordnerTreeUri, selection);

            // copy the document to a local temp file before converting it
            String tmpPath = StoragePaths.getTempDir()+File.separator+"tmp.csv";

            // The temp path is fixed, so every CSV import goes through the same tmp.csv file.
            FileStreams.writeStreamToFile(getActivity().getContentResolver().openInputStream(fileUri), tmpPath);

            if(VocabularyFiles.convertCsvToXml(tmpPath, selectedVokPath)){
                if(snackbarHelper != null){
                    String message = getString(R.string.activity_datei_VokImport_successText);
                    snackbarHelper.showMessage(message);
                }
                // Clearing before the refresh sets the status to 0, and startImport then needs a
                // fresh selection before the next import.
                clearSelection();
                refreshFileList();
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Handles the mode 1 answer by streaming the chosen .vok document over the existing file with
     * no conversion. Only a FileNotFoundException from opening the document is caught.
     */
    void importToNewFile(boolean ok, String selection, String selectedVokPath) {
        if (!ok) {
            return;
        }

        try {
            if (selectedVokPath.isEmpty()) {
                return;
            }

            Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(zielordnerTreeUri, selection);
            FileStreams.writeStreamToFile(getActivity().getContentResolver().openInputStream(fileUri), selectedVokPath);

            if (snackbarHelper != null) {
                String message = getString(R.string.activity_datei_VokImport_successText);
                snackbarHelper.showMessage(message);
            }
            clearSelection();
            refreshFileList();
        } catch (FileNotFoundException e) {
            return;
        }
    }

    /**
     * The target keeps the document's base name inside browsePath, e.g. Words.vok in /r/a becomes
     * /r/a/Words.vok. If that file already exists, the overwrite dialog is shown instead of
     * writing.
     */
    private void importVokFile() {
            String selection = selectedDocId;
            String selectedVokPath = browsePath+ File.separator  + selectedName.substring(0, selectedName.length() - 4) + ".vok";
            File selectedVok = new File(selectedVokPath);

            if (selectedVok.exists()) {
                showOverwriteDialog(selection, selectedVok.toString(), 1);
            } else {
                // target vok still not existing
                try {
                    Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(zielordnerTreeUri, selection);
                    FileStreams.writeStreamToFile(getActivity().getContentResolver().openInputStream(fileUri), selectedVok.toString());
                    if (snackbarHelper != null) {
                        String message = getString(R.string.activity_datei_VokImport_successText);
                        snackbarHelper.showMessage(message);
                    }
                    clearSelection();
                    refreshFileList();
                } catch (FileNotFoundException e) {
                    return;
                }
            }
    }

    /**
     * Uses the same naming as importVokFile, so Words.csv in /r/a targets /r/a/Words.vok. The CSV
     * is first fetched to tmp.csv, and only a successful conversion shows the message and
     * refreshes the lists.
     */
    private void importCsvFile() {
        String selection = selectedDocId;
        String selectedVokPath = browsePath+ File.separator + selectedName.substring(0, selectedName.length() - 4) + ".vok";
        File selectedVok = new File(selectedVokPath);
        if (selectedVok.exists()) {
            showOverwriteDialog(selection, selectedVok.toString(), 2);
        } else {
            try {
                Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(zielordnerTreeUri, selection);

                // copy the document to a local temp file before converting it
                String tmpPath = StoragePaths.getTempDir()+File.separator+"tmp.csv";

                FileStreams.writeStreamToFile(getActivity().getContentResolver().openInputStream(fileUri), tmpPath);

                if(VocabularyFiles.convertCsvToXml(tmpPath, selectedVok.toString())){
                    if(snackbarHelper != null){
                        String message = getString(R.string.activity_datei_VokImport_successText);
                        snackbarHelper.showMessage(message);
                    }
                    clearSelection();
                    refreshFileList();
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Routes by the last four characters of selectedName, compared ignoring case. Notes.VOK goes
     * to importVokFile and anything else goes to importCsvFile; the device list only offers .vok
     * and .csv names. An empty browsePath falls back to rootPath first.
     */
    private void startImport() {
        if(!selectedDocId.isEmpty()){
            if(isNullOrEmpty(browsePath)){
                browsePath = rootPath;
            }
            if(!isNullOrEmpty(browsePath)){
                String extension = selectedName.substring(selectedName.length() - 4);
                if(extension.equalsIgnoreCase(".vok")){
                    importVokFile();
                } else {
                    importCsvFile();
                }
            }
        }
    }

    /**
     * Saves the tree URI as text, empty when none was opened, together with browsePath;
     * onCreateView reads both back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        String uriString = "";
        if (zielordnerTreeUri != null) {
            uriString = zielordnerTreeUri.toString();
        }
        outState.putString(treeUriStateKey, uriString);
        outState.putString(browsePathStateKey, browsePath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing until showDeviceList has created the adapter. Otherwise it empties the
     * selection, sets the status to 0 and calls the adapter's clearSelection.
     */
    private void clearSelection() {
        if (zordnerAdapter != null) {
            selectedDocId = "";
            selectedName = "";
            setStatusText("0");
            zordnerAdapter.clearSelection();
        }
    }

    private void setStatusText(String status) {
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * mode 2 deletion goes through the local list adapter, which deletes the file and its row.
     */
    void deleteListItem(boolean ok, int index) {
        if(!ok){
            return;
        }
        // An index of -1 is ignored, so nothing is removed and no message is shown.
        if (index != -1) {
            dateiAdapter.removeItem(index);
            if(snackbarHelper != null){
                String message = getString(R.string.activity_datei_VokExport_successTextDelete);
                snackbarHelper.showMessage(message);
            }
        }
    }

    /**
     * Mode 1 deletion removes the document through the provider, then reloads the device list from
     * the stored root URI. A FileNotFoundException skips both the reload and the message.
     */
    void deleteFile(boolean ok, String selection){
        if(!ok){
            return;
        }
        try {
            Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(zielordnerTreeUri, selection);
            DocumentsContract.deleteDocument(getActivity().getContentResolver(), fileUri);
            openTreeUri(zielordnerTreeUri);
            if(snackbarHelper != null){
                String message = getString(R.string.activity_datei_VokExport_successTextDelete);
                snackbarHelper.showMessage(message);
            }
        } catch (FileNotFoundException e) {
            return;
        }
    }

    @Override
    public void onDeleteChoice(boolean ok, int index, int mode, String selection){
        // Long clicks in the device list send mode 1; long clicks in the local list send mode 2.
        if (mode == 1) {
            deleteFile(ok, selection);
        } else if (mode == 2) {
            deleteListItem(ok, index);
        }
    }

    /**
     * Rebuilds the device list. Row 0 is the device label, which opens the folder picker when
     * clicked, and row 1 is the picked folder's display name. The folder's .vok and .csv children
     * follow in provider order.
     */
    private void openTreeUri(Uri treeUri) {
        ArrayList<DocumentEntry> entries = new ArrayList<>();
        entries.add(new DocumentEntry(deviceLabel, null, true));
        Cursor c = null;
        String columnName = "_display_name";
        String docIdName = "document_id";
        // This fallback name is kept when the root query fails or returns no rows. If there are
        // several rows, the last one wins.
        String extractedName="Device";


        try {
            // Assigned before the query, so the field changes even if the query fails later. If
            // building the URI throws, the previous value stays.
            zielordnerTreeUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            c = getActivity().getContentResolver().query(zielordnerTreeUri, new String[]{ columnName }, null, null, null);
            while (c.moveToNext()) {
                extractedName = c.getString(0);
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(c);
        }
        entries.add(new DocumentEntry(extractedName, null, true));
        try {
            // Names are matched in lower case, so Words.CSV is still listed. Failures are
            // swallowed and leave only the header rows.
            Uri location = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            c = getActivity().getContentResolver().query(location, new String[]{ columnName , docIdName }, null, null, null);
            while (c.moveToNext()) {
                String displayName = c.getString(0);
                String documentId = c.getString(1);
                if(displayName.toLowerCase().endsWith(".vok") | displayName.toLowerCase().endsWith(".csv")){
                    entries.add(new DocumentEntry(displayName, documentId, false));
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            closeQuietly(c);
        }

        showDeviceList(entries);

        // Storing the URI lets loadInitialLocation reopen the same folder on the next fresh start.
        if(zielordnerTreeUri != null) {
            DevicePrefs.setDeviceUri(zielordnerTreeUri.toString());
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT_TREE exists only from Lollipop on. On older versions, or when no picker
     * activity exists, nothing happens.
     */
    private void launchTreePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            try {
                resultLauncher.launch(intent);
            }
            catch (ActivityNotFoundException anf){}
        }
    }

    /**
     * Closes a cursor while ignoring checked exceptions from close; runtime exceptions still
     * propagate and null is skipped.
     */
    private void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (RuntimeException re) {
                // don't hide our errors
                throw re;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * With no stored URI, both header rows carry deviceLabel, so row 0 still opens the picker.
     */
    private void loadInitialLocation() {
        String storedpath = DevicePrefs.getDeviceUri();
        if (!storedpath.isEmpty()) {
            openTreeUri(Uri.parse(storedpath));
        } else {
            ArrayList<DocumentEntry> deviceEntries = new ArrayList<>();
            deviceEntries.add(new DocumentEntry(deviceLabel, null, true));
            deviceEntries.add(new DocumentEntry(deviceLabel, null, true));
            showDeviceList(deviceEntries);
        }
    }

    /**
     * A new adapter is built on every call, replacing the previous list and its row state.
     */
    private void showDeviceList(ArrayList<DocumentEntry> mDataset) {
        zordner_recycler_view.setHasFixedSize(false);
        RecyclerView.LayoutManager zordnerLayoutManager = new LinearLayoutManager(getContext());
        zordner_recycler_view.setLayoutManager(zordnerLayoutManager);
        zordnerAdapter = new VokListAdapter(mDataset);
        zordnerAdapter.enableSelectMode();
        zordnerAdapter.setItemListener(new VokListAdapter.VokItemListener() {
            @Override
            public void onItemClick(int index, DocumentEntry entry) {
                // Row 0 opens the picker. Rows flagged as folders never change the selection, so
                // only document rows set selectedDocId and show their name in the status text.
                if (index == 0) {
                    launchTreePicker();
                }
                if (!entry.isFolder()) {
                    // DocumentsProvider takes it's 'Document ids' from here:
                    selectedDocId=entry.getDocumentId();
                    selectedName=entry.getName();
                    setStatusText(selectedName);
                }
            }

            @Override
            public void onSelected(String uuid) {
                // do nothing
            }

            @Override
            public void onItemLongClick(int index, DocumentEntry entry) {
                // The selection is cleared first, so a document being deleted cannot stay selected
                // for import.
                clearSelection();
                showDeleteDialog(index, entry.getName(), 1, entry.getDocumentId());
            }
        });
        zordner_recycler_view.setAdapter(zordnerAdapter);
        RecyclerView.ItemAnimator itemAnimator = zordner_recycler_view.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when an item changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * The local list also gets a new adapter on each refresh. Every directory row, including the
     * back and header rows, navigates by setting currentPath and refreshing.
     */
    private void showFileList(ArrayList<FileEntry> mDataset, boolean backEntry) {
        datei_recycler_view.setHasFixedSize(false);
        RecyclerView.LayoutManager dateiLayoutManager = new LinearLayoutManager(getContext());
        datei_recycler_view.setLayoutManager(dateiLayoutManager);
        dateiAdapter = new FileListAdapter(mDataset, backEntry, false);
        dateiAdapter.setItemListener(new FileListAdapter.FileItemListener() {
            @Override
            public void onItemClick(int index, FileEntry entry) {
                if (entry.isDirectory()) {
                    currentPath = entry.getPath();
                    refreshFileList();
                }
            }

            @Override
            public void onItemLongClick(int index, FileEntry entry) {
                // Uses mode 2 with an empty id, because local deletion goes by row index through
                // deleteListItem.
                showDeleteDialog(index, entry.getName(), 2, "");
            }

            @Override
            public void onItemRemoved(FileEntry removedEntry) {
                // no impl
            }

            @Override
            public void onSelected(String uuid) {
                // no impl
            }
        });
        datei_recycler_view.setAdapter(dateiAdapter);
        RecyclerView.ItemAnimator itemAnimator = datei_recycler_view.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Any dialog still shown under the same tag is removed in the same transaction. Adding the
     * transaction to the back stack lets back dismiss the new dialog.
     */
    private void showDeleteDialog(int index, String selectedVokName, int mode, String id) {
        Bundle b = new Bundle();
        b.putInt("INDEX_STATE_KEY", index);
        b.putString("SELECTED_VOK_NAME_STATE_KEY", selectedVokName);
        b.putInt("MODE_STATE_KEY", mode);
        b.putString("ID_STATE_KEY", id);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("DialogDeleteNeu");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DeleteConfirmDialog newFragment = new DeleteConfirmDialog();
        newFragment.setArguments(b);
        newFragment.show(ft, "DialogDeleteNeu");
    }

    /**
     * Passes the document id, the existing target path and the mode, which onOverwriteChoice uses
     * to choose between the copy and conversion paths.
     */
    private void showOverwriteDialog(String selection, String selectedVok, int mode) {
        Bundle b = new Bundle();
        b.putString("ID_STATE_KEY", selection);
        b.putString("SELECTED_VOK_STATE_KEY", selectedVok);
        b.putInt("MODE_STATE_KEY", mode);
        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("DialogOverwriteImportNeu");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        OverwriteConfirmDialog newFragment = new OverwriteConfirmDialog();
        newFragment.setArguments(b);
        newFragment.show(ft, "DialogOverwriteImportNeu");
    }
}
