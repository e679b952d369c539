/*
 * Exports a vocabulary file from the app's local storage into a folder the user picks through the
 * Storage Access Framework. One list browses local folders and their .vok files: listFolder builds
 * the entries, setupFileList wires them, and tapping a file records selectedPath and selectedName.
 * The other list, built by loadTree, shows a device entry that opens the folder picker, the picked
 * folder's name, and the .vok and .csv documents already in it. The export button's popup runs
 * exportVok or exportCsv, which create a document under treeUri and copy bytes into it.
 * Long-presses open DeleteConfirmDialog, whose answer comes back through onDeleteChoice.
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import app.about.MessageBanner;
import app.util.FileLister;
import app.util.FileStreams;
import app.util.VocabularyFiles;
import app.vocab.DevicePrefs;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import de.selrilor.vokabeltrainer.R;

/**
 * Receives the delete dialog's answer through DeleteListener; the mode value decides whether a
 * tree document or a local list entry is removed.
 */
public class ExportFragment extends Fragment implements DeleteConfirmDialog.DeleteListener{

    private RecyclerView rootRecycler;
    private RecyclerView fileRecycler;
    private FileListAdapter fileAdapter;
    private VokListAdapter rootAdapter;

    private MessageBanner snackbarHelper;
    private TextView statusText;

    /**
     * Document URI of the picked target folder, built in loadTree; parent for createDocument and
     * base for deleteTreeDocument.
     */
    private Uri treeUri;

    /**
     * Folder the file list currently shows; saved in onSaveInstanceState so the same folder is
     * listed again after recreation.
     */
    private String currentPath;
    /**
     * Folder to show next; listFolder copies it into currentPath, and an empty or null value falls
     * back to defaultPath.
     */
    private String requestedPath;
    private String selectedName;
    /**
     * Empty string means no file is selected; the export button and both export methods check
     * this.
     */
    private String selectedPath;
    private String rootLabel;
    private String deviceLabel;
    private String defaultPath;

