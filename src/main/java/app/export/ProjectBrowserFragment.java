/*
 * Shows a folder list that starts in the public Downloads folder, lets the user move through
 * folders from the parent of Downloads downward, and lets them select a .vtp project file. Every
 * folder change, open and delete first checks the storage write permission. If the permission is
 * missing, the request code records which action onRequestPermissionsResult should resume.
 * loadFolder builds the entries for targetPath, and showItems installs a fresh FileListAdapter
 * with a slide chosen from the direction of the move. Open shows OpenProjectDialog, whose answer
 * comes back through onProjectChosen and installs the file through StorageHelper before finishing
 * the activity with RESULT_OK; a long press goes through DeleteConfirmDialog to onDeleteChoice.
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.about.MessageBanner;
import app.util.DensityUtils;
import app.util.FileLister;
import app.util.StorageHelper;

import de.selrilor.vokabeltrainer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

//Browses the device storage, starting in the Downloads folder.
//The file list is filtered so that folders and project files (.vtp) are shown only.

public class ProjectBrowserFragment extends Fragment implements DeleteConfirmDialog.DeleteListener, OpenProjectDialog.ProjectChosenListener {

    //Save instance states
    private final String pathStateKey = "CURRENT_ZIELORDNER_PFAD_STATE_KEY";
    /**
     * Bundle keys under which onSaveInstanceState stores the folder on screen and the selected
     * row, read back in onCreateView.
     */
    private final String selectedItemStateKey = "MSELECTED_ITEM_POS_STATE_KEY";

    //Permission request codes
    private final int openRequestCode = 106;
    /**
     * Each action has its own code so that onRequestPermissionsResult can tell which action was
     * waiting for the answer.
     */
    private final int browseRequestCode = 105;
    private final int deleteRequestCode = 108;
    // The row a delete waits for while its permission is asked; -1 when none waits.
    private int pendingDeleteIndex = -1;
    private String pendingDeleteName;

    //Current state
    private FileListAdapter adapter;
    /**
     * targetPath is where the next loadFolder call goes, and currentPath is the folder on screen.
     * loadFolder compares both against rootPath to pick the slide, then copies targetPath into
     * currentPath.
     */
    private String targetPath;
    private String currentPath;
    /**
     * Path and name of the chosen .vtp file, empty when nothing is selected. The open button and
     * both finish methods do nothing while selectedPath is empty.
     */
    private String selectedPath;
    private String selectedName;

    //Downloads dir shortcut
    private String downloadsPath;
    /**
     * rootPath is filled on the first loadFolder call with the parent of Downloads. rootLabel
     * replaces that prefix in the folder name shown in the header row.
     */
    private String rootPath;
    private String rootLabel;

    //Animation state
    private boolean suppressAnimation;
    /**
     * Slide offset in pixels, from 64 dp converted at creation. When suppressAnimation is set, the
     * next showItems skips the slide once and clears the flag.
     */
    private int slideDistance;

    //UI
    private RecyclerView fileList;
    private TextView selectedText;
    private MessageBanner snackbar;

    //Helper class
    private StorageHelper projectStore;

    //Request permission for deleting files
    private void ensureDeletePermission(int index, String vokName) {
        Context fragmentContext = getContext();
        if (fragmentContext == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(fragmentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            FragmentActivity hostActivity = getActivity();
            if (hostActivity == null) {
                return;
            }
            // Park the row so the delete can resume when the answer arrives in
            // onRequestPermissionsResult under deleteRequestCode. Without a context or an
            // activity, the long press is dropped.
            pendingDeleteIndex = index;
            pendingDeleteName = vokName;
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, deleteRequestCode);
        } else {
            beginDelete(index, vokName);
        }
    }

    /**
     * Clears the selection before asking, so a file about to be deleted cannot stay selected for
     * opening. Nothing happens before the first list has been shown. The mode value is only passed
     * through to the dialog and comes back in onDeleteChoice.
     */
    private void beginDelete(int index, String vokName) {
        if (adapter != null) {
            selectedPath = "";
            selectedName = "";
            setSelectedText("0");
            adapter.clearSelection();
            showDeleteDialog(index, vokName, 1);
        }
    }

    //Request permission for opening files
    private void ensureOpenPermission() {
        Context fragmentContext = getContext();
        if (fragmentContext == null) {
            return;
        }
        // Same pattern as the delete request, but nothing needs parking: selectedPath and
        // selectedName are still set when the answer arrives, and showOpenDialog reads them.
        if (ContextCompat.checkSelfPermission(fragmentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            FragmentActivity hostActivity = getActivity();
            if (hostActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, openRequestCode);
        } else {
            showOpenDialog();
        }
    }

    /**
     * True for null as well as for a zero-length string.
     */
    private static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    //Set up folder list
    private void loadFolder() {
        File downloadsDir;
        // On first use, derive the root from Downloads. For example, Downloads at
        // /storage/emulated/0/Download gives rootPath /storage/emulated/0. If Downloads has no
        // parent, the root is Downloads itself.
        if (isEmptyString(rootPath)) {
            downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadsPath = downloadsDir.getAbsolutePath();
            File parentDir = downloadsDir.getParentFile();
            rootPath = parentDir != null ? parentDir.getAbsolutePath() : downloadsPath;
        }
        // An empty target, as on first start or after a save with an empty path, opens Downloads.
        if (isEmptyString(targetPath)) {
            targetPath = downloadsPath;
        }

        //Go up or down
        int animationDirection = 0;
        // The direction is decided before currentPath is overwritten: 1 when leaving the root, 2
        // when going to it, and 0 for moves between two non-root folders. On first start
        // currentPath is empty, so only a root that equals Downloads gives a slide.
        if (currentPath.equals(rootPath)) {// slide down (leaving the root folder)
            animationDirection = 1;
        } else if (targetPath.equals(rootPath)) { //slide up  (target is the root folder)
            animationDirection = 2;
        }

        ArrayList items = new ArrayList();
        boolean addParent = false;

        //Set up a dotdot entry pointing to the parent folder
        currentPath = targetPath;
        // The parent row exists only away from the root. It points at the parent folder but
        // carries the current folder's name. addParent tells the adapter that the list begins with
        // this row.
        if (!currentPath.equals(rootPath)) {
            File targetDir = new File(targetPath);
            File parentDir = targetDir.getParentFile();
            String path = rootPath;
            String name = rootLabel;
            if (parentDir != null) {
                path = parentDir.getAbsolutePath();
                name = targetDir.getName();
            }
            items.add(new FileEntry(name, path, true, false));
            addParent = true;
        }

        //Current folder entry
        String currentFolderName = rootLabel + currentPath.substring(rootPath.length());
        // Header row with an empty path, named by swapping the root prefix for rootLabel. With
        // root /storage/emulated/0 and current folder /storage/emulated/0/Download/vok, the name
        // is rootLabel followed by /Download/vok. This relies on currentPath starting with
        // rootPath.
        items.add(new FileEntry(currentFolderName, "", true, false));

        //List folderFiles
        File[] folderFiles = FileLister.listFiles(targetPath);
        // A null or empty listing leaves only the header row and the parent row, if any.
        if (folderFiles != null) {
            if (folderFiles.length != 0) {
                for (File f : folderFiles) {
                    String fileName = f.getName();
                    String filePath = f.getAbsolutePath();
                    FileEntry entry;
                    if (f.isDirectory()) {
                        entry = new FileEntry(fileName, filePath, true, false);
                    } else {
                        // Entries that are neither a directory nor a plain file are skipped.
                        if (!f.isFile()) {
                            continue;
                        }
                        // Keeps only names ending in .vtp, ignoring case: Lesson.VTP stays, while
                        // notes.txt and any name shorter than four characters are dropped.
                        if (fileName.length() < 4 || !fileName.substring(fileName.length() - 4).equalsIgnoreCase(".vtp")) {
                            continue;
                        }
                        entry = new FileEntry(fileName, filePath, false, false);
                    }
                    items.add(entry);
                }
            }
        }

        showItems(items, addParent, animationDirection);
    }

    //Request permission for navigating down or up the file system
    private void ensureBrowsePermission() {
        Context fragmentContext = getContext();
        if (fragmentContext == null) {
            return;
        }
        // The target is already stored in targetPath, so after a granted request loadFolder can
        // simply run.
        if (ContextCompat.checkSelfPermission(fragmentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            FragmentActivity hostActivity = getActivity();
            if (hostActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, browseRequestCode);
        } else {
            loadFolder();
        }
    }

    //Create list adapter and set adapter
    private void showItems(ArrayList items, boolean addParent, int animateDirection) {
        // Each new listing resets the selection, because the old adapter and its selected row are
        // replaced.
        selectedPath = "";
        selectedName = "";
        setSelectedText("0");
        fileList.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        fileList.setLayoutManager(layoutManager);

        adapter = new FileListAdapter(items, addParent, true);
        adapter.enableSelectMode();
        adapter.setItemListener(new FileListAdapter.FileItemListener() {
            @Override
            public void onItemClick(int position, FileEntry item) {
                // A directory row moves the browser there, going through the permission check
                // again. A file row only records the selection and shows its name.
                if (item.isDirectory()) {
                    targetPath = item.getPath();
                    ensureBrowsePermission();
                } else {
                    selectedPath = item.getPath();
                    selectedName = item.getName();
                    setSelectedText(selectedName);
                }
            }

            @Override
            public void onItemLongClick(int position, FileEntry item) {
                // The adapter position is passed on, so onDeleteChoice can later remove that same
                // row.
                ensureDeletePermission(position, item.getName());
            }

            @Override
            public void onItemRemoved(FileEntry item) {
            }

            @Override
            public void onSelected(String vokName) {
            }
        });

        // The suppression is used up by this call, so later folder changes animate again.
        if (suppressAnimation) {
            suppressAnimation = false;
            animateDirection = 0;
        }
        if (animateDirection == 0) {
            fileList.setAdapter(adapter);
        } else if (animateDirection == 1) {//Add and slide down
            // Slide down: the new list is placed one slide distance above its place and animated
            // back to zero over 200 ms.
            fileList.setAdapter(adapter);
            fileList.setTranslationY(-slideDistance);
            fileList.animate().translationY(0).setDuration(200);
        } else if (animateDirection == 2) {//Slide up and then add
            // Slide up: the old list moves up first, and the new adapter is installed only when
            // that animation ends, with the offset reset to zero.
            fileList.animate().translationY(-slideDistance).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fileList.setTranslationY(0);
                    fileList.setAdapter(adapter);
                }
            });
        }

        //Disable change animations
        RecyclerView.ItemAnimator itemAnimator = fileList.getItemAnimator();
        // Rows changed in place, such as on selection, redraw without the default change
        // animation.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    //Show delete confirmation dialog
    private void showDeleteDialog(int index, String vokName, int mode) {
        Bundle args = new Bundle();
        args.putInt("INDEX_STATE_KEY", index);
        args.putString("SELECTED_VOK_NAME_STATE_KEY", vokName);
        args.putInt("MODE_STATE_KEY", mode);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A dialog still registered under this tag is removed in the same transaction, so only one
        // delete dialog shows at a time. addToBackStack lets the back key pop the dialog.
        Fragment previousFragment = fragmentManager.findFragmentByTag("DialogDeleteNeu");
        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }

        transaction.addToBackStack(null);

        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        dialog.setArguments(args);
        dialog.show(transaction, "DialogDeleteNeu");
    }

    //Show open dialog
    private void showOpenDialog() {
        // The selection travels as arguments, so a re-created dialog still has it. The child
        // fragment manager makes this fragment the dialog's parent, which OpenProjectDialog casts
        // to its listener.
        Bundle args = new Bundle();
        args.putString("SELECTED_VOK_STATE_KEY", selectedPath);
        args.putString("SELECTED_VOK_NAME_STATE_KEY", selectedName);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment previousFragment = fragmentManager.findFragmentByTag("DialogProjectOpen");
        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }

        transaction.addToBackStack(null);

        OpenProjectDialog dialog = new OpenProjectDialog();
        dialog.setArguments(args);
        dialog.show(transaction, "DialogProjectOpen");
    }

    /**
     * Runs installFromZip on the selected file and finishes with RESULT_OK, but only when
     * getStorageState returns 1 or 2. Any other state, or an IOException, leaves the screen open
     * with no message.
     */
    private void finishWithSelection() {
        if (selectedPath.isEmpty()) {
            return;
        }
        int storageMode = projectStore.getStorageState();
        if (storageMode == 1 || storageMode == 2) {
            try {
                projectStore.installFromZip(selectedPath);
            } catch (IOException e) {
                // An archive that could not be unpacked leaves the screen open.
                return;
            }
            Activity hostActivity = getActivity();
            if (hostActivity != null) {
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }
        }
    }

    /**
     * Same as finishWithSelection, except that installToSubdir receives the new project name from
     * the dialog.
     */
    private void finishWithNewName(String newName) {
        if (selectedPath.isEmpty()) {
            return;
        }
        int storageMode = projectStore.getStorageState();
        if (storageMode == 1 || storageMode == 2) {
            try {
                projectStore.installToSubdir(selectedPath, newName);
            } catch (IOException e) {
                return;
            }
            Activity hostActivity = getActivity();
            if (hostActivity != null) {
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            }
        }
    }

    /**
     * The null check covers calls made before onCreateView has found the label.
     */
    private void setSelectedText(String labeltext) {
        if (selectedText != null) {
            selectedText.setText(labeltext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All paths start empty, so loadFolder derives the root and Downloads again, and the first
        // folder loads here, or waits for the permission answer.
        View view = inflater.inflate(R.layout.activity_project_open, container, false);
        Button openButton = view.findViewById(R.id.item1);
        ImageButton cancelButton = view.findViewById(R.id.item2);
        selectedText = view.findViewById(R.id.itemSelectedText);
        fileList = view.findViewById(R.id.datei_recycler_view);
        TextView snackbarView = view.findViewById(R.id.snackbar);
        snackbar = new MessageBanner(snackbarView);
        projectStore = new StorageHelper();

        //Paths
        rootLabel = getString(R.string.device_hint);
        rootPath = "";
        downloadsPath = "";
        currentPath = "";
        targetPath = "";
        selectedPath = "";
        selectedName = "";

        //Animation
        suppressAnimation = true;
        slideDistance = DensityUtils.dpToPx(64);

        //Restore state
        if (savedInstanceState != null) {
            // The saved folder becomes the target. When the permission is already held,
            // ensureBrowsePermission loads the list synchronously, so adapter exists for the
            // selection restore below. While a request is pending, adapter is still null and the
            // saved row is not reapplied.
            targetPath = savedInstanceState.getString(pathStateKey, "");
            currentPath = targetPath;
            suppressAnimation = true;
            ensureBrowsePermission();
            if (adapter != null) {
                int selectedIndex = savedInstanceState.getInt(selectedItemStateKey, -1);
                FileEntry selected = adapter.selectItemAt(selectedIndex);
                if (selected != null) {
                    selectedPath = selected.getPath();
                    selectedName = selected.getName();
                    setSelectedText(selectedName);
                }
            }
        } else { //First start
            suppressAnimation = true;
            ensureBrowsePermission();
        }

        //Cancel
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity hostActivity = getActivity();
                if (hostActivity != null) {
                    hostActivity.setResult(Activity.RESULT_CANCELED);
                    hostActivity.finish();
                }
            }
        });

        //Open
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The open button ignores clicks until a file has been selected.
                if (selectedPath.isEmpty()) {
                    return;
                }
                ensureOpenPermission();
            }
        });
        return view;
    }

    //Handle response after asking for permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes the answer by request code to the waiting action. A denial, or an empty result
        // from a cancelled request, does nothing. The delete branch runs only while a row is
        // parked.
        if (requestCode == openRequestCode){
            if (grantResults.length> 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){//User granted permission
                    showOpenDialog();
                }
            }
        }
        else if (requestCode == browseRequestCode){
            if (grantResults.length> 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){//User granted permission
                    loadFolder();
                }
            }
        }
        else if (requestCode == deleteRequestCode && pendingDeleteIndex != -1){
            if (grantResults.length> 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){//User granted permission
                    beginDelete(pendingDeleteIndex, pendingDeleteName);
                }
            }
        }
    }

    //Save state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the folder on screen and the adapter's selected row, -1 when there is no list.
        // onCreateView reads them back as targetPath and the row to reselect.
        outState.putString(pathStateKey, currentPath);
        int selectedIndex = -1;
        if (adapter != null) {
            selectedIndex = adapter.getSelectedIndex();
        }
        outState.putInt(selectedItemStateKey, selectedIndex);
        super.onSaveInstanceState(outState);
    }

    //Remove item from adapter's list
    @Override
    public void onDeleteChoice(boolean confirmed, int index, int mode, String vokName) {
        // index -1 means no row to remove. removeItem deletes the file and drops its row.
        if (confirmed && index != -1) {
            adapter.removeItem(index);
            // The banner is created in onCreateView, and the null check covers calls made before
            // that.
            if (snackbar != null) {
                snackbar.showMessage(getString(R.string.activity_datei_VokExport_successTextDelete));
            }
        }
    }

    @Override
    public void onProjectChosen(boolean create, String newProjectName, String vokPath, String vokName) {
        // Path and name come back from the dialog's arguments, which were copied from this
        // fragment's selection. create leads to installToSubdir with the new name; otherwise
        // installFromZip runs on the selected file.
        selectedPath = vokPath;
        selectedName = vokName;
        if (create) {
            finishWithNewName(newProjectName);
        } else {
            finishWithSelection();
        }
    }
}
