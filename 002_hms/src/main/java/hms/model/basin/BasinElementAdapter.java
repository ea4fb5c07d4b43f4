package hms.model.basin;

import hms.model.basin.diversion.Diverter;
import hms.model.basin.component.ElementTypeEvent;
import hms.model.basin.diversion.SedimentMethod;
import java.util.List;

/**
 * This adapter makes it easier to select which events better suit the need required by the object that will be using
 * them. Using this class makes the need of defining the accept method for each element type un-necessary for the
 * implementation. Subclasses however override the methods related to it's need of using.
 */
public class BasinElementAdapter extends BasinListenerAdapter {

    /**
     * Constructor creates an instance of this class.
     * @param diversion Instance of diversion class.
     */
    public BasinElementAdapter(Diversion diversion) {
        // The diversion is passed to the listener base class unchanged. The event and accept
        // methods here do nothing, so subclasses override only the ones they use.
        super(diversion);
    }

    /**
     * A listener of a reservoir: told its downstream links changed (onElementChanged), its link
     * changed (onLinkChanged) and its auxiliary connection changed (onConnectionChanged).
     * @param reservoir the reservoir listened to.
     */
    public BasinElementAdapter(Reservoir reservoir) {
        super(reservoir);
    }

    @Override
    public void linksChanged(List links) {
        onElementChanged((BasinElement4) getElement());
    }

    @Override
    public void linkChanged(ConnectionLink link) {
        onLinkChanged(link);
    }

    @Override
    public void connectionChanged(BasinConnection connection) {
        onConnectionChanged(connection);
    }

    /** The element's links changed; the element is told again. */
    public void onElementChanged(BasinElement4 element) {
    }

    public void onLinkChanged(ConnectionLink link) {
    }

    public void onConnectionChanged(BasinConnection connection) {
    }

    /**
     * Does nothing; subclasses override to handle element type events.
     * @param eventSource event being handled.
     */
    public void handleElementEvent(ElementTypeEvent eventSource) {
    }


    /**
     * Override the visitor accept method to provide an implementation of visiting.
     * @param sedimentMethod The Sediment method instance.
     */
    public void acceptSedimentMethod(SedimentMethod sedimentMethod) {
    }

    /**
     * Override the visitor accept method to provide an implementation of visiting.
     * @param diverter Instance of diverter class accepting the visitor.
     */
    public void acceptDiverter(Diverter diverter) {
    }
}