    /**
     * Bundle keys for the tree URI, the listed folder and the selected row index.
     */
    private final  String treeUriKey = "CURRENT_ZIELORDNER_URI_STATE_KEY";
    private final  String pathKey = "CURRENT_PROJECT_PFAD_STATE_KEY";
    private final  String positionKey = "MSELECTED_ITEM_POS_STATE_KEY";

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> pickTreeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        Context context = getActivity();
                        if (context != null && uri != null) {
                            // Taking a persistable grant keeps read and write access to the folder
                            // after restarts, so the URI stored in DevicePrefs can be reopened by
                            // loadInitialFolder.
                            context.getContentResolver().takePersistableUriPermission(uri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        loadTree(uri);
                    }
                }
            });

    private static boolean isEmptyString (final String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Rethrows runtime exceptions and swallows only checked ones thrown by close, so a failed
     * close cannot hide a real error; null is ignored.
     */
    private void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignore) {}
        }
    }

    private void openTreePicker(){
        // ACTION_OPEN_DOCUMENT_TREE exists only from Lollipop on; on older devices tapping the
        // device entry does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            try {
                // If no app can handle the picker intent, the tap is silently ignored.
                pickTreeLauncher.launch(intent);
            } catch (ActivityNotFoundException ignored) {}
        }
    }

    /**
     * Does nothing before setupFileList has created the adapter.
     */
    private void clearSelection(){
        if(fileAdapter != null){
            selectedPath = "";
            selectedName = "";
            setStatusText("0");
            fileAdapter.clearSelection();
        }
    }

    // Builds the target folder list: device entry, folder name, then its .vok and .csv documents
    private void loadTree(Uri uri) {
        ArrayList<DocumentEntry> list = new ArrayList<>();

        // Position 0 is always the device entry; the root list's click handler treats a tap there
        // as a request to pick a folder.
        list.add(new DocumentEntry(deviceLabel, null, true));

        // Fallback label kept if the name query fails or returns no rows.
        String label = "Device";
        String[] projection = {DocumentsContract.Document.COLUMN_DISPLAY_NAME};
        Cursor cursor = null;


        try {
            // Converts the tree URI into the URI of the tree's root document; if this throws,
            // treeUri keeps its previous value.
            treeUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));

            cursor = getActivity().getContentResolver().query(treeUri, projection, null, null, null);

            // Keeps the last row's name; a query on a single document normally yields one row.
            while (cursor.moveToNext()) {
                label = cursor.getString(0);
            }

        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }

        list.add(new DocumentEntry(label, null, true));

        projection = new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_DOCUMENT_ID};

        try {
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));

            cursor = getActivity().getContentResolver().query(childrenUri, projection, null, null, null);

            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String documentId = cursor.getString(1);

                // Compares in lower case, so "List.VOK" and "data.Csv" are both listed.
                if(name.toLowerCase().endsWith(".vok") | name.toLowerCase().endsWith(".csv")) {
                    list.add(new DocumentEntry(name, documentId, false));
                }
            }

        } catch (Exception ignored){
        } finally {
            closeQuietly(cursor);
        }

        // The adapter is rebuilt on every load, so any refresh replaces the whole list.
        setupRootList(list);
        if(treeUri != null) {
            // Stores the folder so the next visit starts with it.
            DevicePrefs.setDeviceUri(treeUri.toString());
        }
    }

    private void listFolder(){

        if(isEmptyString(requestedPath)){
            requestedPath = defaultPath;}

        String currentVokPath = VocabStore.getCurrentPath();
        ArrayList<FileEntry> list = new ArrayList<>();

        boolean hasParent = false;
        currentPath = requestedPath;

        // Outside the home folder a back entry is added first: it points to the parent path and is
        // labelled with the current folder's name, or to defaultPath with rootLabel if there is no
        // parent.
        if (!currentPath.equals(defaultPath)){
            File dir = new File(requestedPath);
            File parent = dir.getParentFile();

            String path = defaultPath;
            String name = rootLabel;

            if (parent != null) {
                path = parent.getAbsolutePath();
                name = dir.getName();
            }

            list.add(new FileEntry(name, path, true, false));
            hasParent = true;
        }

        // Header row shows the path relative to home: with defaultPath "/h" and currentPath
        // "/h/a/b" the label is rootLabel + "/a/b". This relies on currentPath starting with
        // defaultPath.
        String name = rootLabel + currentPath.substring(defaultPath.length());
        list.add(new FileEntry(name, "", true, false));

        // Only subfolders and files ending in ".vok" (case-sensitive here) are listed; other files
        // are skipped.
        File[] entries = FileLister.listFiles(requestedPath);

        if (entries != null && entries.length != 0) {
            for (File file : entries) {
                name = file.getName();
                String path = file.getAbsolutePath();
                if (file.isDirectory()) {
                    list.add(new FileEntry(name, path, true, false));
                } else if (file.isFile() && name.endsWith(".vok")) {
                    // Marks the vocabulary file that VocabStore reports as currently open.
                    boolean isCurrent = currentVokPath.equals(path);
                    list.add(new FileEntry(name, path, false, isCurrent));
                }
            }
        }

        // hasParent tells the adapter whether row 0 is a back entry.
        setupFileList(list, hasParent);
    }

    private void loadInitialFolder(){
        String recentPath = DevicePrefs.getDeviceUri();

        // A saved folder URI is reopened; otherwise only placeholder entries are shown until the
        // user picks a folder.
        if(!recentPath.isEmpty()) {
            loadTree(Uri.parse(recentPath));
        } else {
            ArrayList<DocumentEntry> list = new ArrayList<>();
            list.add(new DocumentEntry(deviceLabel, null, true));
            list.add(new DocumentEntry(deviceLabel, null, true));
            setupRootList(list);
        }
    }

    private void setupRootList(ArrayList<DocumentEntry> list){
        rootRecycler.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rootRecycler.setLayoutManager(layoutManager);
        rootAdapter = new VokListAdapter(list);
        rootAdapter.setItemListener(new VokListAdapter.VokItemListener() {
            @Override
            public void onItemClick(int pos, DocumentEntry item) {
                // Only the device entry reacts to a tap; the other rows act through long-press and
                // the secondary action.
                if (pos == 0) {
                    openTreePicker();
                }
            }
            @Override
            public void onItemLongClick(int pos, DocumentEntry item) {
                // Mode 1 with the document ID lets deleteTreeDocument find the document inside
                // treeUri.
                showDeleteDialog(pos, item.getName(), 1, item.getDocumentId());
            }

            @Override
            public void onSelected(String path) {

            }
        });

        rootAdapter.setSecActionListener(new VokListAdapter.SecActionListener() {
            @Override
            public void onSecActionClick(int pos, DocumentEntry item) {
                showDeleteDialog(pos,item.getName(),1, item.getDocumentId());
            }
        });

        rootRecycler.setAdapter(rootAdapter);
        final RecyclerView.ItemAnimator anim = rootRecycler.getItemAnimator();
        // Turning off change animations stops the cross-fade that RecyclerView plays when a row is
        // updated.
        if (anim instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
    }

    private void setupFileList(ArrayList<FileEntry> list, boolean hasBack){
        // A new adapter invalidates old row positions, so the selection is reset with it.
        selectedPath = "";
        selectedName = "";
        setStatusText("0");

        fileRecycler.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        fileRecycler.setLayoutManager(layoutManager);
        fileAdapter = new FileListAdapter(list, hasBack, false);
        fileAdapter.enableSelectMode();

        fileAdapter.setItemListener(new FileListAdapter.FileItemListener() {
            @Override
            public void onItemClick(int pos, FileEntry item) {
                // Folders navigate by relisting, which rebuilds this adapter; files only become
                // the selection.
                if(item.isDirectory()){
                    requestedPath = item.getPath();
                    listFolder();
                } else {
                    selectedPath = item.getPath();
                    selectedName = item.getName();
                    setStatusText(selectedName);
                }
            }

            @Override
            public void onItemRemoved(FileEntry item) {

            }

            @Override
            public void onItemLongClick(int pos, FileEntry item) {
                // The selection is cleared first so a file about to be removed is not left
                // selected for export.
                clearSelection();
                // Mode 2 carries the row index and no document ID; deleteFileEntry uses the index.
                showDeleteDialog(pos, item.getName(), 2,"");
            }

            @Override
            public void onSelected(String path) {

            }
        });

        fileRecycler.setAdapter(fileAdapter);

        final RecyclerView.ItemAnimator anim = fileRecycler.getItemAnimator();
        if (anim instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
    }

    private void exportVok() {

        // The root list holds the names already in the target folder, so a match shows an info
        // dialog instead of creating a second file.
        if(rootAdapter.findByName(selectedName) != null) {
            showOverwriteDisabledDialog();
            return;
        }

        try {
            // The document is created under treeUri with the local file name and a generic MIME
            // type.
            Uri fileUri = DocumentsContract.createDocument(getActivity().getContentResolver(), treeUri, "*/*", selectedName);

            if(!selectedPath.isEmpty() && fileUri != null) {
                // Copies the local file's bytes into the new document's output stream.
                FileStreams.writeFileToStream(selectedPath, getActivity().getContentResolver().openOutputStream(fileUri));

                if(snackbarHelper != null){
                    snackbarHelper.showMessage(getString(R.string.activity_datei_VokExport_successText));
                }
                clearSelection();
                // Reloading the tree makes the new file appear in the target list and in later
                // name checks.
                loadTree(treeUri);
            }
        } catch (Exception ignored) {}
    }

    // Converts the selected file to a temporary CSV and copies it into the chosen folder
    private  void exportCsv() {
        // Only .vok files are selectable, so dropping four characters strips the extension:
        // "words.vok" becomes "words", then "words.csv".
        String csvName = selectedName.substring(0, selectedName.length() -  4);

        csvName += ".csv";

        if(rootAdapter.findByName(csvName) != null) {
            showOverwriteDisabledDialog();
            return;
        }

        try {
            // The target document is created before the conversion runs.
            Uri fileUri = DocumentsContract.createDocument(getActivity().getContentResolver(), treeUri, "*/*", csvName);

            if(!selectedPath.isEmpty()) {
                // The same temporary file name is reused by every CSV export.
                String tmpVoc = StoragePaths.getTempDir() + File.separator + "tmp.csv";

                // The copy happens only when the conversion reports success and the document was
                // created.
                if (VocabularyFiles.convertXmlToCsv(selectedPath, tmpVoc) && fileUri != null) {
                    FileStreams.writeFileToStream(tmpVoc, getActivity().getContentResolver().openOutputStream(fileUri));
                    if(snackbarHelper != null){
                        snackbarHelper.showMessage(getString(R.string.activity_datei_VokExport_successText));
                    }
                    clearSelection();
                    loadTree(treeUri);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Mode 1 targets a tree document by id and mode 2 a local list entry by index, matching the
     * branches in onDeleteChoice.
     */
    private void showDeleteDialog(int pos, String name, int mode, String id){
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX_STATE_KEY", pos);
        bundle.putString("SELECTED_VOK_NAME_STATE_KEY", name);
        bundle.putInt("MODE_STATE_KEY", mode);
        bundle.putString("ID_STATE_KEY", id);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // An earlier dialog with the same tag is removed in the same transaction, so two delete
        // dialogs never stack.
        Fragment prev = fm.findFragmentByTag("DialogDeleteNeu");
        if (prev != null) {
            ft.remove(prev);
        }
        // On the back stack, pressing back dismisses the dialog.
        ft.addToBackStack(null);

        DeleteConfirmDialog newFragment = new DeleteConfirmDialog();
        newFragment.setArguments(bundle);

        newFragment.show(ft, "DialogDeleteNeu");
    }

    /**
     * Shown when the export target name already exists, using the same replace-by-tag pattern as
     * the delete dialog.
     */
    private void showOverwriteDisabledDialog(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("DialogOverwriteDisabled");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        OverwriteInfoDialog newFragment = new OverwriteInfoDialog();
        newFragment.show(ft, "DialogOverwriteDisabled");
    }

    private void setStatusText(String text){
       // statusText is null until onCreateView has run.
       if(statusText != null) {
           statusText.setText(text);
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_vok_export, container, false);
        Button exportButton = root.findViewById(R.id.item1);
        ImageButton backButton = root.findViewById(R.id.item2);
        statusText = root.findViewById(R.id.itemSelectedText);
        fileRecycler = root.findViewById(R.id.datei_recycler_view);
        rootRecycler = root.findViewById(R.id.datei_recycler_view2);
        TextView snack = root.findViewById(R.id.snackbar);
        snackbarHelper = new MessageBanner(snack);
        rootLabel = getString(R.string.nav_dateimenu_hint1);
        deviceLabel = getString((R.string.device_hint));
        exportButton.setText(getString(R.string.nav_dateimenu_export));

        requestedPath = "";
        currentPath = "";
        selectedPath = "";
        selectedName = "";
        // All paths and selections are reset to empty strings first, so later isEmpty checks never
        // meet null.
        defaultPath = StoragePaths.getHomePath();

        if (savedInstanceState != null) {
            currentPath = requestedPath = savedInstanceState.getString(pathKey, "");
            // Listing must run before selectItemAt, since it creates the adapter the saved index
            // refers to.
            listFolder();
            if(fileAdapter != null) {
                // -1 is stored when nothing was selected.
                int pos = savedInstanceState.getInt(positionKey, -1);
                FileEntry entry = fileAdapter.selectItemAt(pos);

                if(entry != null) {
                    selectedPath = entry.getPath();
                    selectedName = entry.getName();
                    setStatusText(selectedName);
                }
            }

            // An empty saved string means no folder was picked.
            loadTree(Uri.parse(savedInstanceState.getString(treeUriKey, "")));

        } else {
            Activity activity = getActivity();
            if(activity != null){
                // The starting folder comes from the launching intent; a missing extra yields
                // null, which listFolder replaces with defaultPath.
                requestedPath = activity.getIntent().getStringExtra("ADRESS_KEY");
            }
            listFolder();
            loadInitialFolder();
        }

        final ExportMenuPopup exportPopUp = new ExportMenuPopup(getContext());

        exportPopUp.setMenuListener(new ExportMenuPopup.MenuItemListener() {
            @Override
            public void onMenuItemSelected(int i) {
                // Popup index 0 exports the .vok file as is, index 1 as CSV.
                if(i == 0) {
                    exportVok();
                }
                if(i == 1){
                    exportCsv();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if(activity != null) {
                    // Leaving through this button reports a cancelled result to the caller.
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only once a file has been selected.
                if(!selectedPath.isEmpty()) {
                    exportPopUp.showAtView(v);
                }
            }
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String recentTree = "";
        // Stored as an empty string when no folder was picked, matching the restore path in
        // onCreateView.
        if(treeUri != null) {
            recentTree = treeUri.toString();
        }
        outState.putString(treeUriKey, recentTree);
        outState.putString(pathKey, currentPath);
        int pos = -1;
        if(fileAdapter != null) {
            // Saved so onCreateView can reselect the same row after relisting currentPath.
            pos = fileAdapter.getSelectedIndex();
        }
        outState.putInt(positionKey, pos);
        super.onSaveInstanceState(outState);
    }

    void deleteTreeDocument(boolean dialogChoice, String id){

        if(!dialogChoice){ return; }

        try {
            // The id comes from the tree listing, so it is resolved against treeUri.
            Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, id);
            DocumentsContract.deleteDocument(getActivity().getContentResolver(), uri);
            // The list is reloaded only after a successful delete; a FileNotFoundException leaves
            // it unchanged and shows no message.
            loadTree(treeUri);
            if(snackbarHelper != null) {
                snackbarHelper.showMessage(getString(R.string.activity_datei_VokExport_successTextDelete));
            }
        } catch (FileNotFoundException ignored){}
    }

    void deleteFileEntry(boolean dialogChoice, int index){
        if(!dialogChoice){ return; }

        // An index of -1 means no row, so nothing is removed.
        if (index != -1){
            // Removes the entry through the adapter, which owns the list.
            fileAdapter.removeItem(index);
            if(snackbarHelper != null) {
                snackbarHelper.showMessage(getString(R.string.activity_datei_VokExport_successTextDelete));
            }
        }
    }

    @Override
    public void onDeleteChoice(boolean dialogChoice, int index, int mode, String id) {
        // Other mode values are ignored.
        if (mode == 1){
            deleteTreeDocument(dialogChoice, id);
        } else if (mode == 2){
            deleteFileEntry(dialogChoice, index);
        }
    }
}
