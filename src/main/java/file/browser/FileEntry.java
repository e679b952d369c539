package file.browser;

/**
 * One item in the file browser list. Name, path and the directory and hidden flags are fixed at
 * construction; only the selection flag changes afterwards.
 */
public class FileEntry {
    private String name;
    private String path;
    private boolean directory;
    private boolean hidden;
    private boolean selected;
    private int index;

    public FileEntry(String name, String path, boolean directory, boolean hidden) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.hidden = hidden;
        // The index starts at zero and no method here reads or changes it.
        index = 0;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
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
