/*
 * Lists the folders and .vok files under a home directory in a RecyclerView and routes file
 * actions either to child dialogs or to ActivityProject, which is started in numbered modes.
 * onCreateView reads the home path and the saved path, then loadDirectory builds FileEntry rows
 * and showList hands them to a new FileListAdapter, whose clicks come back here. currentPath is
 * the shared state: onPause persists it, and each launch and the new-file dialog receive it as
 * ADRESS_KEY. viewMode must be set before loadDirectory because showList reads it to pick the list
 * animation. The host activity must implement FileBrowserCallbacks, since onAttach casts it, and
 * it receives events such as "reset" and "datenLaden".
 */
package file.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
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

import app.util.DensityUtils;
import app.vocab.AppSettings;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;

import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.dateiproject.ActivityProject;
import de.selrilor.vokabeltrainer.main.FlaggedText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class FileBrowserFragment extends Fragment implements SaveQuestionDialog.SaveChoiceListener, ExampleNameDialog.ExampleNameListener, RenameFileDialog.RenameListener, NewFileDialog.FileCreatedListener {

    /*
    ##########################################################
    MARK: VARIABLEN
    ##########################################################
    */

    private TextView statusText;          // Statuszeile
    /**
     * Root of the browsable tree. buildDisplayPath and updateStatusText drop its length from other
     * paths and put rootLabel in its place.
     */
    private String homePath;              // Pfad Home
    /**
     * Directory being listed. saveState stores it in AppSettings and initPaths restores it on the
     * next onCreateView.
     */
    private String currentPath;           // Aktueller Pfad
    /**
     * Only read from and written back to AppSettings here; it falls back to "MeineVokabeln" when
     * nothing is stored.
     */
    private String projectName;           // Pfad Anzeige

    private String rootLabel;             // Hint1
    private String defaultStatus;         // Status ohne geöffnete Datei

    /**
     * openDirectory picks 1 when leaving home and 2 when returning to it. showHome and
     * reloadCurrentDirectory reset it to 0.
     */
    private int viewMode;          // 0 = ohne Animation, 1 = aus Home heraus, 2 = zurück nach Home
    /**
     * Distance the list slides in showList: 64 dp converted to pixels.
     */
    private int offsetPx;             // Offset1

    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private DecelerateInterpolator interpolator;
    /**
     * Bound in onAttach; every listener below reports to the activity through it.
     */
    private FileBrowserCallbacks callbacks;

    /*
    ##########################################################
    MARK: LISTENER
    Post- und Warte- Intents
    ##########################################################
    */

    // Rückkehr aus ActivityProject, Modus 1
    ActivityResultLauncher createLauncher  = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    // On RESULT_OK the in-memory store is cleared and the XML cards are reloaded
                    // before going home. RESULT_CANCELED goes home without reloading. Any other
                    // code returns early, so the list is left as it was.
                    if (resultCode == Activity.RESULT_OK) {
                        VocabStore.clearState();
                        VocabXmlStore.resetCards();
                        VocabXmlStore.load();
                        StoragePaths.refresh();
                    } else if (resultCode != Activity.RESULT_CANCELED) {
                        // Unbekannten oder sonstigen Code ignorieren
                        return;
                    }
                    showHome();
                }
            }
    );

    // Rückkehr aus ActivityProject, Modus 2
    ActivityResultLauncher openLauncher  = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    // Only OK or canceled sends the list back home without animation; nothing is
                    // reloaded here.
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        showHome();
                    }
                    // Unbekannten oder sonstigen Code ignorieren
                }
            }
    );

    // Rückkehr aus ActivityProject, Modus 2, danach Modus 1 starten
    ActivityResultLauncher editLauncher  = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    // Chains into mode 1, so the "save needed" choice from the save dialog runs
                    // mode 2 first and then mode 1. launchProjectModeOne saves and flushes before
                    // its own launch.
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        launchProjectModeOne();
                    }
                    // Unbekannten oder sonstigen Code ignorieren
                }
            }
    );

    // Rückkehr aus ActivityProject, Modus 4
    ActivityResultLauncher copyLauncher  = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    // Only OK or canceled reloads the current directory. The XML store reload
                    // after the if runs for every result code, unknown ones included.
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        reloadCurrentDirectory();
                    }
                    // Unbekannten oder sonstigen Code ignorieren
                    VocabXmlStore.load();
                }
            }
    );

    // Rückkehr aus ActivityProject, Modus 3
    ActivityResultLauncher deleteLauncher  = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    int resultCode = result.getResultCode();
                    // Same handling as copyLauncher: the listing is refreshed for OK or canceled,
                    // and the store is reloaded in every case.
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        reloadCurrentDirectory();
                    }
                    // Unbekannten oder sonstigen Code ignorieren
                    VocabXmlStore.load();
                }
            }
    );

    /*
    ##########################################################
    MARK: LIFECYCLE
    ##########################################################
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The lookups below must come first: initPaths calls loadDirectory, which needs
        // statusText, rootLabel, homePath and recyclerView.
        View view = inflater.inflate(R.layout.fragment_datei, container, false);

        // Objekte, Inhalte
        recyclerView = view.findViewById(R.id.datei_recycler_view);
        statusText = view.findViewById(R.id.itemStatusText);
        rootLabel        = getString(R.string.nav_dateimenu_hint1);
        defaultStatus    = getString(R.string.frag_edit_status_vok);

        // Adapter Modi
        interpolator = new DecelerateInterpolator();
        viewMode = 0;
        // Used by showList as the start or end offset of the slide animation.
        offsetPx = DensityUtils.dpToPx(64);

        // Pfade
        homePath        = StoragePaths.getHomePath();
        // Called last because it falls back to homePath and loadDirectory renders into the views
        // found above.
        initPaths();

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Persisting the path on pause lets initPaths reopen the same folder when the view is
        // created again.
        saveState();
    }

    /*
    ##########################################################
    MARK: PATHS, DIRECTORIES
    ##########################################################
    */

    private void validateCurrentPath() {
        // A saved folder that was deleted or renamed no longer exists, so listing falls back to
        // the home directory.
        if (new File(currentPath).exists()) return;
        currentPath = homePath;
    }

    private String buildDisplayPath() {

        // Swaps the home prefix for rootLabel by dropping homePath.length() characters. Example:
        // home "/h" and currentPath "/h/Kurs" give rootLabel + "/Kurs"; at home the substring is
        // "" and only rootLabel remains. A currentPath shorter than homePath throws, and only the
        // label is shown.
        int pos = homePath.length();
        String displayPath;

        try {
            displayPath = rootLabel + currentPath.substring(pos);
        } catch (StringIndexOutOfBoundsException e) {
            displayPath = rootLabel;
        }
        return displayPath;
    }

    private void initPaths() {
        currentPath = AppSettings.getFragFilePath();
        // An empty stored value means nothing was saved yet.
        if (currentPath.isEmpty()) currentPath = homePath;

        projectName = AppSettings.getFragDisplayPath();
        if (projectName.isEmpty()) projectName = "MeineVokabeln";

        // Checked before loading; listSortedFiles returns null for a missing directory, which
        // would leave only header rows.
        validateCurrentPath();
        loadDirectory(currentPath);

    }

    private File[] listSortedFiles(String dirPath) {
        File directory = new File(dirPath);
        // Returns null for a non-directory and also when listFiles fails, so callers must handle
        // null.
        if (!directory.isDirectory()) return null;

        File[] files = directory.listFiles();
        Locale locale = Locale.getDefault();
        Comparator<File> comparator = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files; within each group the order is by lower-cased name in
                // the default locale. Example: folder "Zeta" and files "b.vok" and "A.vok" sort as
                // Zeta, A.vok, b.vok.
                if (a.isDirectory()) {
                    if (!b.isDirectory()) return -1;
                } else {
                    if (b.isDirectory()) return 1;
                }
                return a.getName().toLowerCase(locale).compareTo(b.getName().toLowerCase(locale));
            }
        };
        if (files == null) return null;
        Arrays.sort(files, comparator);
        return files;
    }

    private void loadDirectory(String newPath) {

        // The status line shows the open vocabulary file from VocabStore, not the listed folder,
        // so it is refreshed on every load.
        updateStatusText();

        String openFile = VocabStore.getCurrentPath();

        ArrayList list = new ArrayList();
        String entryPath;
        File aktuellerPfad;

        boolean hasParentRow = false;
        // Set before buildDisplayPath below, which reads currentPath.
        currentPath = newPath;

        // Paths
        if (!newPath.equals(homePath)) {
            aktuellerPfad   = new File(newPath);
            File parentDir = aktuellerPfad.getParentFile();

            // These defaults are only used when the path has no parent; the row then leads home
            // and is labeled rootLabel.
            entryPath = homePath;
            String parentRowName = rootLabel;

            if (parentDir != null) {
                entryPath = parentDir.getAbsolutePath();
                parentRowName = aktuellerPfad.getName();
            }
            // The up row's path is the parent folder, but its label is the current folder's name.
            // Being a directory entry, a tap on it goes up through openDirectory.
            list.add(new FileEntry(parentRowName, entryPath, true, false));
            // Tells the adapter that row 0 is this up row, which shifts the path row to position
            // 1.
            hasParentRow = true;
        }
        // Path row with an empty path. The adapter gives it view type 2, which has no click
        // listener.
        list.add(new FileEntry(buildDisplayPath(), "", true, false));

        File[] files = listSortedFiles(newPath);  // Liste sortiert holen

        // Only subfolders and files whose name ends in ".vok" (case-sensitive) are listed; other
        // files are skipped.
        if (!(files == null) && files.length > 0) {
            for (File file : files) {
                String filename = file.getName();
                entryPath = file.getAbsolutePath();
                if (file.isDirectory()) {
                    list.add(new FileEntry(filename, entryPath, true, false));
                } else if (file.isFile() && filename.endsWith(".vok")) {
                    // Exact string match with the open file's path, which selects the "open" icon
                    // in the adapter.
                    boolean open = openFile.equals(entryPath);
                    list.add(new FileEntry(filename, entryPath, false, open));
                }
            }
        }

        // Each load builds a new adapter, so any selection in the old list is dropped.
        showList(list, hasParentRow);
    }

    private void openDirectory(String newPath) {
        // Decided before loadDirectory overwrites currentPath. Home to subfolder gives 1, any
        // folder to home gives 2, and any other move gives 0.
        viewMode = 0;
        if (currentPath.equals(homePath)) viewMode = 1;
        else if (newPath.equals(homePath)) viewMode = 2;
        loadDirectory(newPath);
    }

    /*
    ##########################################################
    MARK: LAUNCH PROJECT LAUNCHER
    ##########################################################
    */

    private void launchProjectModeOne() {
        // Saves the open data and flushes the XML store before leaving. createLauncher receives
        // the result.
        VocabStore.save();
        VocabXmlStore.flush();
        Intent intent = new Intent(getActivity(), ActivityProject.class);
        // Every launch sends the same three extras and differs only in ACT_FRAG_MODE and in the
        // launcher that receives the result.
        intent.putExtra("ACT_FRAG_MODE", 1);
        intent.putExtra("MY_ISDEVICE_LEGACY", AppSettings.getDeviceIsLegacy());
        intent.putExtra("ADRESS_KEY", currentPath);
        createLauncher.launch(intent);
    }

    /**
     * Mode 2 without saving; openLauncher returns home afterwards.
     */
    private void launchProjectModeTwo() {
        Intent intent = new Intent(getActivity(), ActivityProject.class);
        intent.putExtra("ACT_FRAG_MODE", 2);
        intent.putExtra("MY_ISDEVICE_LEGACY", AppSettings.getDeviceIsLegacy());
        intent.putExtra("ADRESS_KEY", currentPath);
        openLauncher.launch(intent);
    }

    /**
     * Same intent as launchProjectModeTwo. editLauncher receives the result and then starts mode
     * 1.
     */
    private void launchProjectModeTwoEdit() {
        Intent intent = new Intent(getActivity(), ActivityProject.class);
        intent.putExtra("ACT_FRAG_MODE", 2);
        intent.putExtra("MY_ISDEVICE_LEGACY", AppSettings.getDeviceIsLegacy());
        intent.putExtra("ADRESS_KEY", currentPath);
        editLauncher.launch(intent);
    }

    /**
     * Mode 3 saves, closes the open file and sends "reset" to the activity before launching.
     * deleteLauncher reloads the listing afterwards.
     */
    public void launchProjectModeThree() {
        VocabStore.save();
        VocabStore.clearState();
        callbacks.onEvent("reset", null);
        VocabXmlStore.flush();
        Intent intent = new Intent(getActivity(), ActivityProject.class);
        intent.putExtra("ACT_FRAG_MODE", 3);
        intent.putExtra("MY_ISDEVICE_LEGACY", AppSettings.getDeviceIsLegacy());
        intent.putExtra("ADRESS_KEY", currentPath);
        deleteLauncher.launch(intent);
    }

    private void reloadCurrentDirectory() {
        viewMode = 0;
        // A null or empty path falls back to home.
        if (currentPath == null || currentPath.isEmpty()) currentPath = homePath;
        loadDirectory(currentPath);
    }

    private void updateStatusText() {

        // The open file's path shown relative to home with rootLabel in front. A path shorter than
        // homePath throws and gives a blank line.
        String aktuellerPfad = VocabStore.getCurrentPath();
        int pos         = homePath.length();
        String statusLine;

        try {
            statusLine = rootLabel + aktuellerPfad.substring(pos);
        } catch (StringIndexOutOfBoundsException e) {
            statusLine = "";
        }

        // An empty path (no open file) also throws above, so this override replaces the blank line
        // with defaultStatus.
        if (aktuellerPfad.isEmpty()) statusLine = defaultStatus;

        if (statusText != null) {
            statusText.setText(statusLine);
        }
    }

    /**
     * Mode 4 only flushes the XML store and keeps the open file. copyLauncher reloads the listing
     * afterwards.
     */
    public void launchProjectModeFour() {
        VocabXmlStore.flush();
        Intent intent = new Intent(getActivity(), ActivityProject.class);
        intent.putExtra("ACT_FRAG_MODE", 4);
        intent.putExtra("MY_ISDEVICE_LEGACY", AppSettings.getDeviceIsLegacy());
        intent.putExtra("ADRESS_KEY", currentPath);
        copyLauncher.launch(intent);
    }

    /*
    ##########################################################
    MARK: MAIN LIST
    ##########################################################
    */


    private void showList(ArrayList pList, boolean hasParentRow) {

        // A new layout manager and adapter are created on each call, and the listener below is
        // wired to this adapter.
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new FileListAdapter(pList, hasParentRow);
        adapter.setListener(new FileListAdapter.FileListListener() {
            @Override
            public void onSelectionChanged(String filename) {
                callbacks.onEvent("selectedItem", filename);
            }

            @Override
            public void onItemDeleted(FileEntry entry) {
                // Deleting Clipboard.vok in the home directory also empties the in-memory
                // clipboard cards and resets the stored count.
                String clipboard = homePath + File.separator + "Clipboard.vok";
                if (entry.getPath().equals(clipboard)) {
                    // Clipboard gelöscht → Zwischenablage im RAM leeren
                    VocabXmlStore.cards.reset();
                    AppSettings.setCardLearnAblage(0);
                }

                String current = VocabStore.getCurrentPath();
                // If the open file vanished, because it was deleted itself or sat inside a deleted
                // folder, the open state and status line are reset.
                if (!current.isEmpty() && !new File(current).exists()) {
                    VocabStore.clearState();
                    callbacks.onEvent("reset", null);
                    if (statusText != null) statusText.setText(defaultStatus);
                }
            }

            @Override
            public void onItemClicked(int position, FileEntry item) {

                // Folders, including the up row, navigate. A .vok file is opened and reported as
                // "datenLaden", except Clipboard.vok, which a tap does not open.
                if (item.isDirectory()) {

                    // 1) Verzeichnis öffnen
                    openDirectory(item.getPath());
                } else {

                    // 2) Sonst Vokabeldatei öffnen, wenn es nicht die Clipboard-Datei ist
                    String clipboard = homePath + File.separator + "Clipboard.vok";
                    if (!item.getPath().equals(clipboard)) {
                        VocabStore.openFile(item.getPath(), item.getName());
                        callbacks.onEvent("datenLaden", null);
                    }
                }
            }
        });

                // Ohne Animation
                        if (viewMode == 0) {
                            // Mode 0 swaps the adapter at once.
                            recyclerView.setAdapter(adapter);

                // Liste von oben einblenden
                        } else if (viewMode == 1) {
                            // Mode 1 shows the new list first and slides it down from -offsetPx
                            // over 150 ms. setListener(null) clears the end listener a mode 2 run
                            // left on the shared animator; otherwise it would set the adapter
                            // again when this animation ends.
                            recyclerView.setAdapter(adapter);
                            recyclerView.setTranslationY(-offsetPx);
                            recyclerView.animate().setListener(null).translationY(0f).setDuration(150).setInterpolator(interpolator);

                // Liste nach oben ausblenden, danach neuen Adapter setzen
                        } else if (viewMode == 2) {
                            // Mode 2 slides the old list up. Only when the animation ends is the
                            // offset reset and the new adapter set.
                            recyclerView.animate().translationY(-offsetPx).setDuration(150).setInterpolator(interpolator)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            recyclerView.setTranslationY(0f);
                                            recyclerView.setAdapter(adapter);
                                        }
                                    });
                        }

        // Änderungsanimation deaktivieren
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Without change animations, notifyItemChanged from a selection redraws the row without a
        // cross-fade.
        if (animator instanceof SimpleItemAnimator) ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }

    private void saveState() {
        // Both values are read back by initPaths.
        AppSettings.setFragFilePath(currentPath);
        AppSettings.setFragDisplayPath(projectName);
    }

    /*
    ##########################################################
    MARK: PUBLIC
    ##########################################################
    */

    public void showNewFolderDialog(boolean isFolder) {
        // The dialog gets the current folder and whether a folder or a file is to be created. Its
        // result arrives in onFileCreated.
        Bundle bundle = new Bundle(); // Bundle instanzieren, um Daten mitzugeben
        bundle.putString("ADRESS_KEY", currentPath); // Aktuellen Pfad übergeben
        bundle.putBoolean("NEU_ORDNER_MODE_KEY", isFolder);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft               = fragmentManager.beginTransaction();
        Fragment previousDialog  = fragmentManager.findFragmentByTag("neuDialogue");
        // Removes any earlier dialog with the same tag so only one is shown; show commits the
        // transaction.
        if (previousDialog != null) ft.remove(previousDialog);
        ft.addToBackStack(null);

        NewFileDialog frag = new NewFileDialog();
        frag.setArguments(bundle);

        frag.show(ft, "neuDialogue");
    }

    public void showHome() {
        // Jumps home without animation.
        viewMode = 0;
        currentPath = homePath;
        loadDirectory(currentPath);
    }

    public void showExamplesDialog() {

        // The open file is saved and closed before the examples dialog. Its result arrives in
        // onResult.
        VocabStore.save();
        VocabStore.clearState();
        callbacks.onEvent("reset", null);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft               = fragmentManager.beginTransaction();
        Fragment previousDialog = fragmentManager.findFragmentByTag("DialogExamples");
        if (previousDialog != null) ft.remove(previousDialog);
        ft.addToBackStack(null);

        ExampleNameDialog frag = new ExampleNameDialog();

        frag.show(ft, "DialogExamples");
    }

    public void showSaveOpenDialog() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft               = fragmentManager.beginTransaction();
        Fragment previousDialog = fragmentManager.findFragmentByTag("SaveAndOpenDialog");
        if (previousDialog != null) ft.remove(previousDialog);
        ft.addToBackStack(null);

        // The user's answer arrives in onSaveChoice.
        SaveQuestionDialog frag = new SaveQuestionDialog();

        frag.show(ft, "SaveAndOpenDialog");
    }

    /**
     * adresse and title identify the entry to rename. The outcome arrives in onRenamed.
     */
    private void showRenameDialog(String adresse, String title) {

        Bundle bundle = new Bundle();
        bundle.putString("ADRESS_KEY", adresse);
        bundle.putString("NAME_KEY", title);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft               = fragmentManager.beginTransaction();
        Fragment previousDialog = fragmentManager.findFragmentByTag("DialogRename");
        if (previousDialog != null) ft.remove(previousDialog);
        ft.addToBackStack(null);

        RenameFileDialog frag = new RenameFileDialog();
        frag.setArguments(bundle);

        frag.show(ft, "DialogRename");
    }

    @Override
    public void onSaveChoice(boolean saveNeeded) {
        // true runs mode 2 and then mode 1 through editLauncher; false runs mode 1 directly.
        if (saveNeeded) launchProjectModeTwoEdit();
        else launchProjectModeOne();
    }

    public void renameSelectedItem() {
        // The open file is saved and closed even when nothing is selected and no dialog follows.
        VocabStore.save();
        VocabStore.clearState();
        callbacks.onEvent("reset", null);
        if (adapter != null) {
            FileEntry sel = adapter.getSelectedItem();
            if (sel != null) {
                showRenameDialog(sel.getPath(), sel.getName());
            }
        }
    }

    @Override
    public void onResult(boolean success, String result) {
        if (success) {
            Context context = getContext();
            // On success the chosen example name goes to StoragePaths, and the list returns home
            // whether or not it succeeded.
            if (context != null) StoragePaths.addExample(context, result);
        }
        showHome();
    }

    public  void openProjectEditor() {
        launchProjectModeTwo();
    }

    /**
     * Returns (false, "") when no list has been shown yet; otherwise the adapter's result is
     * passed on.
     */
    public FlaggedText deleteSelectedItem() {

        if (adapter != null) {
            return adapter.deleteSelectedItem();
        }
        return new FlaggedText(false, "");
    }

    @Override
    public void onFileCreated(String absolutePath, String name, boolean isDir) {
        // A new folder is entered directly. A new file is opened and reported as
        // "bearbeitenLaden".
        if (isDir) {
            currentPath = absolutePath;
            loadDirectory(currentPath);
        } else {
            // „Lade die Datei, an der wir uns gerade befinden…“
            VocabStore.openFile(absolutePath, name);
            // …und Activity benachrichtigen
            callbacks.onEvent("bearbeitenLaden", null);
        }
    }

    /*
    -------------- MARK: AKTIONEN MODE --------------

    */


    public void enterSelectionMode() {
        // Taps then select rows instead of opening them.
        if (adapter != null) adapter.enterSelectionMode();
    }

    /**
     * Also clears the selection and reports an empty name.
     */
    public void leaveSelectionMode() {
        if (adapter != null) adapter.leaveSelectionMode();
    }



    /*
    ##########################################################
    MARK: LISTENERS
    Fragment-Callback
    ##########################################################
    */

    // Wird in onAttach(context) an die Activity gebunden
    public interface FileBrowserCallbacks {
        /**
         * type names the event, such as "reset", "selectedItem", "datenLaden", "bearbeitenLaden"
         * or "closeRenameCab"; data is null except for "selectedItem", which carries the selected
         * name.
         */
        void onEvent(String type, String data);
    }

    @Override
    public void onAttach(Context pContext) {
        super.onAttach(pContext);
        // Throws ClassCastException if the host does not implement FileBrowserCallbacks.
        callbacks = (FileBrowserCallbacks) pContext;
    }

    @Override
    public void onRenamed(boolean success, String oldPath) {
        // A successful rename of Clipboard.vok empties the in-memory clipboard like a delete does.
        // An empty oldPath skips that check.
        if (success) {
            if (!oldPath.isEmpty()) {
                String clipboard = homePath + File.separator + "Clipboard.vok";
                if (oldPath.equals(clipboard)) {
                    // Datei umbenannt → Ablage im RAM leeren
                    VocabXmlStore.cards.reset();
                    AppSettings.setCardLearnAblage(0);
                }
            }
        }

        // Only with a list present is the folder reloaded and the rename action bar closed.
        if (adapter != null && success) {
            reloadCurrentDirectory();
            callbacks.onEvent("closeRenameCab", null);
        }
    }
}
