package hms.gui.explorer;

import java.util.Properties;

/**
 * Shows an element's changed properties (BasinElement2.getProperties, captured when the change
 * was heard) on its node under its basin model's node, on the event thread.
 */
public class ElementPropertiesTask extends ExplorerTask {
    private final String basinName;
    private final String elementName;
    private final Properties properties;

    public ElementPropertiesTask(String basinName, String elementName, Properties properties) {
        this.basinName = basinName;
        this.elementName = elementName;
        this.properties = properties;
    }

    @Override
    public void run() {
        getPanel().getController().setElementProperties(basinName, elementName, properties);
    }
}
