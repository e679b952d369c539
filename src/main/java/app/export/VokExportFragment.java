/*
 * Lets the user pick a vocabulary file from the project list and export it into a folder shown in
 * the folder list. The project list shows the .vok files under StoragePaths.getHomePath(), and the
 * folder list browses external storage starting at the public Downloads directory. The export
 * button opens a popup menu that either copies the file unchanged or converts it to CSV, writing
 * into the folder the folder list currently shows. Folder listing, folder deletion and export
 * first ask for WRITE_EXTERNAL_STORAGE and resume in onRequestPermissionsResult by request code.
 * An existing target file opens an overwrite dialog, whose callback finishes the export from the
 * paths stored beforehand.
 */
package app.export;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.about.MessageBanner;
import app.util.DensityUtils;
import app.util.FileLister;
import app.util.FileStreams;
import app.util.VocabularyFiles;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;

import de.selrilor.vokabeltrainer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives confirmation results through the two dialog listener interfaces; delete dialogs send a
 * mode of 1 for the folder list and 2 for the project list.
 */
public class VokExportFragment extends Fragment implements DeleteConfirmDialog.DeleteListener, OverwriteConfirmDialog.OverwriteListener {
    /**
     * Created in onCreateView; every message call checks it for null first.
     */
    private MessageBanner snackBarHelper;
    private RecyclerView projectRecyclerView;
    private RecyclerView folderRecyclerView;
    /**
     * Both adapters are rebuilt on every list load; projectAdapter stays null until the first
     * project list is built, which clearSelection and showProjectDeleteDialog use as a guard.
     */
    private FileListAdapter projectAdapter;
    private FileListAdapter folderAdapter;
    private TextView selectedText;

    /**
     * Display labels that replace the root paths in each list's title row and up entry.
     */
    private String rootName;
    private String deviceName;
    /**
     * Parent of the public Downloads directory, filled in lazily by loadFolderList; the folder
     * list shows no up entry when it stands here.
     */
    private String externalRootPath;
    private String downloadsPath;
    /**
     * projectPath is the folder the project list should show next; lastProjectPath is the folder
     * it last showed, used for the slide direction and saved with the state.
     */
    private String projectPath;
    private String lastProjectPath;

    /**
     * currentDirPath is the folder the folder list last showed and where exports are written;
     * targetFolderPath is the folder it should show next.
     */
    private String currentDirPath;
    private String targetFolderPath;
    /**
     * An empty selectedFilePath means no file is selected, and then the export button and
     * startExport do nothing.
     */
    private String selectedFilePath;
    private String selectedFileName;
    /**
     * Source and destination of the current export, kept while the overwrite dialog is open so
     * onOverwriteChoice knows what to write.
     */
    private String inputPath;
    private String outputPath;
    /**
     * Each flag suppresses the slide animation for exactly one rebuild of its list and is then
     * reset by the show method.
     */
    private boolean initialLoad;
    private boolean reloadPending;
    /**
     * Slide offset of 64 dp, converted to pixels in onCreateView.
     */
    private int slideDistance;
    private String storageRoot;

    /**
     * Each action that needs write permission has its own code, so onRequestPermissionsResult
     * knows which action to resume.
     */
    private final int requestCodeVokExport = 105;
    private final int requestCodeCsvExport = 106;
    private final int requestCodeFolderList = 107;
    private final int requestCodeWriteStorage = 108;
    // The folder row a delete waits for while its permission is asked; -1 when none waits.
    private int pendingDeleteIndex = -1;
    /**
     * Name sent to the delete dialog together with pendingDeleteIndex once permission arrives.
     */
    private String pendingDeleteName;

    /**
     * Keys for the saved instance state; onSaveInstanceState and onCreateView must use the same
     * ones.
     */
    private final String keyProjectPath = "CURRENT_PROJECT_PFAD_STATE_KEY";
    private final String keyTargetFolder = "CURRENT_ZIELORDNER_PFAD_STATE_KEY";
    private final String keySelectedPos = "MSELECTED_ITEM_POS_STATE_KEY";
    private final String keyInputPath = "MINPUT_PATH_STATE_KEY";
    private final String keyOutputPath = "MOUTPUT_PATH_STATE_KEY";

