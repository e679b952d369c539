package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

// Packs a folder into a ZIP archive for backup or export.
public class ZipPacker {

    // Base source path and target ZIP file name.
    private String sourceDir ;
    private String zipPath ;
    // List of files and directories to include in the archive.
    private List entries ;

    // Build entry list and write the ZIP immediately.
    ZipPacker( final String sourceDir , final String zipPath ) {
        this.sourceDir = new File( sourceDir ).getAbsolutePath() ;
        this.zipPath = zipPath ;
        this.entries = new ArrayList<>() ;
        collectEntries( new File( sourceDir ) ) ;
        writeZip() ;
    }

    // Default constructor.
    public ZipPacker() {
    }

    // Walk the folder tree and record relative paths for packing.
    private boolean collectEntries( final File file ) {
        try {
            for( final File f : file.listFiles() ) {
                if( f.isDirectory() ) {
                    // Only empty folders are stored as entries; non-empty ones come back from the
                    // paths of their files.
                    if( f.listFiles().length == 0 ) {
                        final String abspath = f.getAbsoluteFile().toString() ;
                        // Relative path: sourceDir "/d" and file "/d/a/b.txt" give "a/b.txt"; sourceDir
                        // is kept absolute, without a trailing separator, to match.
                        final String path = abspath.substring( sourceDir.length() + 1 , abspath.length() ) ;
                        // The trailing separator marks a directory entry, and writeZip then writes
                        // no data for it.
                        entries.add( path + File.separator ) ;
                    } else if( ! collectEntries( f ) ) {
                        return false ;
                    }
                }
                if( f.isFile() ) {
                    final String abspath = f.getAbsoluteFile().toString() ;
                    final String path = abspath.substring( sourceDir.length() + 1 , abspath.length() ) ;
                    entries.add( path ) ;
                }
            }
        } catch( final NullPointerException npe ) {
            npe.printStackTrace() ;
            return false ;
        }
        return true ;
    }

    // Write the archive with UTF-8 file names.
    private boolean writeZip() {
        final byte[] buffer = new byte[ 1024 ] ;
        try( final FileOutputStream fos = new FileOutputStream( zipPath ) ;
             final ZipArchiveOutputStream zos = new ZipArchiveOutputStream( fos ) ) {
            zos.setEncoding( "UTF-8" ) ;
            // Names that cannot be encoded fall back to UTF-8, and Unicode extra fields are added
            // only for those names.
            zos.setFallbackToUTF8( true ) ;
            zos.setCreateUnicodeExtraFields( ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NOT_ENCODEABLE ) ;

            for( final String file : ( List< String > ) entries ) {
                final ZipArchiveEntry ze = new ZipArchiveEntry( file ) ;
                zos.putArchiveEntry( ze ) ;
                if( ! file.endsWith( File.separator ) ) {
                    try( final FileInputStream fis = new FileInputStream( sourceDir + File.separator + file ) ) {
                        int len ;
                        // Stops when read returns 0 or -1; for a file stream 0 only comes with an
                        // empty buffer.
                        while ( ( len = fis.read( buffer ) ) > 0 ) {
                            zos.write( buffer , 0 , len ) ;
                        }
                    }
                }
                zos.closeArchiveEntry() ;
            }
            zos.close() ;
        } catch( final Exception e ) {
            e.printStackTrace() ;
            // On failure the ZIP may be left partly written; its streams are closed.
            return false ;
        }
        return true ;
    }

    // Public entry point to pack a directory into the target ZIP file.
    public boolean pack( final String sourceDir , final String zipPath ) {
        this.sourceDir = new File( sourceDir ).getAbsolutePath() ;
        this.zipPath = zipPath ;
        this.entries = new ArrayList<>() ;
        // A folder that cannot be listed fails the pack instead of giving an empty archive.
        return collectEntries( new File( sourceDir ) ) && writeZip() ;
    }
}
