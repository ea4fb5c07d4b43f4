package hms.gui.basin;

import java.util.logging.Logger;

/**
 * What a frequency entry's changes are handed to (EventForwarder): its channel, name, serial and
 * value; LOG takes the warnings of changes that come after the forwarder was disposed.
 */
public interface ActionHandler {

    Logger LOG = Logger.getLogger(ActionHandler.class.getName());

    void setChannel(String channel);

    void setName(String name);

    void setSerial(String serial);

    void setValue(int value);
}
