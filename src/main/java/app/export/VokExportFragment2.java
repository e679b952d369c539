package app.export;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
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
import app.util.FileLister;
import app.util.DensityUtils;
import app.util.FileStreams;
import app.util.VocabularyFiles;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;

import java.io.File;
import java.util.ArrayList;

/**
 * This screen shows two file lists: the project folder below rootPath, which receives .vok files,
 * and the device storage starting at Download, which offers .vok and .csv files. A chosen file is
 * copied or converted into the current project folder, with confirmation dialogs for deleting and
 * overwriting.
 */
public class VokExportFragment2 extends Fragment implements DeleteConfirmDialog.DeleteListener, OverwriteConfirmDialog.OverwriteListener {
    // Konstanten
    private final int importPermissionRequestCode = 116;
    private final int browsePermissionRequestCode = 117;
    private final int deletePermissionRequestCode = 118;
    // Zeile, deren Löschen auf die Berechtigung wartet; -1 wenn keine
    private int pendingDeleteIndex = -1;
    private String pendingDeleteName;
    private final String projectStateKey = "CURRENT_PROJECT_PFAD_STATE_KEY";
    private final String targetStateKey = "CURRENT_ZIELORDNER_PFAD_STATE_KEY";
    private final String selectedPosStateKey = "MSELECTED_ITEM_POS_STATE_KEY";
    private final String inputPathStateKey = "MINPUT_PATH_STATE_KEY";
    private final String outputPathStateKey = "MOUTPUT_PATH_STATE_KEY";

    // Views
    private RecyclerView projectListView;
    private RecyclerView targetListView;
    private TextView selectedItemText;

    // Adapter
    private FileListAdapter projectAdapter;
    private FileListAdapter targetAdapter;

    // Pfade
    private String rootPath;      // alles darunter kann Projekt aufgeklappt werden
    private String projectDirPath;
    private String currentProjectDirPath;
    private String storageRootPath;
    private String storageDownloadPath;
    private String targetDirPath;
    private String currentTargetDirPath;

    // Auswahl
    private String selectedVokPath;
    private String selectedVokName;
    private String inputFilePath;
    private String outputFilePath;

    // Hilfsmittel
    private String rootLabel;
    private String deviceLabel;
    private MessageBanner snackbarHelper;
    private int slideDistance;

    // Hilfsmittel
    private boolean projectFirstLoad;
    private boolean targetFirstLoad;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(de.selrilor.vokabeltrainer.R.layout.activity_vok_export, container, false);
        Button importButton = v.findViewById(de.selrilor.vokabeltrainer.R.id.item1);
        ImageButton closeButton = v.findViewById(de.selrilor.vokabeltrainer.R.id.item2);
        selectedItemText = v.findViewById(de.selrilor.vokabeltrainer.R.id.itemSelectedText);
        projectListView = v.findViewById(de.selrilor.vokabeltrainer.R.id.datei_recycler_view);
        targetListView = v.findViewById(de.selrilor.vokabeltrainer.R.id.datei_recycler_view2);
        TextView snackbarView = v.findViewById(de.selrilor.vokabeltrainer.R.id.snackbar);
        snackbarHelper = new MessageBanner(snackbarView);
        rootLabel = getString(de.selrilor.vokabeltrainer.R.string.nav_dateimenu_hint1);
        deviceLabel = getString(de.selrilor.vokabeltrainer.R.string.device_hint);
        // Button Text ändern
        importButton.setText(getString(de.selrilor.vokabeltrainer.R.string.nav_dateimenu_import));
        // Grundeinstellungen
        projectDirPath = "";
        storageRootPath = "";
        storageDownloadPath = "";
        currentTargetDirPath = "";
        targetDirPath = "";
        currentProjectDirPath = "";
        selectedVokPath = "";
        selectedVokName = "";
        inputFilePath = "";
        outputFilePath = "";
        projectFirstLoad = false;
        targetFirstLoad = false;
        // 64 dp is the vertical distance the lists slide while changing folders.
        slideDistance = DensityUtils.dpToPx(64);

        rootPath = StoragePaths.getHomePath();

