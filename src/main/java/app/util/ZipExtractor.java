package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

// Extracts ZIP files into a destination folder.
class ZipExtractor {

    // Start extraction immediately on construction.
    ZipExtractor( final String source_file_name , final String dest_file_name ) throws IOException {
        extractAll( source_file_name , dest_file_name ) ;
    }

    // Extract single entry, preserving the archive structure.
    private static void extractEntry( final ZipFile file , final ZipArchiveEntry ze , final String destDir ) throws IOException {
        final byte[] buffer = new byte[ 1024 ] ;
        final File newFile = new File( destDir , ze.getName() ) ;
        // Entries such as "../x" resolve outside destDir; the IOException ends extractAll at that
        // entry, so earlier entries stay on disk.
        if( !isInsideDir( new File( destDir ) , newFile ) ) {
            throw new IOException( "Entry is outside of the target dir: " + ze.getName() ) ;
        }
        if( ze.isDirectory() ) {
            newFile.mkdirs() ;
        } else {
            // Archives may omit directory entries, so parent folders are made before each file.
            new File( newFile.getParent() ).mkdirs() ;
            BufferedInputStream in = null ;
            BufferedOutputStream out = null ;
            try {
                in = new BufferedInputStream( file.getInputStream( ze ) ) ;
                out = new BufferedOutputStream( new FileOutputStream( newFile ) ) ;
                int anz ;
                while ( ( anz = in.read( buffer ) ) != -1 ) {
                    out.write( buffer , 0 , anz ) ;
                }
            } finally {
                if( out != null ) out.close() ;
                if( in != null ) in.close() ;
            }
        }
    }

    // Check that the target file resolves to a location within the base directory.
    private static boolean isInsideDir( final File baseDir , final File target ) throws IOException {
        final String base = baseDir.getCanonicalPath() ;
        final String path = target.getCanonicalPath() ;
        // The trailing separator keeps a sibling such as "/data2" from matching base "/data".
        final String prefix = base.endsWith( File.separator ) ? base : base + File.separator ;
        return path.equals( base ) || path.startsWith( prefix ) ;
    }

    // Iterate entries and extract them to the target directory.
    private static void extractAll( final String source_file_name, final String dest_file_name ) throws IOException {
        // Any IOException is passed on, so callers can tell that extraction did not finish.
        try( final ZipFile zipfile = new ZipFile( source_file_name , "UTF-8" ) ) {
            final Enumeration< ZipArchiveEntry > e = zipfile.getEntries() ;
            while ( e.hasMoreElements() ) {
                final ZipArchiveEntry ze = e.nextElement() ;
                extractEntry( zipfile , ze , dest_file_name ) ;
            }
        } catch( IOException ioe ) {
            ioe.printStackTrace() ;
            throw ioe ;
        }
    }
}