    /**
     * Reset selection and update UI text.
     */
    private void clearSelection() {
        // Without a project adapter no list has been built yet, so there is no selection to clear.
        if (projectAdapter == null) {
            return;
        }
        selectedFilePath = "";
        selectedFileName = "";
        setSelectedText("0");
        inputPath = "";
        outputPath = "";
        projectAdapter.clearSelection();
    }

    /**
     * Delete callbacks for folder and project list.
     */
    @Override
    public void onDeleteChoice(boolean confirmed, int index, int mode, String name) {
        // A cancelled dialog leaves both lists unchanged.
        if (!confirmed) {
            return;
        }
        // The mode picks the list: 1 comes from showFolderDeleteDialog, 2 from
        // showProjectDeleteDialog. Any other mode, or an index of -1, removes no row.
        if (index != -1) {
            if (mode == 1) {
                folderAdapter.removeItem(index);
                if (snackBarHelper != null) {
                    String text = getString(R.string.activity_datei_VokExport_successTextDelete);
                    snackBarHelper.showMessage(text);
                }
            } else if (mode == 2) {
                projectAdapter.removeItem(index);
                if (snackBarHelper != null) {
                    String text = getString(R.string.activity_datei_VokExport_successTextDelete);
                    snackBarHelper.showMessage(text);
                }
            }
        }
    }

    /**
     * Show the delete confirmation for an entry of the folder list.
     */
    private void showFolderDeleteDialog(int index, String name) {
        if (folderAdapter == null) {
            return;
        }
        showDeleteDialog(index, name, 1);
    }