        // After recreation, the folders are restored before the lists are rebuilt, and both loads
        // skip their animation.
        if(savedInstanceState!=null) {
            projectDirPath = savedInstanceState.getString(projectStateKey, "");
            targetDirPath = savedInstanceState.getString(targetStateKey, "");
            currentProjectDirPath = projectDirPath;
            currentTargetDirPath = targetDirPath;
            // Dateien hinzufügen
            projectFirstLoad = true;
            loadProjectFiles();
            targetFirstLoad = true;
            checkPermissionAndLoadTarget();
            // targetAdapter exists only if the storage permission was already granted, because
            // loadTargetFiles then ran synchronously above. Otherwise the saved selection is
            // dropped. When nothing was saved, the position is -1, and a null item leaves the
            // selection empty.
            if(targetAdapter!=null) {
                //alte Auswahl wieder herstellen
                int selectedPosition = savedInstanceState.getInt(selectedPosStateKey, -1);
                FileEntry item = targetAdapter.selectItemAt(selectedPosition);
                if(item!=null) {
                    selectedVokPath = item.getPath();
                    selectedVokName = item.getName();
                    setSelectedItemText(selectedVokName);
                }
            }
            inputFilePath = savedInstanceState.getString(inputPathStateKey, "");
            outputFilePath = savedInstanceState.getString(outputPathStateKey, "");
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                // The extra may be absent. The null is caught by the isNullOrEmpty check in
                // loadProjectFiles.
                projectDirPath = getActivity().getIntent().getStringExtra("ADRESS_KEY");
            }
            // Dateien hinzufügen
            projectFirstLoad = true;
            loadProjectFiles();
            targetFirstLoad = true;
            checkPermissionAndLoadTarget();
        }

        // Listener zum Abbrechen
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity Finishen, wenn sie existiert
                Activity activity = getActivity();
                // The result is cancelled, and the activity finishes only while the fragment is
                // still attached.
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            }
        });

        // Listener zum Import
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The import button does nothing until a file has been chosen in the target list.
                if(!selectedVokPath.isEmpty()) {
                    // ausgewählte Datei soll importiert werden
                    checkPermissionAndImport();
                }
            }
        });

        // Rückgabewert
        return v;
    }

    private void clearSelection() {
        // Nothing is reset before the target list exists.
        if(targetAdapter!=null) {
            selectedVokPath = "";
            selectedVokName = "";
            // "0" is the text shown when nothing is selected.
            setSelectedItemText("0");
            inputFilePath = "";
            outputFilePath = "";
            targetAdapter.clearSelection();
        }
    }

    private void deleteTargetItem(final int index, final String selectedName) {
        if(targetAdapter!=null) {
            // falls vorhandene eine Auswahl gelöscht werden soll
            clearSelection();
            // Löschdialog zeigen
            showDeleteDialog(index, selectedName, 1);
        }
    }

    private void checkPermissionAndDeleteTarget(final int index, final String selectedName) {
        // prüfe Berechtigungen
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingDeleteIndex = index;
            pendingDeleteName = selectedName;
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, deletePermissionRequestCode);
            // callback: onRequestPermissionsResult
        } else {
            // führe Löschvorgang durch
            deleteTargetItem(index, selectedName);
        }
    }

    private void deleteProjectItem(final int index, final String selectedName) {
        if(projectAdapter!=null) {
            // Löschdialog zeigen
            showDeleteDialog(index, selectedName, 2);
        }
    }

    private void importCsvFile() {
        // ziele Vok-Datei
        String destinationFile = selectedVokName.substring(0, selectedVokName.length() - 4) + ".vok";
        File destinationFilePath = new File(currentProjectDirPath + File.separator + destinationFile);
        // Quellpfad merken
        inputFilePath = selectedVokPath;
        // Zielpfad / Ort für die Datei setzen
        outputFilePath = destinationFilePath.toString();
        // Both paths are kept in fields so that onOverwriteChoice can finish the import after the
        // dialog. They are also saved across recreation in onSaveInstanceState.
        if(destinationFilePath.exists()) {
            // Nutzer soll wählen
            showOverwriteDialog();
        } else {
            // The conversion returns whether it succeeded. The message is skipped on failure, but
            // the selection is still cleared.
            boolean success = VocabularyFiles.convertCsvToXml(inputFilePath, outputFilePath);
            // Snackbar hinzufügen
            if (success && snackbarHelper!=null) {
                String infoMessage = getString(de.selrilor.vokabeltrainer.R.string.activity_datei_VokImport_successText);
                snackbarHelper.showMessage(infoMessage);
            }
            // Auswahl zurücksetzen
            clearSelection();
            // neu laden
            projectFirstLoad = true;
            loadProjectFiles();
        }
    }

    private void importVokFile() {
        // ziele Vok-Datei
        String destinationFile = selectedVokName.substring(0, selectedVokName.length() - 4) + ".vok";
        File destinationFilePath = new File(currentProjectDirPath + File.separator + destinationFile);
        // Quellpfad merken
        inputFilePath = selectedVokPath;
        // Zielpfad / Ort für die Datei setzen
        outputFilePath = destinationFilePath.toString();
        // An existing file of the same name is never replaced without the dialog's confirmation.
        if(destinationFilePath.exists()) {
            // Nutzer soll wählen
            showOverwriteDialog();
        } else {
            FileStreams.copyFile(inputFilePath, outputFilePath);
            // Snackbar hinzufügen
            if (snackbarHelper!=null) {
                String infoMessage = getString(de.selrilor.vokabeltrainer.R.string.activity_datei_VokImport_successText);
                snackbarHelper.showMessage(infoMessage);
            }
            // Auswahl zurücksetzen
            clearSelection();
            // neu laden
            projectFirstLoad = true;
            loadProjectFiles();
        }
    }

    private void importSelectedFile() {
        // Datei importieren, nachdem Berechtigung erteilt wurde
        if(!selectedVokPath.isEmpty()) {
            // An empty project folder falls back to rootPath, so the import always has a
            // destination.
            if (isNullOrEmpty(currentProjectDirPath)) {
                // set default
                currentProjectDirPath = rootPath;
            }
            // prüfen, ob ein Pfad gesetzt ist
            if (!isNullOrEmpty(currentProjectDirPath)) {
                // Prüfe Endung der Datei
                String endung = selectedVokPath.substring(selectedVokPath.length() - 4);
                // belasse die Datei wie vom Nutzer gewählt
                if (endung.equalsIgnoreCase(".vok")) {
                    importVokFile();
                } else {
                    // konvertiere die Datei
                    importCsvFile();
                }
            }
        }
    }

    private void checkPermissionAndImport() {
        // prüfe Berechtigungen
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, importPermissionRequestCode);
            // callback: onRequestPermissionsResult
        } else {
            // Datei importieren
            importSelectedFile();
        }
    }

    // Check if a string is null or empty
    private static boolean isNullOrEmpty(String str) {
        return null == str || 0 == str.length();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted delete request goes on with the row that was long-clicked.
        switch (requestCode) {
            case importPermissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // importieren, Berechtigung wurde erteilt
                    importSelectedFile();
                }
            } break;

            case browsePermissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Speicher durchsuchen, Berechtigung wurde erteilt
                    loadTargetFiles();
                }
            } break;

            case deletePermissionRequestCode: {
                if (pendingDeleteIndex != -1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // löschen, Berechtigung wurde erteilt
                    deleteTargetItem(pendingDeleteIndex, pendingDeleteName);
                }
            } break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // The current folders are saved, not the requested ones. Restoring them into both the
        // requested and current fields makes the first reload a no-op move, so no animation plays.
        savedState.putString(projectStateKey, currentProjectDirPath);
        savedState.putString(targetStateKey, currentTargetDirPath);
        savedState.putString(inputPathStateKey, inputFilePath);
        savedState.putString(outputPathStateKey, outputFilePath);
        // The value is -1 when the target list was never built, for example while permission is
        // still pending.
        int selectedPosition = (targetAdapter!=null ? targetAdapter.getSelectedIndex() : -1);
        savedState.putInt(selectedPosStateKey, selectedPosition);
        super.onSaveInstanceState(savedState);
    }

    private void loadTargetFiles() {
        // ermittle hoechste hierarchische Ebene eines Targets
        if (isNullOrEmpty(storageRootPath)) {
            // Internen Speicher verwenden und Download-Ordner ermitteln
            File download_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The root of the target tree is the parent of the public Download folder. If that
            // folder has no parent, Download itself becomes the root.
            storageDownloadPath = download_directory.getAbsolutePath();
            File parent = download_directory.getParentFile();
            storageRootPath = (parent != null ? parent.getAbsolutePath() : storageDownloadPath);
        }
        // Without a saved or clicked folder, browsing starts in Download.
        if (isNullOrEmpty(targetDirPath)) {
            targetDirPath = storageDownloadPath;
        }

        // Unterschied zwischen neuem und vorherigem Pfad finden
        int direction = 0;
        String parentDirectory;
        boolean hasParent = false;
        if (currentTargetDirPath.equals(storageRootPath)) {
            // der vorherige Pfad ist der Root-Pfad
            direction = 1;
        } else if (targetDirPath.equals(storageRootPath)) {
            // der neue hierarchische Pfad ist der Root-Pfad
            direction = 2;
        }
        // Hierarchische Ebenen durchgehen
        ArrayList<FileEntry> tmpList = new ArrayList<FileEntry>();
        // From here on, the new folder counts as the current one. The next call compares against
        // this value to pick the animation.
        currentTargetDirPath = targetDirPath;
        // Every folder below the root gets a first row pointing one level up. Its path is the
        // parent, so a click on it navigates upward.
        if (!currentTargetDirPath.equals(storageRootPath)) {
            // wenn wir nicht komplett "oben" sind, setze als Eintrag
            // den Speicherort eine Ebene nach oben
            File tmpZiel = new File(targetDirPath);
            File parent = tmpZiel.getParentFile();
            if (parent != null) {
                parentDirectory = parent.getAbsolutePath();
                tmpList.add(new FileEntry(tmpZiel.getName(), parentDirectory, true, false));
            } else {
                // es kann zu keinem Zeitpunkt bis hierhin gekommen werden
                // (unmöglicher Status), aber um Sicherheit zu gewährleisten
                // wird parentDirectory gesetzt
                parentDirectory = storageRootPath;
                tmpList.add(new FileEntry(deviceLabel, parentDirectory, true, false));
            }
            // es gab eine Parent-Entry zum hinzufuegen
            hasParent = true;
        }
        // das aktuelle Verzeichnis des Nutzers darf niemals gelöscht
        // werden, liefere den Pfad als "leer" zurueck
        String visibleTarget = deviceLabel + currentTargetDirPath.substring(storageRootPath.length());
        tmpList.add(new FileEntry(visibleTarget, "", true, false));
        // durchsuche Speichermedium
        File[] filesList = FileLister.listFiles(targetDirPath);
        // A missing or empty listing leaves only the header rows, so the list is never empty.
        if(filesList != null && filesList.length != 0) {
            for (final File file : filesList) {
                //Dateiname bzw. Ordnername erhalten
                String name = file.getName();
                //Dateipfad bzw. Ordnerpfad erhalten
                String path = file.getAbsolutePath();
                //je nach Typ Ordner, .vok oder .csv Datei
                if (file.isDirectory()) {
                    // aktuelller Eintrag ist ein Verzeichnis
                    tmpList.add(new FileEntry(name, path, true, false));
                } else {
                    // aktueller Eintrag ist eine Datei mit Endung
                    if (file.isFile() && name.length() >= 4) {
                        String extension = name.substring(name.length() - 4);
                        if (extension.equalsIgnoreCase(".vok")) {
                            tmpList.add(new FileEntry(name, path, false, false));
                        } else if (extension.equalsIgnoreCase(".csv")) {
                            tmpList.add(new FileEntry(name, path, false, false));
                        }
                    }
                }
            }
        }
        // Liste für Dateitheque anzeigen
        showTargetList(tmpList, hasParent, direction);
    }

    private void checkPermissionAndLoadTarget() {
        // prüfe Berechtigungen
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, browsePermissionRequestCode);
            // callback: onRequestPermissionsResult
        } else {
            // Speicher
            loadTargetFiles();
        }
    }

    private void loadProjectFiles() {
        // A null intent extra or an empty path falls back to rootPath.
        if (isNullOrEmpty(projectDirPath)) {
            // set default
            projectDirPath = rootPath;
        }

        // Unterschied zwischen neuem und vorherigem Pfad finden
        int direction = 0;
        String parentDirectory;
        boolean hasParent = false;
        if (currentProjectDirPath.equals(rootPath)) {
            // der vorherige Pfad ist der Root-Pfad
            direction = 1;
        } else if (projectDirPath.equals(rootPath)) {
            // der neue hierarchische Pfad ist der Root-Pfad
            direction = 2;
        }
        // Hierarchische Ebenen durchgehen
        String currentVok = VocabStore.getCurrentPath();
        ArrayList<FileEntry> tmpList = new ArrayList<FileEntry>();
        // The current folder is committed only after the direction is known.
        currentProjectDirPath = projectDirPath;
        if (!currentProjectDirPath.equals(rootPath)) {
            // wenn wir nicht komplett "oben" sind
            hasParent = true;
            // setze als parentDirectory
            // den Speicherort eine Ebene nach oben
            File tmpZiel = new File(projectDirPath);
            File parent = tmpZiel.getParentFile();
            if (parent != null) {
                parentDirectory = parent.getAbsolutePath();
                tmpList.add(new FileEntry(tmpZiel.getName(), parentDirectory, true, false));
            } else {
                // es kann zu keinem Zeitpunkt bis hierhin gekommen werden
                // (unmöglicher Status), aber um Sicherheit zu gewährleisten
                // wird parentDirectory gesetzt
                parentDirectory = rootPath;
                tmpList.add(new FileEntry(rootLabel, parentDirectory, true, false));
            }
            // es gab eine Parent-Entry zum hinzufuegen
        }
        // das aktuelle Verzeichnis darf niemals gelöscht
        // werden, liefere currentProjectDirPath als "leer" zurueck
        String visibleProject = rootLabel + currentProjectDirPath.substring(rootPath.length());
        tmpList.add(new FileEntry(visibleProject, "", true, false));
        // durchsuche Speichermedium
        File[] filesList = FileLister.listFiles(projectDirPath);
        if(filesList != null && filesList.length != 0) {
            //Dateiname bzw. Ordnername erhalten
            String name;
            //Dateipfad bzw. Ordnerpfad erhalten
            String path;
            for (final File file : filesList) {
                //Dateiname bzw. Ordnername erhalten
                name = file.getName();
                //Dateipfad bzw. Ordnerpfad erhalten
                path = file.getAbsolutePath();
                //je nach Typ Ordner oder .vok Datei
                if (file.isDirectory()) {
                    // aktuelller Eintrag ist Verzeichnis, fuege hinzu!
                    tmpList.add(new FileEntry(name, path, true, false));
                } else {
                    // andere Dateien als .vok werden nicht angezeigt
                    if (file.isFile()) {
                        // aktueller Eintrag ist eine .vok Datei
                        if(name.endsWith(".vok")) {
                            // prüfe, ob der Eintrag die aktive Datei ist
                            boolean isCurrent = currentVok.equals(path);
                            tmpList.add(new FileEntry(name, path, false, isCurrent));
                        }
                    }
                }
            }
        }
        // Liste für Dateitheque anzeigen
        showProjectList(tmpList, hasParent, direction);
    }

    private void showTargetList(ArrayList<FileEntry> entries, boolean hasParent,
                          int direction) {
        // Konstante für Listenanimation
        int animDuration = 200;

        // alte Auswahl entfernen
        selectedVokPath = "";
        selectedVokName = "";
        setSelectedItemText("0");
        inputFilePath = "";
        outputFilePath = "";

        // RecyclerView ohne feste Größe
        targetListView.setHasFixedSize(false);

        // Erstelle einen neuen LinearLayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        targetListView.setLayoutManager(mLayoutManager);

        // Erstelle Listen-Adapter / view holder
        targetAdapter = new FileListAdapter(entries, hasParent, true);
        targetAdapter.enableSelectMode();

        // Listener für Dateien-Auflistung ----------------------------------------
        FileListAdapter.FileItemListener targetClickListener = new FileListAdapter.FileItemListener() {
            @Override
            public void onSelected(String filePath) {
            }

            @Override
            public void onItemClick(int pos, FileEntry item) {
                // Es gab einen Klick auf einen Eintrag
                if (item.isDirectory()) {
                    // es war ein Ordner
                    targetDirPath = item.getPath();
                    checkPermissionAndLoadTarget();
                } else {
                    // es war eine Datei
                    selectedVokPath = item.getPath();
                    selectedVokName = item.getName();
                    setSelectedItemText(selectedVokName);
                }
            }

            @Override
            public void onItemLongClick(int pos, FileEntry item) {
                // Deleting from the target list goes through the storage permission check first.
                checkPermissionAndDeleteTarget(pos, item.getName());
            }

            @Override
            public void onItemRemoved(FileEntry item) {
            }

        };
        // Füge Click-Listener zum Adapter
        targetAdapter.setItemListener(targetClickListener);

        // setze Adapter zum Arbeiten für die Datei-Liste
        if (targetFirstLoad) {
            targetFirstLoad = false;
            direction = 0;
        }
        if (direction == 0) {
            // Alternative 1 (Standard): keine Animation
            targetListView.setAdapter(targetAdapter);
        } else if (direction == 1) {
            // Alternative 2: "rein"
            targetListView.setAdapter(targetAdapter);
            // The list jumps up by slideDistance and animates back to 0 with the new content
            // already attached.
            targetListView.setTranslationY(-slideDistance);
            targetListView.animate().translationY(0).setDuration(animDuration);
        } else if (direction == 2) {
            // Alternative 3: "raus"
            ViewPropertyAnimator listAnimator = targetListView.animate().translationY(-slideDistance).setDuration(animDuration);
            AnimatorListenerAdapter listAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    targetListView.setTranslationY(0);
                    // setze Adapter zum Arbeiten für die Datei-Liste
                    targetListView.setAdapter(targetAdapter);
                }
            };
            listAnimator.setListener(listAnimatorListener);
        }
        // blende Change-Animation aus
        RecyclerView.ItemAnimator animator = targetListView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void showProjectList(ArrayList<FileEntry> entries, boolean hasParent,
                          int direction) {
        // Konstante für Listenanimation
        int animDuration = 200;

        // RecyclerView ohne feste Größe
        projectListView.setHasFixedSize(false);

        // Erstelle einen neuen LinearLayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        projectListView.setLayoutManager(mLayoutManager);

        // Erstelle Listen-Adapter / view holder
        projectAdapter = new FileListAdapter(entries, hasParent, false);

        // Listener für Dateien-Auflistung ----------------------------------------
        FileListAdapter.FileItemListener projectClickListener = new FileListAdapter.FileItemListener() {
            @Override
            public void onSelected(String filePath) {
            }

            @Override
            public void onItemClick(int pos, FileEntry item) {
                // Es gab einen Klick auf einen Eintrag
                if (item.isDirectory()) {
                    // es war ein Ordner
                    projectDirPath = item.getPath();
                    loadProjectFiles();
                }
            }

            @Override
            public void onItemLongClick(int pos, FileEntry item) {
                deleteProjectItem(pos, item.getName());
            }

            @Override
            public void onItemRemoved(FileEntry item) {
            }

        };
        // Füge Click-Listener zum Adapter
        projectAdapter.setItemListener(projectClickListener);

        // setze Adapter zum Arbeiten für die Datei-Liste
        if (projectFirstLoad) {
            projectFirstLoad = false;
            direction = 0;
        }
        if (direction == 0) {
            // Alternative 1 (Standard): keine Animation
            projectListView.setAdapter(projectAdapter);
        } else if (direction == 1) {
            // Alternative 2: "rein"
            projectListView.setAdapter(projectAdapter);
            projectListView.setTranslationY(-slideDistance);
            projectListView.animate().translationY(0).setDuration(animDuration);
        } else if (direction == 2) {
            // Alternative 3: "raus"
            ViewPropertyAnimator listAnimator = projectListView.animate().translationY(-slideDistance).setDuration(animDuration);
            AnimatorListenerAdapter listAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    projectListView.setTranslationY(0);
                    // setze Adapter zum Arbeiten für die Datei-Liste
                    projectListView.setAdapter(projectAdapter);
                }
            };
            listAnimator.setListener(listAnimatorListener);
        }
        // blende Change-Animation aus
        RecyclerView.ItemAnimator animator = projectListView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void showDeleteDialog(final int arg_index, final String arg_selectedName, final int arg_mode) {
        // Bestätigungsdialog betreffend Löschvorgang
        Bundle args = new Bundle();
        args.putInt("INDEX_STATE_KEY", arg_index);
        args.putString("SELECTED_VOK_NAME_STATE_KEY", arg_selectedName);
        args.putInt("MODE_STATE_KEY", arg_mode);
        // Erzeuge FragmentManager
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A dialog still registered under this tag is removed in the same transaction, so at most
        // one delete dialog is shown. Adding to the back stack lets Back dismiss it.
        Fragment prev = fm.findFragmentByTag("DialogDeleteNeu");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Erzeuge und zeige so dann den Dialog an
        DeleteConfirmDialog dialogFragment = new DeleteConfirmDialog();
        dialogFragment.setArguments(args);
        dialogFragment.show(ft, "DialogDeleteNeu");
    }

    private void showOverwriteDialog() {
        // Bestätigungsdialog betreffend Überschreibung einer ähnlich benannten .vok Datei
        // Erzeuge FragmentManager
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // As with the delete dialog, a previous overwrite dialog is replaced, not stacked.
        Fragment prev = fm.findFragmentByTag("DialogOverwriteImportNeu");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Erzeuge und zeige so dann den Dialog an
        OverwriteConfirmDialog dialogFragment = new OverwriteConfirmDialog();
        dialogFragment.show(ft, "DialogOverwriteImportNeu");
    }

    @Override
    public void onDeleteChoice(boolean userChecked, int itemIndex, int targetType, String selectedName) {
        // Dialog-Callback, Nutzer hat gelöscht
        if(userChecked && (itemIndex!=-1)) {
            String infoMessage = "";
            if(targetType==1) {
                targetAdapter.removeItem(itemIndex);
                if(snackbarHelper!=null) {
                    infoMessage = getString(de.selrilor.vokabeltrainer.R.string.activity_datei_VokExport_successTextDelete);
                    snackbarHelper.showMessage(infoMessage);
                }
            } else if(targetType==2) {
                projectAdapter.removeItem(itemIndex);
                if(snackbarHelper!=null) {
                    infoMessage = getString(de.selrilor.vokabeltrainer.R.string.activity_datei_VokExport_successTextDelete);
                    snackbarHelper.showMessage(infoMessage);
                }
            }
        }
    }

    @Override
    public void onOverwriteChoice(boolean userChecked, String sourcePath, String targetPath, int type) {
        // Dialog-Callback, Nutzer hat Überschreiben erlaubt
        if((!inputFilePath.isEmpty()) && userChecked) {
            // Prüfe Endung der Datei
            String endung = inputFilePath.substring(inputFilePath.length() - 4);
            // Schreibe input in output
            String infoMessage;
            // The file type is decided again from the stored input path, matching
            // importSelectedFile.
            if(endung.equalsIgnoreCase(".vok")) {
                FileStreams.copyFile(inputFilePath, outputFilePath);
                if (snackbarHelper!=null) {
                    infoMessage = getString(de.selrilor.vokabeltrainer.R.string.activity_datei_VokImport_successText);
                    snackbarHelper.showMessage(infoMessage);
                }
            } else if(VocabularyFiles.convertCsvToXml(inputFilePath, outputFilePath) && snackbarHelper!=null) {
                infoMessage = getString(de.selrilor.vokabeltrainer.R.string.activity_datei_VokImport_successText);
                snackbarHelper.showMessage(infoMessage);
            }
            // Auswahl zurücksetzen
            clearSelection();
            // neu laden
            projectFirstLoad = true;
            loadProjectFiles();
        }
    }

    private void setSelectedItemText(final String text) {
        // The text view may be missing if this is called before the layout is inflated.
        if (selectedItemText != null) {
            selectedItemText.setText(text);
        }
    }
}
