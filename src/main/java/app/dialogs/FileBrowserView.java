/*
 * Shows a browsable list of folders and .vok files below the home path, and exports the wrongly
 * answered cards to a chosen file. loadDirectory builds the entries for one folder: an up entry
 * (only away from the home path), a header entry with the shown path, then the subfolders and .vok
 * files, with folders first and names in case-insensitive order. Clicking a folder entry goes
 * through navigateTo, which picks a slide animation before loading. updatePath is the outside
 * entry point: a folder is loaded, while a file path causes an export to that path. After a
 * successful export the qw flags are cleared and the listener is told.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.main.AnimRelativeLayout;

import app.util.DensityUtils;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.Word;
import file.browser.FileEntry;
import file.browser.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class FileBrowserView {

    public interface OnChangedListener {
        void onChanged();
    }

    private Context context;

    // View Elements
    private AnimRelativeLayout rootLayout;
    private RecyclerView recyclerView;
    private TextView statusText;
    private LayoutInflater inflater;

    // Animation
    private DecelerateInterpolator interpolator;
    /**
     * Read by showEntries on each load. Only navigateTo sets it, so loads started by refresh or
     * updatePath use whatever value the last navigation left.
     */
    private int transitionType; // 0 = ohne Animation, 1 = neue Liste einblenden, 2 = alte Liste ausblenden
    private int slideDistance; // Animation slide distance

    // aktuelles Verzeichnis
    private String currentDir;

    /**
     * rootDir is the home path and marks the top of browsing. hintText is the label that replaces
     * the rootDir prefix in the paths shown.
     */
    private String rootDir, hintText, vokStatusMessage;

    /**
     * Called after a successful export. It starts as a no-op, so it can be called before
     * setListener.
     */
    private OnChangedListener listener;

    // Adapter
    private FileListAdapter adapter;

    // Konstruktor
    FileBrowserView(Context context, ViewGroup container) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews(container);
    }

    private void initViews(ViewGroup container) {

        // A no-op default, so exportVocab never needs a null check.
        listener = () -> { };

        // Not attached to the container; the caller adds the view it gets from getRootLayout.
        rootLayout   = (AnimRelativeLayout) inflater.inflate(R.layout.fragment_datei, container, false);
        recyclerView = rootLayout.findViewById(R.id.datei_recycler_view);
        statusText   = rootLayout.findViewById(R.id.itemStatusText);

        hintText = context.getString(R.string.nav_dateimenu_hint1);
        vokStatusMessage = context.getString(R.string.frag_edit_status_vok);

        interpolator = new DecelerateInterpolator();
        transitionType = 0;
        // 64 dp converted to pixels, used as the vertical offset for both slide animations.
        slideDistance = DensityUtils.dpToPx(64);

        rootDir = StoragePaths.getHomePath();
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * Loads the home path, not currentDir, so the list goes back to the top each time.
     */
    public void refresh() {
        loadDirectory(rootDir);
    }

    /**
     * A folder loads straight away with no transition set here. For a file, only the path is used
     * and name is ignored.
     */
    public void updatePath(String newPath, String name, boolean isFolder) {

        if (isFolder) {

            // Verzeichnis anzeigen
            currentDir = newPath;
            loadDirectory(newPath);

        } else {

            // falsch beantwortete Karten in Datei speichern
            exportVocab(newPath);

        }

    }

    /**
     * Collects every card whose qw flag is set from a copy of the store's cards. Each copy keeps
     * the text fields and index. Nothing is reset or signalled when exportCards reports failure.
     */
    private void exportVocab(String filepath) {

        ArrayList wrongCards = new ArrayList();

        ArrayList cards = VocabStore.cards.copyCards();

        // falsch beantwortete Karten sammeln
        for (int i = 0; i < cards.size(); i++) {

            Word card = (Word) cards.get(i);

            if (card.qw) {
                Word copy = new Word(card.vok1, card.vok2, card.mean1, card.mean2, card.mean3);

                copy.index = card.index;

                wrongCards.add(copy);
            }
        }

        // save wrong cards, then reset them; a failed export keeps the wrong flags
        if (!VocabStore.exportCards(filepath, wrongCards)) {
            return;
        }
        resetCards();

        // Reached only after the file was written and the flags were cleared, so listeners see the
        // changed store.
        listener.onChanged();
    }

    public void setListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the qw flags in the store and marks it dirty, so the change gets saved later.
     */
    private void resetCards() {
        VocabStore.cards.clearQwFlags();
        VocabStore.setDirty(true);   //    Speichern noetig
    }

    /**
     * Strips as many leading characters from the store's current path as rootDir has. For example,
     * rootDir "/home" and path "/home/de.vok" give hintText + "/de.vok". A path shorter than
     * rootDir throws, leaving "". An empty path (no file loaded) then shows vokStatusMessage
     * instead.
     */
    private void updateStatus()
    {
        String displayName = "";
        String path = VocabStore.getCurrentPath();
        try {
            displayName = hintText + path.substring(rootDir.length());
        } catch (StringIndexOutOfBoundsException ignored) {
        }

        if (path.isEmpty()) displayName = vokStatusMessage;

        if (statusText != null) statusText.setText(displayName);
    }

    /**
     * updateStatus runs first, so the status line always matches the store's current file whenever
     * a folder is shown.
     */
    private void loadDirectory(String path) {

        updateStatus();
        String currentFile = VocabStore.getCurrentPath();
        ArrayList entries = new ArrayList<>();

        // Must be set before buildDisplayPath runs, because that method reads currentDir for the
        // header entry.
        currentDir = path;
        boolean hasParent = false;

        // Up / Parent Directory (#0)
        // -------------------------------

        if (!path.equals(rootDir)) {
            File currentFolder = new File(path);
            File parentDir = currentFolder.getParentFile();

            String name, parentPath;

            if (parentDir != null) {
                parentPath =  parentDir.getAbsolutePath();
                name = currentFolder.getName();
            } else {
                parentPath = rootDir;
                name = hintText;
            }

            FileEntry item = new FileEntry(name, parentPath, true, false);
            entries.add(item);

            // Tells FileListAdapter that position 0 is the up entry.
            hasParent = true;
        }

        // aktuelles Verzeichnis
        entries.add(new FileEntry(buildDisplayPath(), "", true, false));


        // Ordner und .vok Dateien, alphabetisch sortiert

        File[] files = listSortedFiles(path);

        // listSortedFiles returns null when the path is not a folder or cannot be listed. The list
        // then holds only the up and header entries.
        if (files != null && files.length != 0) {

            for (File file : files) {

                String fileName = file.getName();
                String filePath = file.getAbsolutePath();

                if (file.isDirectory()) {

                    FileEntry item = new FileEntry(fileName, filePath, true, false);
                    entries.add(item);

                }   else if (file.isFile() && fileName.endsWith(".vok")) {

                    // Plain string comparison of absolute paths, which marks the .vok file the
                    // store currently has open.
                    boolean isActive = currentFile.equals(filePath);

                    FileEntry item = new FileEntry(fileName, filePath, false, isActive);
                    entries.add(item);
                }

            }
        }

        showEntries(entries, hasParent);
    }

    /**
     * The transition is chosen before loadDirectory overwrites currentDir. Leaving the root gives
     * 1 (the new list slides in), going back to the root gives 2 (the old list slides out first),
     * and any other move gives 0.
     */
    private void navigateTo(String path) {

        transitionType = currentDir.equals(rootDir) ? 1 :
                path.equals(rootDir) ? 2 : 0;
        loadDirectory(path);
    }

    /**
     * Each load creates a new layout manager and a new adapter. Only folder clicks do something
     * here: they navigate. File clicks and the selection and delete callbacks are ignored.
     */
    private void showEntries(ArrayList entries, boolean hasParentDirectory) {

        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Adapter erstellen
        adapter = new FileListAdapter(entries, hasParentDirectory);

        adapter.setListener(new FileListAdapter.FileListListener() {
            @Override
            public void onSelectionChanged(String path) {
            }

            @Override
            public void onItemClicked(int position, FileEntry entry) {
                if (entry.isDirectory()) {
                    navigateTo(entry.getPath());
                }
            }

            @Override
            public void onItemDeleted(FileEntry entry) {
            }
        });

        switch (transitionType) {

            case 0: // ohne Animation

                recyclerView.setAdapter(adapter);
                break;

            // The listener is cleared because a ViewPropertyAnimator keeps its last listener.
            // Without this, the end listener from case 2 would run again and set the adapter a
            // second time.
            case 1:  // neue Liste von oben einblenden

                recyclerView.setAdapter(adapter);
                recyclerView.setTranslationY(-slideDistance);
                recyclerView.animate().setListener(null).translationY(0).setDuration(150).setInterpolator(interpolator);
                break;

            // The old adapter stays visible while the list slides up. The new one is set only once
            // the animation ends, and the translation is reset at that point.
            case 2: // alte Liste nach oben ausblenden, dann neue Liste setzen

                recyclerView.animate()
                        .translationY(-slideDistance)
                        .setDuration(150)
                        .setInterpolator(interpolator)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // y- Translation neutral setzen
                                recyclerView.setTranslationY(0);

                                recyclerView.setAdapter(adapter);
                            }
                        });
                break;

        }

        // Turning off change animations stops items from cross-fading when they are rebound.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

    }

    /**
     * Uses the same prefix stripping as updateStatus, but for the folder being shown. For example,
     * rootDir "/home" and currentDir "/home/lists" give hintText + "/lists". At the root the
     * result is just hintText.
     */
    private String buildDisplayPath() {

        String displayPath;

        try {
            displayPath = hintText + currentDir.substring(rootDir.length());

        } catch (StringIndexOutOfBoundsException ex) {
            displayPath = hintText;
        }

        return displayPath;
    }

    /**
     * Returns null for a path that is not a folder, or when listFiles fails. Otherwise it returns
     * the entries sorted in place by compareFiles.
     */
    private File[] listSortedFiles(String path) {

        File dir = new File(path);

        if (dir.isDirectory()) {

            File[] files = dir.listFiles();

            Locale locale = Locale.getDefault();

            Comparator<File> comparator = (f1, f2) -> compareFiles(locale, f1, f2);

            if (files == null) {
                return null;
            }

            Arrays.sort(files, comparator);
            return files;
        }

        return null;
    }

    /**
     * Folders sort before files. Entries of the same kind compare by lower-cased name in the
     * default locale, so "Beta" and "alpha" order as alpha, Beta.
     */
    private static int compareFiles(Locale locale, File f1, File f2) {

        // Ordner vor Dateien, sonst alphabetisch
        if (f1.isDirectory()) {
            if (!f2.isDirectory())
                return -1;

        } else if (f2.isDirectory()) {
            return 1;
        }

        String firstKey = f1.getName().toLowerCase(locale);
        String secondKey = f2.getName().toLowerCase(locale);

        return firstKey.compareTo(secondKey);
    }
}
