package hms.data;

import hms.model.basin.BasinElement;

public class JunctionElement
        extends SeriesSource {

    JunctionElement(CurveStyler styler, BasinElement element, String s) {
        super(styler, element, s);
    }

    JunctionElement(CurveStyler styler, String s, String s2) {
        super(styler, s, hms.model.element.ElementType.JUNCTION, s2);
    }

    @Override
    public hms.model.element.ElementType getElementType() {
        return hms.model.element.ElementType.JUNCTION;
    }

    @Override
    public SeriesState createState() {
        JunctionState state;
        state = new JunctionState();
        super.fill(state);
        return state;
    }

    public SeriesOutput createOutput() {
        JunctionOutput output = new JunctionOutput();
        fill(output);
        // The cast makes this call bind to the SeriesOutput overload of fill, after the overload
        // chosen for JunctionOutput above.
        fill((SeriesOutput) output);
        return output;
    }


}
