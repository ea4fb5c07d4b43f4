package hms.model.basin.sediment2;

/**
 * Listens to a sediment transport potential method's parameters; it registers itself with the
 * method when made and leaves it on {@link #detach}.
 */
public class TransportPotentialListener {

    private TransportPotential transport;

    public TransportPotentialListener(TransportPotential transport) {
        this.transport = transport;
        transport.addListener(this);
    }

    public void detach() {
        if (transport != null) {
            transport.removeListener(this);
            transport = null;
        }
    }
}