    /**
     * Handle write permission requests for delete actions.
     */
    private void ensureStoragePermissionForDelete(int index, String name) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Without permission the row is parked in pendingDeleteIndex and pendingDeleteName, and
        // onRequestPermissionsResult opens the dialog only if the request is granted; with
        // permission the dialog opens at once.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            pendingDeleteIndex = index;
            pendingDeleteName = name;
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCodeWriteStorage);
            return;
        }
        showFolderDeleteDialog(index, name);
    }

    private void showProjectDeleteDialog(int index, String name) {
        if (projectAdapter == null) {
            return;
        }
        // The selection is cleared before the dialog opens, so the export button has no file until
        // a new row is picked.
        clearSelection();
        showDeleteDialog(index, name, 2);
    }

    /**
     * Export helpers.
     */
    private void exportCsvFile() {
        // Drops the last four characters, which are the extension because the project list only
        // shows names ending in ".vok". For example, "words.vok" has length 9, so the base is
        // "words" and the target is "words.csv".
        int baseLength = selectedFileName.length() - 4;
        String fileName = selectedFileName.substring(0, baseLength) + ".csv";
        File file = new File(currentDirPath + File.separator + fileName);
        // The paths are stored before the existence check so that the overwrite dialog's callback
        // can finish the same export.
        inputPath = selectedFilePath;
        outputPath = file.toString();
        // An existing file stops here without writing anything and keeps the selection; the export
        // then continues in onOverwriteChoice.
        if (file.exists()) {
            showOverwriteDialog();
            return;
        }
        // The success message appears only when the conversion reports true.
        if (VocabularyFiles.convertXmlToCsv(inputPath, outputPath) && snackBarHelper != null) {
            String text = getString(R.string.activity_datei_VokExport_successText);
            snackBarHelper.showMessage(text);
        }
        // After writing, the selection is reset and the folder list is reloaded without animation
        // so that the new file shows up.
        clearSelection();
        reloadPending = true;
        refreshFolderListWithPermission();
    }

    private void exportVokFile() {
        // The copy keeps the selected file's name, so its extension stays .vok.
        File file = new File(currentDirPath + File.separator + selectedFileName);
        inputPath = selectedFilePath;
        outputPath = file.toString();
        if (file.exists()) {
            showOverwriteDialog();
            return;
        }
        FileStreams.copyFile(inputPath, outputPath);
        if (snackBarHelper != null) {
            String text = getString(R.string.activity_datei_VokExport_successText);
            snackBarHelper.showMessage(text);
        }
        clearSelection();
        reloadPending = true;
        refreshFolderListWithPermission();
    }

    private void startExport(boolean csv) {
        // Nothing is exported while no project file is selected.
        if (selectedFilePath.isEmpty()) {
            return;
        }
        // If no folder has been listed yet, the public Downloads directory becomes the target.
        if (isEmptyPath(currentDirPath)) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            currentDirPath = dir.getAbsolutePath();
        }
        if (isEmptyPath(currentDirPath)) {
            return;
        }
        if (csv) {
            exportCsvFile();
        } else {
            exportVokFile();
        }
    }

    private void requestExportPermission(boolean csv) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Separate codes let the permission result resume either a CSV export or a plain copy.
            int requestCode = csv ? requestCodeCsvExport : requestCodeVokExport;
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
        } else {
            startExport(csv);
        }
    }

    /**
     * Treats both null and "" as no path. Fields and intent extras can be either.
     */
    private static boolean isEmptyPath(String pfad) {
        if (pfad == null || pfad.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Load folder list UI for selecting export targets.
     */
    private void loadFolderList() {
        // Derives the root once from the Downloads directory. For example,
        // /storage/emulated/0/Download gives /storage/emulated/0; without a parent, Downloads
        // itself is the root.
        if (isEmptyPath(externalRootPath)) {
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadsPath = downloads.getAbsolutePath();
            File parent = downloads.getParentFile();
            externalRootPath = parent != null ? parent.getAbsolutePath() : downloadsPath;
        }
        // The first listing opens in Downloads.
        if (isEmptyPath(targetFolderPath)) {
            targetFolderPath = downloadsPath;
        }

        // Slide direction: 1 when leaving the root, 2 when returning to it
        int direction = 0;
        // Computed before currentDirPath is overwritten, so it compares the folder shown so far
        // with the one requested. Entering a child from the root gives 1, going from a child back
        // to the root gives 2, and moving between two non-root folders gives 0.
        if (currentDirPath.equals(externalRootPath)) {
            direction = 1;
        } else if (targetFolderPath.equals(externalRootPath)) {
            direction = 2;
        }

        ArrayList<FileEntry> items = new ArrayList();
        boolean showParent = false;
        // From here on, currentDirPath names the folder being shown.
        currentDirPath = targetFolderPath;
        // Outside the root, the first row is an up entry whose path is the parent folder and whose
        // label is the current folder's name. With no parent, it points to the root and is
        // labelled deviceName.
        if (!currentDirPath.equals(externalRootPath)) {
            File dir = new File(targetFolderPath);
            File parent = dir.getParentFile();
            String path = externalRootPath;
            String name = deviceName;
            if (parent != null) {
                path = parent.getAbsolutePath();
                name = dir.getName();
            }
            items.add(new FileEntry(name, path, true, false));
            showParent = true;
        }

        // The title row has an empty path, and its text is deviceName plus the part of the path
        // below the root. For example, root /storage/emulated/0 and folder
        // /storage/emulated/0/Download/x give deviceName followed by "/Download/x".
        String title = deviceName + currentDirPath.substring(externalRootPath.length());
        items.add(new FileEntry(title, "", true, false));

        // A null or empty listing leaves only the up and title rows.
        File[] files = FileLister.listFiles(targetFolderPath);
        if (files != null && files.length != 0) {
            for (File file : files) {
                String name = file.getName();
                String path = file.getAbsolutePath();
                if (file.isDirectory()) {
                    items.add(new FileEntry(name, path, true, false));
                } else if (file.isFile()) {
                    // Names shorter than four characters get an empty extension and are skipped.
                    // The comparison ignores case, so ".VOK" and ".Csv" files are listed too.
                    String extension = name.length() >= 4 ? name.substring(name.length() - 4) : "";
                    if (extension.equalsIgnoreCase(".vok")) {
                        items.add(new FileEntry(name, path, false, false));
                    } else if (extension.equalsIgnoreCase(".csv")) {
                        items.add(new FileEntry(name, path, false, false));
                    }
                }
            }
        }
        showFolderList(items, showParent, direction);
    }

    private void refreshFolderListWithPermission() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // When permission is missing, the listing only happens if onRequestPermissionsResult
        // reports a grant; otherwise the folder list keeps its previous state.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(activity, permissions, requestCodeFolderList);
            return;
        }
        loadFolderList();
    }

    /**
     * Load project list UI for selecting vocabularies to export.
     */
    private void loadProjectList() {
        // A null or empty path, such as a missing intent extra, falls back to the storage root.
        if (isEmptyPath(projectPath)) {
            projectPath = storageRoot;
        }

        // Same direction rule as the folder list, comparing the folder shown before
        // (lastProjectPath) with the requested one.
        int direction = 0;
        if (lastProjectPath.equals(storageRoot)) {
            direction = 1;
        } else if (projectPath.equals(storageRoot)) {
            direction = 2;
        }

        // Marks the .vok row whose path equals VocabStore's current path, passed as the fourth
        // FileEntry argument.
        String activePath = VocabStore.getCurrentPath();
        ArrayList<FileEntry> items = new ArrayList();
        boolean showParent = false;
        lastProjectPath = projectPath;
        // Up entry and title row follow the same pattern as the folder list, with rootName and
        // storageRoot in place of deviceName and the external root.
        if (!lastProjectPath.equals(storageRoot)) {
            File dir = new File(projectPath);
            File parent = dir.getParentFile();
            String path = storageRoot;
            String name = rootName;
            if (parent != null) {
                path = parent.getAbsolutePath();
                name = dir.getName();
            }
            items.add(new FileEntry(name, path, true, false));
            showParent = true;
        }

        String title = rootName + lastProjectPath.substring(storageRoot.length());
        items.add(new FileEntry(title, "", true, false));

        File[] files = FileLister.listFiles(projectPath);
        if (files != null && files.length != 0) {
            for (File file : files) {
                String name = file.getName();
                String path = file.getAbsolutePath();
                if (file.isDirectory()) {
                    items.add(new FileEntry(name, path, true, false));
                } else if (file.isFile() && name.endsWith(".vok")) {
                    boolean selectedActive = activePath.equals(path);
                    items.add(new FileEntry(name, path, false, selectedActive));
                }
            }
        }
        showProjectList(items, showParent, direction);
    }

    private void showFolderList(ArrayList<FileEntry> data, boolean showUp, int direction) {
        folderRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        folderRecyclerView.setLayoutManager(layoutManager);
        // A fresh adapter is built on every listing, with the third argument true for this folder
        // list and false for the project list.
        folderAdapter = new FileListAdapter(data, showUp, true);
        folderAdapter.setItemListener(new FileListAdapter.FileItemListener() {
            @Override
            public void onSelected(String name) {
            }

            @Override
            public void onItemClick(int index, FileEntry entry) {
                // Only directories react to a click, and navigation goes through the permission
                // check again; clicks on files do nothing.
                if (entry.isDirectory()) {
                    targetFolderPath = entry.getPath();
                    refreshFolderListWithPermission();
                }
            }

            @Override
            public void onItemLongClick(int index, FileEntry entry) {
                // A long press asks for write permission before the delete dialog for that row
                // opens.
                ensureStoragePermissionForDelete(index, entry.getName());
            }

            @Override
            public void onItemRemoved(FileEntry entry) {
            }
        });
        int animation = direction;
        // A pending reload, set after an export or on first load, shows the list without sliding
        // once and then clears the flag.
        if (reloadPending) {
            reloadPending = false;
            animation = 0;
        }
        // With 0 the list is swapped instantly, and with 1 the new list is set and slides down
        // from -slideDistance to 0 over 200 ms.
        if (animation == 0) {
            folderRecyclerView.setAdapter(folderAdapter);
        } else if (animation == 1) {
            folderRecyclerView.setAdapter(folderAdapter);
            folderRecyclerView.setTranslationY(-slideDistance);
            folderRecyclerView.animate().translationY(0.0f).setDuration(200L);
        } else if (animation == 2) {
            // With 2 the old list slides up out of view first, and the new adapter is set and the
            // offset reset only when that animation ends.
            folderRecyclerView.animate().translationY(-slideDistance).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    folderRecyclerView.setTranslationY(0.0f);
                    folderRecyclerView.setAdapter(folderAdapter);
                }
            });
        }
        // Turning off change animations stops rows from cross-fading when an item changes, for
        // example when the selection moves.
        RecyclerView.ItemAnimator animator = folderRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void showProjectList(ArrayList<FileEntry> data, boolean showUp, int direction) {
        // Navigating the project list drops any selection and pending export paths, since the new
        // adapter has no selected row.
        selectedFilePath = "";
        selectedFileName = "";
        setSelectedText("0");
        inputPath = "";
        outputPath = "";
        projectRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        projectRecyclerView.setLayoutManager(layoutManager);
        projectAdapter = new FileListAdapter(data, showUp, false);
        // Only the project list is put into select mode, so its rows can hold the file to export.
        projectAdapter.enableSelectMode();
        projectAdapter.setItemListener(new FileListAdapter.FileItemListener() {
            @Override
            public void onSelected(String name) {
            }

            @Override
            public void onItemClick(int index, FileEntry entry) {
                // Directories navigate directly, without the permission check the folder list
                // uses; a file becomes the selection and its name is shown.
                if (entry.isDirectory()) {
                    projectPath = entry.getPath();
                    loadProjectList();
                } else {
                    selectedFilePath = entry.getPath();
                    selectedFileName = entry.getName();
                    setSelectedText(selectedFileName);
                }
            }

            @Override
            public void onItemLongClick(int index, FileEntry entry) {
                // A long press on a project row opens the delete dialog in mode 2 without any
                // permission check.
                showProjectDeleteDialog(index, entry.getName());
            }

            @Override
            public void onItemRemoved(FileEntry entry) {
            }
        });
        int animation = direction;
        // The first build after onCreateView is shown without animation.
        if (initialLoad) {
            initialLoad = false;
            animation = 0;
        }
        if (animation == 0) {
            projectRecyclerView.setAdapter(projectAdapter);
        } else if (animation == 1) {
            projectRecyclerView.setAdapter(projectAdapter);
            projectRecyclerView.setTranslationY(-slideDistance);
            projectRecyclerView.animate().translationY(0.0f).setDuration(200L);
        } else if (animation == 2) {
            projectRecyclerView.animate().translationY(-slideDistance).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    projectRecyclerView.setTranslationY(0.0f);
                    projectRecyclerView.setAdapter(projectAdapter);
                }
            });
        }
        RecyclerView.ItemAnimator animator = projectRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Show confirmation dialogs, replacing a previous instance.
     */
    private void showDeleteDialog(int index, String name, int mode) {
        // The arguments carry the row index, name and list mode for the dialog.
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX_STATE_KEY", index);
        bundle.putString("SELECTED_VOK_NAME_STATE_KEY", name);
        bundle.putInt("MODE_STATE_KEY", mode);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A dialog left under the same tag is removed in the same transaction, so only one delete
        // dialog is ever shown; adding to the back stack lets Back pop it.
        Fragment prev = fm.findFragmentByTag("DialogDeleteNeu");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog();
        deleteDialog.setArguments(bundle);
        deleteDialog.show(transaction, "DialogDeleteNeu");
    }

    /**
     * Gets no arguments; the file to write stays in inputPath and outputPath.
     */
    private void showOverwriteDialog() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("DialogOverwriteNeu");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        OverwriteConfirmDialog overwriteDialog = new OverwriteConfirmDialog();
        overwriteDialog.show(transaction, "DialogOverwriteNeu");
    }

    private void setSelectedText(String text) {
        if (selectedText != null) {
            selectedText.setText(text);
        }
    }

    /**
     * Create view, wire buttons and restore state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The layout holds the export button, back button, selection text, both lists and the
        // message view.
        View view = inflater.inflate(R.layout.activity_vok_export, container, false);
        Button exportButton = view.findViewById(R.id.item1);
        ImageButton backButton = view.findViewById(R.id.item2);
        selectedText = view.findViewById(R.id.itemSelectedText);
        projectRecyclerView = view.findViewById(R.id.datei_recycler_view);
        folderRecyclerView = view.findViewById(R.id.datei_recycler_view2);

        TextView snackbar = view.findViewById(R.id.snackbar);
        snackBarHelper = new MessageBanner(snackbar);

        rootName = getString(R.string.nav_dateimenu_hint1);
        deviceName = getString(R.string.device_hint);
        exportButton.setText(getString(R.string.nav_dateimenu_export));

        // Every path starts empty so that the isEmptyPath checks in the load methods apply their
        // defaults.
        externalRootPath = "";
        downloadsPath = "";
        projectPath = "";
        lastProjectPath = "";
        currentDirPath = "";
        targetFolderPath = "";
        selectedFilePath = "";
        selectedFileName = "";
        inputPath = "";
        outputPath = "";
        initialLoad = false;
        reloadPending = false;
        slideDistance = DensityUtils.dpToPx(64);
        storageRoot = StoragePaths.getHomePath();

        // The order matters here. showProjectList resets the selection and export paths, so the
        // saved selection is reapplied after loadProjectList and the saved paths are read last.
        // The saved folders go into both the requested and shown fields, and the two flags keep
        // the rebuilt lists from sliding.
        if (savedState != null) {
            projectPath = savedState.getString(keyProjectPath, "");
            targetFolderPath = savedState.getString(keyTargetFolder, "");
            lastProjectPath = projectPath;
            currentDirPath = targetFolderPath;
            initialLoad = true;
            loadProjectList();
            reloadPending = true;
            refreshFolderListWithPermission();
            if (projectAdapter != null) {
                int selectedIndex = savedState.getInt(keySelectedPos, -1);
                // Reselects the saved row index, which is -1 when nothing was selected, and copies
                // its path and name back into the selection fields.
                FileEntry entry = projectAdapter.selectItemAt(selectedIndex);
                if (entry != null) {
                    selectedFilePath = entry.getPath();
                    selectedFileName = entry.getName();
                    setSelectedText(selectedFileName);
                }
            }
            inputPath = savedState.getString(keyInputPath, "");
            outputPath = savedState.getString(keyOutputPath, "");
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = activity.getIntent();
                // The project list opens at the folder passed in the launching intent; a missing
                // extra falls back to the storage root.
                projectPath = intent.getStringExtra("ADRESS_KEY");
            }
            initialLoad = true;
            loadProjectList();
            reloadPending = true;
            refreshFolderListWithPermission();
        }

        final ExportMenuPopup menu = new ExportMenuPopup(getContext());
        menu.setMenuListener(new ExportMenuPopup.MenuItemListener() {
            @Override
            public void onMenuItemSelected(int index) {
                // Menu entry 0 copies the .vok file and entry 1 converts it to CSV; both go
                // through the permission check first.
                if (index == 0) {
                    requestExportPermission(false);
                }
                if (index == 1) {
                    requestExportPermission(true);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Closes the hosting activity with RESULT_CANCELED.
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens only while a project file is selected.
                if (!selectedFilePath.isEmpty()) {
                    menu.showAtView(v);
                }
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch checks only the first grant result because each request asks for a single
        // permission; a denial resumes nothing.
        if (requestCode == requestCodeVokExport) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExport(false);
            }
        } else if (requestCode == requestCodeCsvExport) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExport(true);
            }
        } else if (requestCode == requestCodeFolderList) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFolderList();
            }
        } else if (requestCode == requestCodeWriteStorage && pendingDeleteIndex != -1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFolderDeleteDialog(pendingDeleteIndex, pendingDeleteName);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the folders actually shown; onCreateView reads them back as the requested folders.
        outState.putString(keyProjectPath, lastProjectPath);
        outState.putString(keyTargetFolder, currentDirPath);
        outState.putString(keyInputPath, inputPath);
        outState.putString(keyOutputPath, outputPath);
        int selectedIndex = -1;
        if (projectAdapter != null) {
            // The adapter's selected row index is saved so the selection can be restored after the
            // list is rebuilt.
            selectedIndex = projectAdapter.getSelectedIndex();
        }
        outState.putInt(keySelectedPos, selectedIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Overwrite callbacks when confirming export.
     */
    @Override
    public void onOverwriteChoice(boolean overwrite, String fileName, String filePath, int mode) {
        // Works from inputPath and outputPath stored by the export methods. A refusal, or an
        // export with no stored source, writes nothing and keeps the selection.
        if (inputPath.isEmpty() || !overwrite) {
            return;
        }
        // A .vok target means a plain copy; any other target is written by the CSV conversion.
        if (outputPath.endsWith(".vok")) {
            FileStreams.copyFile(inputPath, outputPath);
            if (snackBarHelper != null) {
                String text = getString(R.string.activity_datei_VokExport_successText);
                snackBarHelper.showMessage(text);
            }
        } else {
            if (VocabularyFiles.convertXmlToCsv(inputPath, outputPath) && snackBarHelper != null) {
                String text = getString(R.string.activity_datei_VokExport_successText);
                snackBarHelper.showMessage(text);
            }
        }
        // As after a direct export, the selection is cleared and the folder list is reloaded
        // without animation.
        clearSelection();
        reloadPending = true;
        refreshFolderListWithPermission();
    }
}
