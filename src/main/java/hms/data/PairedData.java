package hms.data;

/**
 * The output of an element whose results the store keeps in a folder of its own (paired-data
 * records): the output's series and the folder, as its source fills them.
 */
public class PairedData extends SeriesOutput {

    private String folder;

    public PairedData() {
    }

    void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
