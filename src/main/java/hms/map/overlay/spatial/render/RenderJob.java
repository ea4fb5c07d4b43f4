package hms.map.overlay.spatial.render;

import hms.data.ResultsStore;
import hms.map.animation.tiles.VariableIndex;
import hms.map.spatial.animation.frames.ResultFrame;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

import java.time.ZonedDateTime;
import java.util.Collection;

/**
 * The frames of one variable of a results file: each frame is read at its time and laid onto the
 * variable indices of the cell mapping.
 */
public class RenderJob {

    final SpatialQuery query;

    final ResultsStore results;

    final SpatialVariableType type;

    final VariableIndex index;

    private Collection<SpatialVariable> variables;

    public RenderJob(SpatialQuery query, ResultsStore results, SpatialVariableType type, VariableIndex index) {
        this.query = query;
        this.results = results;
        this.type = type;
        this.index = index;
    }

    /** The frame at that time: the values of every subbasin's variable of that type. */
    @SuppressWarnings("unchecked")
    ResultFrame frameAt(ZonedDateTime time) {
        if (variables == null) {
            variables = results.readVariables();
        }
        ResultFrame frame = new ResultFrame(index.totalCount() + 1, query.colors, query.minimum, query.maximum);
        for (SpatialVariable variable : variables) {
            if (variable.getType() == type) {
                double[] values = results.readValuesBetween(variable, time, time);
                index.drawResultsAt(frame, variable, values, 0);
            }
        }
        return frame;
    }
}
