package file.browser;

/**
 * One item in the file browser list. Name, path and the directory and open flags are fixed at
 * construction; only the selection flag changes afterwards.
 */
public class FileEntry {
    private String name;
    private String path;
    private boolean directory;
    private boolean open;
    private boolean selected;
    private int index;

    public FileEntry(String name, String path, boolean directory, boolean open) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.open = open;
        // The index starts at zero and no method here reads or changes it.
        index = 0;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
