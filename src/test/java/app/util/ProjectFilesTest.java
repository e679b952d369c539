/*
 * Tests the file layer under the screens: converting between CSV and .vok, zipping the home folder
 * into a project, and unpacking projects and example sets into home. setUp points StoragePaths at
 * a plain activity's files folder, so home and temp exist before each test. Archives and CSV files
 * are staged in temp, so wiping or zipping home never touches them. openFiles gives a count of
 * open descriptors, which is used to check that an install closes its streams.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
public class ProjectFilesTest {

    private File home;
    private File temp;

    @Before
    public void setUp() {
        // A bare Activity is enough here, because StoragePaths only needs a Context for its files
        // folder.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new StoragePaths(activity);
        StoragePaths.refresh();
        home = new File(StoragePaths.getHomePath());
        temp = new File(StoragePaths.getTempDir());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static int openFiles() {
        // On Linux each entry in /proc/self/fd is one open descriptor of this process, so an equal
        // count before and after a call shows it left no file open.
        return new File("/proc/self/fd").list().length;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void csvToVokAndBackKeepsQuotedFields() throws IOException {
        File csv = new File(temp, "in.csv");
        // Row one keeps the semicolon inside the quoted field, as in Gebäude; Bau. Row two shows
        // that a doubled quote reads as one quote, a quoted line break stays inside its field, and
        // a CRLF ending is accepted.
        write(csv, "house;;Haus;\"Gebäude; Bau\";\n\"say \"\"hi\"\"\";\"two\nlines\";grüßen;;x\r\n");
        File vok = new File(home, "in.vok");
        assertTrue(VocabularyFiles.convertCsvToXml(csv.getPath(), vok.getPath()));

        VocabStore.loadFromPath(vok.getPath());
        assertEquals(2, VocabStore.cards.size());
        Word second = VocabStore.cards.get(1);
        assertEquals("Gebäude; Bau", VocabStore.cards.get(0).mean2);
        assertEquals("say \"hi\"", second.vok1);
        assertEquals("two\nlines", second.vok2);
        assertEquals("x", second.mean3);

        File out = new File(temp, "out.csv");
        assertTrue(VocabularyFiles.convertXmlToCsv(vok.getPath(), out.getPath()));
        // Writing back quotes only fields holding a semicolon, quote or line break, and ends every
        // row with \n, so the input's \r\n comes out as \n.
        assertEquals("house;;Haus;\"Gebäude; Bau\";\n\"say \"\"hi\"\"\";\"two\nlines\";grüßen;;x\n", read(out));
        // A missing source .vok makes the conversion report false.
        assertFalse(VocabularyFiles.convertXmlToCsv(new File(home, "none.vok").getPath(), out.getPath()));
    }

    @Test
    public void projectZippedThenReplacedOrInstalledIntoSubfolder() throws IOException {
        write(new File(home, "a.vok"), "A");
        write(new File(home, "Sprachen/b.vok"), "B");
        // The empty folder leer checks that pack keeps empty folders, since it must reappear after
        // the install below.
        new File(home, "leer").mkdirs();
        File project = new File(temp, "p.vtp");
        assertTrue(new ZipPacker().pack(home.getPath(), project.getPath()));

        write(new File(home, "c.vok"), "C");
        // installToSubdir unpacks under home/Kopie and leaves the rest of home, such as c.vok, in
        // place.
        new StorageHelper().installToSubdir(project.getPath(), "Kopie");
        assertEquals("B", read(new File(home, "Kopie/Sprachen/b.vok")));
        assertTrue(new File(home, "c.vok").exists());

        int open = openFiles();
        // installFromZip replaces home as a whole: c.vok and Kopie vanish, while the archived
        // files and the empty leer folder come back.
        new StorageHelper().installFromZip(project.getPath());
        assertEquals(open, openFiles());
        assertFalse(new File(home, "c.vok").exists());
        assertFalse(new File(home, "Kopie").exists());
        assertEquals("A", read(new File(home, "a.vok")));
        assertTrue(new File(home, "leer").isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageHelper helper = new StorageHelper();
        // With storage mounted, getStorageState reports 1, and exportToFile then writes a
        // non-empty archive.
        assertEquals(1, helper.getStorageState());
        File backup = new File(temp, "backup.vtp");
        helper.exportToFile(backup.getPath());
        assertTrue(backup.length() > 0);
    }

    @Test
    public void zipEntryOutsideTheTargetIsNotWritten() throws IOException {
        File zip = new File(temp, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("ok.vok"));
            out.write('1');
            // An entry that climbs out with .. must make the install throw; ok.vok, which came
            // before it, is already written by then.
            out.putNextEntry(new ZipEntry("../../outside.vok"));
            out.write('2');
        }
        assertThrows(IOException.class, () -> new StorageHelper().installToSubdir(zip.getPath(), "neu"));
        assertTrue(new File(home, "neu/ok.vok").exists());
        assertFalse(new File(home.getParentFile().getParentFile(), "outside.vok").exists());
    }

    @Test
    public void brokenArchiveIsReportedAndTheDataStays() throws IOException {
        write(new File(home, "a.vok"), "A");
        File broken = new File(temp, "kaputt.vtp");
        write(broken, "kein Archiv");
        // Bytes that are not an archive raise IOException, and a.vok in home is still there
        // afterwards.
        assertThrows(IOException.class, () -> new StorageHelper().installFromZip(broken.getPath()));
        assertEquals("A", read(new File(home, "a.vok")));
    }

    @Test
    public void packTakesARelativeFolderAndReportsAMissingOne() throws IOException {
        write(new File(home, "Sprachen/b.vok"), "B");
        // The home path made relative to the working directory checks that pack resolves relative
        // folders the same way as absolute ones.
        String relative = new File("").getAbsoluteFile().toPath().relativize(home.toPath()).toString();
        File project = new File(temp, "r.vtp");
        assertTrue(new ZipPacker().pack(relative, project.getPath()));
        new StorageHelper().installToSubdir(project.getPath(), "Kopie");
        assertEquals("B", read(new File(home, "Kopie/Sprachen/b.vok")));
        // Packing a folder that does not exist returns false.
        assertFalse(new ZipPacker().pack(new File(home, "fehlt").getPath(), project.getPath()));
    }

    @Test
    public void examplesArchiveKeepsTheOtherData() throws IOException {
        write(new File(home, "a.vok"), "A");
        File zip = new File(temp, "beispiele.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("x.vok"));
            out.write('X');
        }
        // installExamples unpacks into home/Examples and keeps existing files such as a.vok.
        new StorageHelper().installExamples(zip.getPath());
        assertEquals("A", read(new File(home, "a.vok")));
        assertEquals("X", read(new File(home, "Examples/x.vok")));
    }

    @Test
    public void examplesUnpackIntoTheNamedFolder() {
        // addExample writes one .vok per raw resource, so the two resources give two files in
        // Beispiele.
        StoragePaths.addExample(Robolectric.buildActivity(Activity.class).create().get(), "Beispiele");
        File[] files = FileLister.listFiles(new File(home, "Beispiele").getPath());
        assertEquals(2, files.length);
        VocabStore.loadFromPath(files[0].getPath());
        assertEquals("house", VocabStore.cards.get(0).vok1);
    }
}
