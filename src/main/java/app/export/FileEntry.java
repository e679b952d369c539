/*
 * Holds one row of the local vocabulary folder list. It stores a name, an absolute path (empty for
 * the header row), a directory flag, whether the file is the currently loaded vocabulary, and a
 * selection flag.
 */
package app.export;

public class FileEntry {
    private boolean directory, selected, defaultFile;
    private String name, path;
    private int position;

    public FileEntry(String filename, String path, boolean isDir, boolean isDefaultFile) {
        this.name = filename;
        this.path = path;
        this.directory = isDir;
        this.defaultFile = isDefaultFile;
        this.position = 0;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isDefaultFile() {
        return this.defaultFile;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public String getName() {
        return this.name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
