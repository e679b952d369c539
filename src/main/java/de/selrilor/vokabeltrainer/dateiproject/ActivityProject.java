/*
 * Hosts one screen in export_container, chosen from two intent extras: an int mode and a
 * legacy-device flag. Together with the API level, the flag picks either the Q set or the Legacy
 * set of fragments. onCreate creates DevicePrefs, sets the layout, reads both extras, then calls
 * one dispatcher, which calls one show method. Each show method reuses a fragment already
 * registered under its own tag, or else adds a new one. Permission results that reach the activity
 * are forwarded to whichever fragment sits in the container, and onPause has DevicePrefs save its
 * device URI.
 */
package de.selrilor.vokabeltrainer.dateiproject;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.export.ExportFragment;
import app.export.ImportExportFragment;
import app.export.ProjectBrowserFragment;
import app.export.ProjectOpenFragment;
import app.export.ProjectSaveFragment;
import app.export.ProjectSaveFragment2;
import app.export.VokExportFragment;
import app.export.VokExportFragment2;

import app.vocab.DevicePrefs;

import de.selrilor.vokabeltrainer.R;

public class ActivityProject extends AppCompatActivity {

    // Variablen für Q-Fragmente
    private ImportExportFragment importQFragment;
    /**
     * Each field keeps the fragment that its show method last found by tag or created.
     */
    private ExportFragment exportQFragment;
    private ProjectOpenFragment projectOpenQFragment;
    private ProjectSaveFragment2 projectSaveQFragment;

    // Variablen für Legacy-Fragmente
    private VokExportFragment exportLegacyFragment;
    /**
     * The Legacy counterparts are filled only when onCreate takes the legacy branch.
     */
    private VokExportFragment2 importLegacyFragment;
    private ProjectBrowserFragment projectOpenLegacyFragment;
    private ProjectSaveFragment projectSaveLegacyFragment;

    // Legacy oder nicht
    private boolean legacyDevice;
    /**
     * Read from the ACT_FRAG_MODE extra, 0 when absent; only 1 to 4 select a screen.
     */
    private int mode;
    /**
     * Built at the start of onCreate and used in onPause, so it is set whenever onPause runs.
     */
    private DevicePrefs devicePrefs;

    /**
     * Any mode outside 1 to 4, including the default 0, shows no fragment and leaves the container
     * empty.
     */
    private void showProjectQFragment() {
        if (mode == 1) {
            showProjectOpenQFragment();
        }
        else if (mode == 2) {
            showProjectSaveQFragment();
        }
        else if (mode == 3) {
            showImportQFragment();
        }
        else if (mode == 4) {
            showExportQFragment();
        }
    }

    /**
     * Uses the same mode numbers as showProjectQFragment, but shows the Legacy fragments.
     */
    private void showProjectLegacyFragment() {
        if (mode == 1) {
            showProjectOpenLegacyFragment();
        }
        else if (mode == 2) {
            showProjectSaveLegacyFragment();
        }
        else if (mode == 3) {
            showImportLegacyFragment();
        }
        else if (mode == 4) {
           showExportLegacyFragment();
        }
    }

    /**
     * Initialisiere ein neues Frag für den Modus (Legacy)
     */
    private void showExportLegacyFragment() {
        // After a configuration change the fragment manager restores the fragment under this tag,
        // so looking it up first avoids placing a second copy over it.
        exportLegacyFragment = (VokExportFragment) getSupportFragmentManager().findFragmentByTag("FRAG_EXPORTLEGACY");
        if (exportLegacyFragment == null) {
            exportLegacyFragment = new VokExportFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment is in export_container, so one screen shows at a
            // time; commit schedules the change rather than running it at once.
            ft.replace(R.id.export_container, exportLegacyFragment, "FRAG_EXPORTLEGACY");
            ft.commit();
        }
    }

