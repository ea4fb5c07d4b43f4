package hms.model.met.radiation.bristowcampbell;

import hms.model.met.MetComponent;

/**
 * A component attached to a radiation method (an editor of it), which the method lists among its
 * dependents and tells of its changes.
 */
public class RadiationComponent extends MetComponent {

    public RadiationComponent(RadiationMethod method) {
        super(method);
    }
}
