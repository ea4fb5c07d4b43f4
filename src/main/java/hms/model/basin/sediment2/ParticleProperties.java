package hms.model.basin.sediment2;

import hms.ParamRange;
import hms.model.basin.sediment.FischerRoute;
import hms.model.basin.sediment.GrainType;

/**
 * The per-grain settings of a reach's Fischer sediment route as the Fischer reach table shows
 * them: for each grain type the dispersion coefficient (the displacement, or coefficient) and the
 * travel time (the travel, or exponent). The parse methods set a value from a cell's text and
 * return the parse status: 0 for a value in range or a blank text, -1 for a text that is not a
 * number (the value stays), otherwise the range check.
 */
public class ParticleProperties {

    private final FischerRoute route;

    public ParticleProperties(FischerRoute route) {
        this.route = route;
    }

    public FischerRoute getRoute() {
        return route;
    }

    public ParamRange getDisplacement(GrainType type) {
        return route.getDispersion(type);
    }

    public ParamRange getCoefficient(GrainType type) {
        return getDisplacement(type);
    }

    public ParamRange getTravel(GrainType type) {
        return route.getTravel(type);
    }

    public ParamRange getExponent(GrainType type) {
        return getTravel(type);
    }

    public int parseDisplacement(GrainType type, String text) {
        int status = new ParamRange(route.getDispersion(type)).parse(text);
        route.setDispersion(type, text);
        return status;
    }

    public int parseTravel(GrainType type, String text) {
        int status = new ParamRange(route.getTravel(type)).parse(text);
        route.setTravel(type, text);
        return status;
    }
}
