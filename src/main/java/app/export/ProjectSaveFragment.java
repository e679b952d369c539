/*
 * Lets the user browse folders under the parent of the public Downloads directory, type a name and
 * save the current project there as a .vtp file. loadEntries builds a row list (up row, path
 * header, subfolders and .vtp files), and showEntries installs it in a new adapter with a slide
 * chosen by whether the root is left or entered. Listing, saving and deleting each pass a
 * WRITE_EXTERNAL_STORAGE check first. When the grant is missing, onRequestPermissionsResult
 * resumes the matching action by its request code. Existing files go through
 * OverwriteConfirmDialog and deletions through DeleteConfirmDialog, whose answers arrive in
 * onOverwriteChoice and onDeleteChoice.
 */
package app.export;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.File;
import java.util.ArrayList;

import app.about.MessageBanner;
import app.util.DensityUtils;
import app.util.FileLister;
import app.util.StorageHelper;
import de.selrilor.vokabeltrainer.R;

public class ProjectSaveFragment extends Fragment implements DeleteConfirmDialog.DeleteListener, OverwriteConfirmDialog.OverwriteListener {

    private EditText etFilename;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private String deviceHint;
    private MessageBanner snackbarHelper;
    private StorageHelper archiver;
    /**
     * Folder above Downloads, used as the top of browsing; the first loadEntries sets it.
     */
    private String rootPath;
    /**
     * Absolute Downloads path, which is the starting folder when no path is restored.
     */
    private String downloadsPath;
    /**
     * Folder to list on the next loadEntries; folder clicks and restored state set it.
     */
    private String currentPath;
    /**
     * Folder shown by the last loadEntries. saveProject writes into it and onSaveInstanceState
     * stores it. During loadEntries it first tells which folder was shown before, to pick the
     * animation.
     */
    private String previousPath;
    /**
     * Target file of the latest save attempt, kept so onOverwriteChoice can write it after the
     * confirmation dialog, also across recreation.
     */
    private String outputPath;
    /**
     * These request codes tell onRequestPermissionsResult which action to resume. A delete that
     * waits for the grant keeps its row in pendingDeleteIndex and pendingDeleteName.
     */
    private final int savePermRequestCode = 106;
    private final int loadPermRequestCode = 105;
    private final int deletePermRequestCode = 108;
    private int pendingDeleteIndex = -1;
    private String pendingDeleteName;
    private final String pathStateKey= "CURRENT_ZIELORDNER_PFAD_STATE_KEY";
    private final String outputStateKey= "MOUTPUT_PATH_STATE_KEY";
    /**
     * True until the first showEntries, which then skips the animation.
     */
    private boolean firstLoad;
    /**
     * Slide distance: 64 dp converted to pixels.
     */
    private int animDist;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_project_save, container, false);
        Button btnSubmit = root.findViewById(R.id.item1);
        ImageButton btnCancel = root.findViewById(R.id.item2);
        etFilename = root.findViewById(R.id.dateiprojectSave_et1);
        recyclerView = root.findViewById(R.id.datei_recycler_view);
        TextView snackbarTxt = root.findViewById(R.id.snackbar);
        snackbarHelper = new MessageBanner(snackbarTxt);
        archiver = new StorageHelper();
        deviceHint = getString(R.string.device_hint);
        rootPath = "";
        downloadsPath = "";
        previousPath = "";
        currentPath = "";
        outputPath = "";
        firstLoad = true;
        animDist = DensityUtils.dpToPx(64);

        // A restored path becomes both the current and the previous folder; firstLoad still
        // suppresses the animation.
        if (savedInstanceState != null) {
            currentPath = savedInstanceState.getString(pathStateKey, "");
            previousPath = currentPath;
            firstLoad = true;
            // Listing waits for the storage permission; if it is missing,
            // onRequestPermissionsResult lists the folder once it is granted.
            ensureListPermission();
            outputPath = savedInstanceState.getString(outputStateKey, "");
        } else {
            firstLoad = true;
            ensureListPermission();
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Zurückgehen
                Activity aktivity = getActivity();
                if (aktivity != null) {
                    aktivity.setResult(Activity.RESULT_CANCELED);
                    aktivity.finish();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Vokabelprojekt updaten
                ensureSavePermission();
            }
        });
        return root;
    }

    /**
     * Only opens the confirmation dialog; the deletion itself happens in onDeleteChoice. Without
     * an adapter there is no row to delete, so nothing happens.
     */
    private void deleteEntry(int index, String name){
        if (adapter == null) return;
        // call delete dialog
        showDeleteDialog(index, name, 1);
    }

    /**
     * Lists currentPath. With root /r and Downloads /r/Download, the first call lists /r/Download:
     * an up row named Download that points to /r, the header deviceHint + "/Download", then
     * subfolders and .vtp files. The current path must start with rootPath, since the header cuts
     * off its first rootPath.length() characters.
     */
    private void loadEntries(){
        String entryName;
        String entryPath;
        String headerText;
        File file;
        File[] fileList;
        FileEntry headerEntry;
        ArrayList<FileEntry> entries = new ArrayList<>();

        // set home path
        if (isNullOrEmpty(rootPath)) {
            // Root is the parent of Downloads; if Downloads has no parent, root and Downloads are
            // the same folder.
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadsPath = downloads.getAbsolutePath();
            File parent = downloads.getParentFile();
            rootPath = parent != null ? parent.getAbsolutePath() : downloadsPath;
        }

        // initialize current path if needed
        if (isNullOrEmpty(currentPath)) {
            currentPath = downloadsPath;
        }

        // choose the list animation when leaving or entering the device root
        int refreshMode = 0;
        // previousPath still holds the folder shown before this call. Leaving the root gives mode
        // 1, entering it gives mode 2, and any other move gives mode 0. Staying at the root counts
        // as leaving it, because that test comes first.
        if (previousPath.equals(rootPath)) {
            refreshMode = 1; // slide downwards
        } else if (currentPath.equals(rootPath)) {
            refreshMode = 2; // slide upwards
        }

        // From here previousPath names the folder being listed.
        previousPath = currentPath;

        // add '..' to go up
        boolean gotParent = false;
        // The root gets no up row. The up row shows the current folder's name but points to its
        // parent; a folder without a parent falls back to the device label and rootPath.
        if (!previousPath.equals(rootPath)) {
            file = new File(currentPath);
            File parent = file.getParentFile();
            entryName = deviceHint;
            entryPath = rootPath;
            if (parent != null) {
                entryName = file.getName();
                entryPath = parent.getAbsolutePath();
            }
            headerEntry = new FileEntry(entryName, entryPath, true, false);
            entries.add(headerEntry);
            gotParent = true;
        }

        // add path as header
        headerText = deviceHint + previousPath.substring(rootPath.length());
        headerEntry = new FileEntry(headerText, "", true, false);
        entries.add(headerEntry);

        // A null or empty listing still yields the up row and the header.
        fileList = FileLister.listFiles(currentPath);
        if (fileList != null && fileList.length != 0) {
            for (File f : fileList) {
                entryName = f.getName();
                entryPath = f.getAbsolutePath();
                FileEntry entry = null;
                if (f.isDirectory()) {
                    // create entry for subfolder
                    entry = new FileEntry(entryName, entryPath, true, false);
                } else {
                    // The length guard keeps substring from failing on names shorter than the
                    // suffix. The test ignores case, so "Words.VTP" is listed, while other files
                    // are skipped.
                    if (f.isFile() && entryName.length() >= 4 && entryName.substring(entryName.length() - 4).equalsIgnoreCase(".vtp")) {
                        // add project file
                        entry = new FileEntry(entryName, entryPath, false, false);
                    }
                }
                if (entry != null) entries.add(entry);
            }
        }
        showEntries(entries, gotParent, refreshMode);
    }

    /**
     * Lists the folder at once when the storage permission is held; otherwise it asks with the
     * load request code. Without a context or activity nothing happens.
     */
    private void ensureListPermission() {
        Context ctx = getContext();
        if (ctx == null) return;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Activity act = getActivity();
            if (act == null) return;
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, loadPermRequestCode);
        } else {
            // Permission has already been granted
            loadEntries();
        }
    }

    /**
     * Same check as ensureListPermission, but it resumes with saveProject under the save request
     * code.
     */
    private void ensureSavePermission() {
        Context ctx = getContext();
        if (ctx == null) return;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Activity act = getActivity();
            if (act == null) return;
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, savePermRequestCode);
        } else {
            // Permission has already been granted
            saveProject();
        }
    }

    private void ensureDeletePermission(int index, String name) {
        Context ctx = getContext();
        if (ctx == null) return;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Activity act = getActivity();
            if (act == null) return;
            // The row is stored before asking, because the permission result arrives later without
            // it.
            pendingDeleteIndex = index;
            pendingDeleteName = name;
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, deletePermRequestCode);
        } else {
            // Permission has already been granted
            deleteEntry(index, name);
        }
    }

    private static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Mode 0 swaps the adapter at once. Mode 1 swaps it and slides the list down from -animDist to
     * 0. Mode 2 slides the list up first and swaps the adapter when that animation ends. hasParent
     * tells the adapter whether row 0 is the up row.
     */
    private void showEntries(ArrayList<FileEntry> items, boolean hasParent, int mode) {
        // show loaded entries
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileListAdapter(items, hasParent, true);
        adapter.setItemListener(new FileListAdapter.FileItemListener() {
            @Override
            public void onSelected(String s) {
            }
            @Override
            public void onItemClick(int position, FileEntry item) {
                // folder or file selected
                if (item.isDirectory()) {
                    // open folder
                    currentPath = item.getPath();
                    // Opening a folder goes through the permission check again, which reruns the
                    // listing with the new path.
                    ensureListPermission();
                } else {
                    // file selected
                    // -> filename in Name-Box anpassen, ohne .vtp-Endung
                    if (etFilename != null) {
                        String name = item.getName();
                        // File rows are only built for names ending in .vtp, so dropping the last
                        // four characters removes the suffix: "words.vtp" gives "words".
                        name = name.substring(0, name.length() - 4);
                        etFilename.setText(name);
                    }
                }
            }
            @Override
            public void onItemRemoved(FileEntry item) {
            }
            @Override
            public void onItemLongClick(int position, FileEntry item) {
                // Deleting passes the permission check first, which keeps the row index if it has
                // to wait.
                ensureDeletePermission(position, item.getName());
            }
        });

        if (firstLoad) {
            // first start, without animation
            firstLoad = false;
            mode = 0;
        }

        if (mode == 0) {
            // change adapter w/o animation
            recyclerView.setAdapter(adapter);
        } else if (mode == 1) {
            // change adapter and slide view downwards into place
            recyclerView.setAdapter(adapter);
            recyclerView.setTranslationY(-animDist);
            recyclerView.animate().translationY(0).setDuration(200);
        } else if (mode == 2) {
            // slide view upwards and change adapter on animation end
            recyclerView.animate().translationY(-animDist).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    recyclerView.setTranslationY(0);
                    recyclerView.setAdapter(adapter);
                }
            });
        }

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void showDeleteDialog(int pos, String name, int mode) {
        // fragment for delete dialog
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("INDEX_STATE_KEY", pos);
        args.putString("SELECTED_VOK_NAME_STATE_KEY", name);
        args.putInt("MODE_STATE_KEY", mode);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        androidx.fragment.app.Fragment prev = fm.findFragmentByTag("DialogDeleteNeu");
        if (prev != null) tx.remove(prev);
        tx.addToBackStack(null);
        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog();
        deleteDialog.setArguments(args);
        deleteDialog.show(tx, "DialogDeleteNeu");
    }

    private void showOverwriteDialog(){
        // fragment for overwrite dialog
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        androidx.fragment.app.Fragment prev = fm.findFragmentByTag("DialogOverwriteNeu");
        if (prev != null) {
            tx.remove(prev);
        }
        tx.addToBackStack(null);
        OverwriteConfirmDialog overwriteDialog = new OverwriteConfirmDialog();
        overwriteDialog.show(tx, "DialogOverwriteNeu");
    }

    /**
     * Writes nothing unless getStorageState returns 1 and a name was typed. The file goes into the
     * shown folder: name "words" in /r/Download gives /r/Download/words.vtp. An existing file
     * first needs the overwrite dialog.
     */
    private void saveProject(){
        // save the project as .vtp file in the current folder

        if ((archiver.getStorageState() != 1) || (etFilename.getText().toString().isEmpty())) return;

        // previousPath is empty only before the first listing; Downloads is used then.
        if (isNullOrEmpty(previousPath)) {
            previousPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        if (isNullOrEmpty(previousPath)) return; // should not happen

		String projectName = etFilename.getText().toString();
        File outputFile = new File(previousPath + File.separator + projectName + ".vtp");
        // Kept in the field so onOverwriteChoice can write the same file after confirmation.
        outputPath = outputFile.toString();
        if (outputFile.exists()) {
            showOverwriteDialog();
        } else {
            archiver.exportToFile(outputPath);
            Activity aktivity = getActivity();
            if (aktivity != null) {
                aktivity.setResult(Activity.RESULT_OK);
                aktivity.finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Each request code resumes its own action only when the first grant result is granted; a
        // denial leaves the screen as it is.
        if (requestCode == savePermRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted
                saveProject();
            }
        } else if (requestCode == loadPermRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted
                loadEntries();
            }
        } else if (requestCode == deletePermRequestCode && pendingDeleteIndex != -1) {
            // A delete resumes only if ensureDeletePermission stored a row index first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted
                deleteEntry(pendingDeleteIndex, pendingDeleteName);
            }
        }
    }

    // Überschreibe die Fragment-Callback-Methode onSaveInstanceState
    @Override
    public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
        // The shown folder is saved, so the recreated screen lists the same folder.
        savedInstanceState.putString(pathStateKey, previousPath);
        savedInstanceState.putString(outputStateKey, outputPath);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onOverwriteChoice(boolean doOverwrite, String filename, String url, int mode) {
        // parameters filename, url, mode. are not used
        if (outputPath.isEmpty()) return;
        // Declining leaves the screen open, so another name can be typed.
        if (doOverwrite) {
            // OK, so overwrite
            // call overwrite file
            archiver.exportToFile(outputPath);
            Activity aktivity = getActivity();
            if (aktivity != null) {
                aktivity.setResult(Activity.RESULT_OK);
                aktivity.finish();
            }
        }
    }

    @Override
    public void onDeleteChoice(boolean doDelete, int index, int mode, String name){
        // delete entry; doDelete=true; mode and name are not used
        if (doDelete && index != -1) {
            // removeItem deletes the entry on disk and removes its row.
            adapter.removeItem(index);
            // Reached only for a confirmed choice with a real row index; the message confirms the
            // removal.
            if (snackbarHelper != null) {
                String successMsg = getString(R.string.activity_datei_VokExport_successTextDelete);
                snackbarHelper.showMessage(successMsg);
            }
        }
    }

}
