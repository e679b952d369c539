package app.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.util.ZipPacker;
import app.vocab.DevicePrefs;
import app.vocab.StoragePaths;
import de.selrilor.vokabeltrainer.R;
import stubs.FolderDocumentProvider;

@RunWith(RobolectricTestRunner.class)
public class QScreensTest {
    private ActivityController<HostActivity> controller;
    private HostActivity activity;
    private Fragment screen;
    private File home, device;

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentProvider.AUTHORITY;
        Robolectric.buildContentProvider(FolderDocumentProvider.class).create(info);
    }

    /** Starts a screen; folder = the device folder remembered from before, or null. */
    private void start(Fragment fragment, String folder, String address) {
        Intent intent = new Intent();
        if (address != null) intent.putExtra("ADRESS_KEY", address);
        controller = Robolectric.buildActivity(HostActivity.class, intent);
        activity = controller.get();
        new StoragePaths(activity);
        StoragePaths.refresh();
        home = new File(StoragePaths.getHomePath());
        device = new File(FolderDocumentProvider.rootFolder(activity), "Download");
        device.mkdirs();
        controller.setup();
        if (folder != null) {
            DevicePrefs.setDeviceUri(FolderDocumentProvider.treeUri(folder).toString());
        }
        screen = fragment;
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "SCREEN").commitNow();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        RecyclerView rv = screen.requireView().findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    private List<String> rows(int id) {
        RecyclerView rv = list(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemRowText)).getText().toString());
        }
        return names;
    }

    private View row(int id, String name) {
        RecyclerView rv = list(id);
        int i = rows(id).indexOf(name);
        assertTrue(name + " listed", i >= 0);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private void click(int id, String name) {
        row(id, name).performClick();
        idle();
    }

    private void tap(int viewId) {
        screen.requireView().findViewById(viewId).performClick();
        idle();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    private void press(String tag, int buttonId) {
        dialog(tag).requireView().findViewById(buttonId).performClick();
        idle();
    }

    private void pickFolder(int listId, String folder) {
        click(listId, activity.getString(R.string.device_hint));
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FolderDocumentProvider.treeUri(folder)));
        idle();
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void folderPickedListsItsProjectsAndIsRemembered() throws Exception {
        start(new ProjectOpenFragment(), null, null);
        write(new File(device, "kurs.vtp"), "x");
        write(new File(device, "liste.vok"), "x");
        String hint = activity.getString(R.string.device_hint);
        assertEquals(List.of(hint, hint), rows(R.id.datei_recycler_view));

        pickFolder(R.id.datei_recycler_view, "Download");
        assertEquals(List.of(hint, "Download", "kurs.vtp"), rows(R.id.datei_recycler_view));
        assertEquals(1, activity.getContentResolver().getPersistedUriPermissions().size());
        assertTrue(DevicePrefs.getDeviceUri().startsWith("content://" + FolderDocumentProvider.AUTHORITY + "/tree/Download/document/"));
    }
}
