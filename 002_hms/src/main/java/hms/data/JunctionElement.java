/*
 * Series source for a junction element, built from either a basin element or a name, that produces
 * junction state and output objects filled by the inherited fill methods.
 */
package hms.data;

import hms.model.basin.BasinElement;

public class JunctionElement
        extends SeriesSource {

    JunctionElement(CurveStyler styler, BasinElement element, String folder) {
        super(styler, element, folder);
    }

    JunctionElement(CurveStyler styler, String name, String folder) {
        super(styler, name, hms.model.element.ElementType.JUNCTION, folder);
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
        // The cast selects the fill overload for SeriesOutput, which the first call may not reach.
        fill((SeriesOutput) output);
        return output;
    }


}
