package app.util;

import android.os.Environment;

import app.vocab.StoragePaths;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipFile;

// Entry point for import/export flows across external storage.
public class StorageHelper {

    // ZIP extractor for imports.
    private ZipExtractor extractor ;
    // ZIP packer for exporting the data folder.
    private ZipPacker packer ;

    // Report the current external storage state.
    public int getStorageState() {
        // Codes returned: 0 unmounted or any other state, 1 mounted, 2 read-only.
        final int EXT_STATE_MOUNTED = 1 ;
        final int EXT_STATE_READONLY = 2 ;
        final int EXT_STATE_UNMOUNTED = 0 ;

        int storageState = 0 ;
        final String state = Environment.getExternalStorageState() ;

        if( Environment.MEDIA_MOUNTED.equals( state ) ) {
            storageState = EXT_STATE_MOUNTED ;
        } else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) {
            storageState = EXT_STATE_READONLY ;
        } else {
            storageState = EXT_STATE_UNMOUNTED ;
        }

        return storageState ;
    }

    // Replace the full data folder with the given ZIP archive.
    public void installFromZip( final String zip_file_name ) throws IOException {
        final File zip_file = new File( zip_file_name ) ;
        if( zip_file.exists() ) {
            final File dir = new File( StoragePaths.getHomePath() + File.separator ) ;
            // An archive that cannot be opened throws here, before anything is deleted.
            new ZipFile( zip_file ).close() ;
            // The whole data folder is deleted before extraction, so a failed or partial extract
            // leaves only what was written.
            FileDeleter.deleteRecursively( dir ) ;
            extractor = new ZipExtractor( zip_file.toString() , dir.toString() ) ;
        }
    }

    // Install examples ZIP into the Examples subfolder.
    public void installExamples( final String zip_file_name ) throws IOException {
        final File zip_file = new File( zip_file_name ) ;
        if( zip_file.exists() ) {
            final File dir = new File( StoragePaths.getHomePath() + File.separator + "Examples"  + File.separator ) ;
            // Only the Examples folder is cleared before the examples are unpacked; other data
            // stays.
            FileDeleter.deleteRecursively( dir ) ;
            extractor = new ZipExtractor( zip_file.toString() , dir.toString() ) ;
        }
    }

    // Install ZIP into a custom subfolder of the data directory.
    public void installToSubdir( final String zip_file_name , final String subdir ) throws IOException {
        final File zip_file = new File( zip_file_name ) ;
        if( zip_file.exists() ) {
            // Unlike the other installs, existing files are kept; same-named entries are
            // overwritten.
            final File path = new File( StoragePaths.getHomePath() + File.separator + subdir + File.separator ) ;
            extractor = new ZipExtractor( zip_file.toString() , path.toString() ) ;
        }
    }

    // Create a backup ZIP of the data folder when the Downloads directory is available.
    public void exportToFile( final String zip_file_name ) {
        final File f = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) ;
        // Only the Downloads directory is checked; the ZIP is written to zip_file_name wherever
        // that path points.
        if( f != null ) {
            final File dir = new File( StoragePaths.getHomePath() + File.separator ) ;
            packer = new ZipPacker( dir.toString() , zip_file_name ) ;
        }
    }
}