    /**
     * Initialisiere ein neues Frag für den Modus (Legacy)
     */
    private void showImportLegacyFragment() {
        // Every show method uses its own tag, so a restored fragment from another mode is not
        // found here and gets replaced by a new one.
        importLegacyFragment = (VokExportFragment2) getSupportFragmentManager().findFragmentByTag("FRAG_IMPORTLEGACY");
        if (importLegacyFragment == null) {
            importLegacyFragment = new VokExportFragment2();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.export_container, importLegacyFragment, "FRAG_IMPORTLEGACY");
            ft.commit();
        }
    }

    /**
     * Initialisiere ein neues Frag für den Modus (Legacy)
     */
    private void showProjectOpenLegacyFragment() {
        projectOpenLegacyFragment = (ProjectBrowserFragment) getSupportFragmentManager().findFragmentByTag("FRAG_PROJECTOPENLEGACY");
        if (projectOpenLegacyFragment == null) {
            projectOpenLegacyFragment = new ProjectBrowserFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.export_container, projectOpenLegacyFragment, "FRAG_PROJECTOPENLEGACY");
            ft.commit();
        }
    }

    /**
     * Initialisiere ein neues Frag für den Modus (Legacy)
     */
    private void showProjectSaveLegacyFragment() {
        projectSaveLegacyFragment = (ProjectSaveFragment) getSupportFragmentManager().findFragmentByTag("FRAG_PROJECTSAVELEGACY");
        if (projectSaveLegacyFragment == null) {
            projectSaveLegacyFragment = new ProjectSaveFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.export_container, projectSaveLegacyFragment, "FRAG_PROJECTSAVELEGACY");
            ft.commit();
        }
    }

    /**
     * Initialisiere ein neues Frag für den Modus (Q)
     */
    private void showExportQFragment() {
        exportQFragment = (ExportFragment) getSupportFragmentManager().findFragmentByTag("FRAG_EXPORTQ");
        if (exportQFragment == null) {
            exportQFragment = new ExportFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.export_container, exportQFragment, "FRAG_EXPORTQ");
            ft.commit();
        }
    }

    /**
     * Initialisiere ein neues Frag für den Modus (Q)
     */
    private void showImportQFragment() {
        importQFragment = (ImportExportFragment) getSupportFragmentManager().findFragmentByTag("FRAG_IMPORTQ");
        if (importQFragment == null) {
            importQFragment = new ImportExportFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.export_container, importQFragment, "FRAG_IMPORTQ");
            ft.commit();
        }
    }

    /**
     * Initialisiere ein neues Frag für den Modus (Q)
     */
    private void showProjectOpenQFragment() {
        // The lookup tag must match the one passed to replace below, or a new copy is added each
        // time.
        projectOpenQFragment = (ProjectOpenFragment) getSupportFragmentManager().findFragmentByTag("FRAG_PROJECTOPENQNEU");
        if (projectOpenQFragment == null) {
            projectOpenQFragment = new ProjectOpenFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.export_container, projectOpenQFragment, "FRAG_PROJECTOPENQNEU");
            ft.commit();
        }
    }
    /**
     * Initialisiere ein neues Frag für den Modus (Q)
     */
    private void showProjectSaveQFragment() {
        projectSaveQFragment = (ProjectSaveFragment2) getSupportFragmentManager().findFragmentByTag("FRAG_PROJECTSAVEQNEU");
        if (projectSaveQFragment == null) {
            projectSaveQFragment = new ProjectSaveFragment2();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.export_container, projectSaveQFragment, "FRAG_PROJECTSAVEQNEU");
            ft.commit();
        }
    }

    /**
     * Beim Erzeugen: Modus lesen und passendes Fragment anzeigen
     *
     * Mögliche Modi:
     * 1 => Projekt öffnen
     * 2 => Projekt speichern
     * 3 => Import
     * 4 => Export
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // It is created before super.onCreate restores any saved fragments, so devicePrefs is
        // already set by then.
        devicePrefs = new DevicePrefs(this);
        super.onCreate(savedInstanceState);
        // The layout must provide export_container before any show method adds a fragment to it.
        setContentView(R.layout.activity_export_container);

        // Prüfe welcher Modus
        mode = getIntent().getIntExtra("ACT_FRAG_MODE", 0);

        // Bestimme Legacy oder nicht
        legacyDevice = getIntent().getBooleanExtra("MY_ISDEVICE_LEGACY", false);

        // Example: API 28 with the legacy flag set gives true and (false or false), so the legacy
        // branch runs; API 29 with the flag set passes the Q test; any API below LOLLIPOP always
        // goes legacy.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && ((!legacyDevice) || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q))) {
            showProjectQFragment();
        }
        else {
           // Reached below LOLLIPOP, or on a legacy-flagged device below Q.
           showProjectLegacyFragment();
        }
    }

    /**
     * The screens ask for the storage permission through this activity; hand the answer on to the
     * one shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base handling runs first; findFragmentById then returns the fragment shown in
        // export_container, if any.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.export_container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        // The device URI is saved before the base pause handling, each time the activity pauses.
        devicePrefs.saveDeviceUri();
        super.onPause();
    }
}
