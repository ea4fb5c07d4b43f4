package hms.model.basin.hydraulics;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of a general outlet: the names of its minimum and of its maximum discharge table
 * (stage-flow paired data: the least and the most the outlet releases at a pool elevation).
 * Changed names are told to the outlet's ElementListeners.
 */
public class StructureData {

    private final StructureElement element;
    private String minTitle = "";
    private String maxTitle = "";

    StructureData(StructureElement element) {
        this.element = element;
    }

    public String getMinTitle() {
        return minTitle;
    }

    public void setMinTitle(String title) {
        if (!minTitle.equals(title)) {
            minTitle = title;
            listeners().forEach(ElementListener::updateMinTable);
        }
    }

    public String getMaxTitle() {
        return maxTitle;
    }

    public void setMaxTitle(String title) {
        if (!maxTitle.equals(title)) {
            maxTitle = title;
            listeners().forEach(ElementListener::updateMaxTable);
        }
    }

    private List<ElementListener> listeners() {
        List<Object> copy;
        synchronized (element.listeners) {
            copy = new ArrayList<>(element.listeners);
        }
        return copy.stream().filter(ElementListener.class::isInstance).map(ElementListener.class::cast).toList();
    }
}
