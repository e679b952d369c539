/*
 * Holds one row of the device document list: a display name, a provider document id (null for the
 * header rows), a folder flag and a selection flag changed through setSelected.
 */
package app.export;

public class DocumentEntry {
    private boolean folder;
    private boolean selected;
    private String name, documentId;
    private int position;

    public DocumentEntry(String filename, String docId, boolean isDir) {
        this.name = filename;
        this.documentId = docId;
        this.folder = isDir;
        this.position = 0;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isFolder() {
        return this.folder;
    }

    public String getName() {
        return this.name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
