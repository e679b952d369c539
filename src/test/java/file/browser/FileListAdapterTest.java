/*
 * Checks FileListAdapter against a real RecyclerView inside a Robolectric activity, with one
 * folder and one file on disk behind the listed entries. Every listener callback is recorded as a
 * string, so each step can assert the exact events and their order. Normal mode reports clicks
 * with position and name. Selection mode keeps only the last selected row activated. Deleting then
 * removes that folder and its contents from disk, drops the row and reports the events.
 */
package file.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.selrilor.vokabeltrainer.main.FlaggedText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {

    @Test
    public void selectionModeSelectsOneRowAndDeletesItFromDisk() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "liste");
        File folder = new File(dir, "Ordner");
        // The nested subfolder and file keep the folder non-empty, so the deletion has to remove
        // contents as well.
        new File(folder, "innen").mkdirs();
        new File(folder, "innen/a.vok").createNewFile();
        File file = new File(dir, "b.vok");
        file.createNewFile();

        ArrayList<FileEntry> items = new ArrayList<>(Arrays.asList(
                new FileEntry("oben", activity.getFilesDir().getPath(), true, false),
                new FileEntry("pfad", "", true, false),
                new FileEntry("Ordner", folder.getPath(), true, false),
                new FileEntry("b.vok", file.getPath(), false, false)));
        FileListAdapter adapter = new FileListAdapter(items, true);
        final List<String> calls = new ArrayList<>();
        adapter.setListener(new FileListAdapter.FileListListener() {
            @Override
            public void onSelectionChanged(String filename) {
                calls.add("selected " + filename);
            }

            @Override
            public void onItemClicked(int position, FileEntry item) {
                calls.add("clicked " + position + " " + item.getName());
            }

            @Override
            public void onItemDeleted(FileEntry entry) {
                calls.add("deleted " + entry.getName());
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Draining the main looper lets the RecyclerView lay out its rows; without it getChildAt
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();

        list.getChildAt(3).performClick();
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("clicked 3 b.vok", "clicked 0 oben"), calls);
        calls.clear();

        // With no row selected, deletion gives back empty text.
        FlaggedText none = adapter.deleteSelectedItem();
        assertEquals("", none.text);

        adapter.enterSelectionMode();
        // This click on row 0 is expected to add no selection event.
        list.getChildAt(0).performClick();
        list.getChildAt(3).performClick();
        list.getChildAt(2).performClick();
        // Draining again applies the activated state before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(2).isActivated());
        assertFalse(list.getChildAt(3).isActivated());
        assertEquals(Arrays.asList("selected b.vok", "selected Ordner"), calls);

        FlaggedText result = adapter.deleteSelectedItem();
        assertEquals("Ordner", result.text);
        assertFalse(folder.exists());
        assertTrue(file.exists());
        assertEquals(3, adapter.getItemCount());
        // Deleting first reports an empty selection, then the removed entry.
        assertEquals(Arrays.asList("selected b.vok", "selected Ordner", "selected ", "deleted Ordner"), calls);
    }
}
