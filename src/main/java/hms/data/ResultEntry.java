package hms.data;

/** An entry of a results list: its position in the list and a description to show. */
public abstract class ResultEntry {

    private int position;

    protected ResultEntry() {
    }

    public int getPosition() {
        return position;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    public abstract String getDescription();
}
