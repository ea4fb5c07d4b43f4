package hms.model.met.frequency;

import hms.model.met.MetComponent;

/**
 * Base of the listeners a precipitation method (hypothetical storm, standard project storm,
 * gridded precipitation ...) tells about its changes. Making one attaches it to the method and
 * release detaches it; the callbacks are in the subclasses.
 */
public class PrecipHandlerBase extends MetComponent {

    public PrecipHandlerBase(Object method) {
        super(method);
    }
}
