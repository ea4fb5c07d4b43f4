/*
 * Holds a Clark transform's flow path length, slope, resistance, time-area method and curve as
 * text for one table row, copied from the transform when the row is built. A transform listener
 * copies the transform's own changes into the row through the setters, and a subbasin listener
 * follows renames; both notify the row's listeners through the shared change support. Each
 * ...Changed method compares the row's text with the transform's current value. save sends all
 * five values to the transform whether or not they changed, and setParameter routes calculator
 * values by column label.
 */
package hms.gui.basin.discretization;

import hec.heclib.util.HecDouble;
import hms.ParamRange;
import hms.gui.diameter.Descriptors;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.diameter.EditorRow;
import hms.gui.diameter.ParameterSink;
import hms.model.BasinChangeListener;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.mesh.DiscretizationType;
import hms.model.basin.mesh.MeshParameter;
import hms.model.basin.transform.TransformListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Row of a Maricopa County Clark transform: the flow path length and slope, the resistance
 * coefficient and the time-area method and curve, held as text. Edits stay in the row until save
 * hands them to the transform; the transform's own changes are copied into the row.
 */
public class ClarkBasinRow implements DiscretizationItem, ParameterSink {
    private final ClarkTransform transform;
    /**
     * Not final, because the name listener replaces it when the subbasin is renamed.
     */
    private String name;
    private final PropertyChangeSupport changeSupport;
    private String streamLength;
    private String streamSlope;
    private String roughnessCoefficient;
    private String timeArea;
    private String timeAreaCurve;
    private final TransformListener transformListener;
    private final BasinChangeListener nameListener;

    public ClarkBasinRow(ClarkTransform transform) {
        this.transform = transform;
        name = transform.getSubbasin().getName();
        // Created before the two listeners below, because their callbacks fire events through it.
        changeSupport = new PropertyChangeSupport(this);
        streamLength = transform.getFlowpathLength().toString();
        streamSlope = transform.getFlowpathSlope().toString();
        roughnessCoefficient = transform.getResistanceCoefficient().toString();
        timeArea = transform.getTimeAreaMethod().toString();
        timeAreaCurve = transform.getTimeAreaCurve();
        transformListener = new TransformListener(transform) {
            @Override
            public void onFlowPathLengthChanged(ParamRange value) {
                // The transform's value goes through the setter so table listeners see it, and it
                // replaces any unsaved edit of the same field.
                setStreamLength(value.toString());
            }

            @Override
            public void onFlowPathSlopeChanged(ParamRange value) {
                setStreamSlope(value.toString());
            }

            @Override
            public void onResistanceChanged(ParamRange value) {
                setRoughnessCoefficient(value.toString());
            }

            @Override
            public void onTimeAreaMethodChanged(DiscretizationType method) {
                setTimeArea(method.toString());
            }

            @Override
            public void onTimeAreaCurveChanged(String curve) {
                setTimeAreaCurve(curve);
            }
        };
        nameListener = new BasinChangeListener(transform.getSubbasin()) {
            @Override
            public void onNameChanged(String oldName, String newName) {
                // The name is updated before the event fires, so a listener that calls getName
                // gets the new name.
                name = newName;
                changeSupport.firePropertyChange("name", oldName, newName);
            }
        };
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EditorRow getType() {
        // The descriptor is looked up by the current name, so it follows the subbasin after a
        // rename.
        return Descriptors.find(name);
    }

    public String getStreamLength() {
        return streamLength;
    }

    public void setStreamLength(String newValue) {
        String oldValue = streamLength;
        streamLength = newValue;
        changeSupport.firePropertyChange("streamLength", oldValue, newValue);
    }

    public boolean streamLengthChanged() {
        return !streamLength.equals(transform.getFlowpathLength().toString());
    }

    public String getStreamSlope() {
        return streamSlope;
    }

    public void setStreamSlope(String newValue) {
        String oldValue = streamSlope;
        streamSlope = newValue;
        changeSupport.firePropertyChange("streamSlope", oldValue, newValue);
    }

    public boolean streamSlopeChanged() {
        return !streamSlope.equals(transform.getFlowpathSlope().toString());
    }

    public String getRoughnessCoefficient() {
        return roughnessCoefficient;
    }

    public void setRoughnessCoefficient(String newValue) {
        String oldValue = roughnessCoefficient;
        roughnessCoefficient = newValue;
        changeSupport.firePropertyChange("roughnessCoefficient", oldValue, newValue);
    }

    public boolean roughnessCoefficientChanged() {
        return !roughnessCoefficient.equals(transform.getResistanceCoefficient().toString());
    }

    public String getTimeArea() {
        return timeArea;
    }

    public void setTimeArea(String newValue) {
        String oldValue = timeArea;
        timeArea = newValue;
        changeSupport.firePropertyChange("timeArea", oldValue, newValue);
    }

    public boolean timeAreaChanged() {
        // The label is parsed and compared with the transform's method, not compared as text, so a
        // label that parses to the transform's method does not count as a change.
        return DiscretizationType.fromLabel(timeArea) != transform.getTimeAreaMethod();
    }

    public String getTimeAreaCurve() {
        return timeAreaCurve;
    }

    public void setTimeAreaCurve(String newValue) {
        String oldValue = timeAreaCurve;
        timeAreaCurve = newValue;
        changeSupport.firePropertyChange("timeAreaCurve", oldValue, newValue);
    }

    public boolean timeAreaCurveChanged() {
        return !timeAreaCurve.equals(transform.getTimeAreaCurve());
    }

    /** Each value is set on its own; one the transform rejects is cleared in the row. */
    @Override
    public void save() {
        // A nonzero result counts as rejected: the field is cleared to "" through the setter, so
        // listeners see the cleared cell, and the remaining values are still set.
        if (transform.setFlowPathLength(new HecDouble(streamLength)) != 0) {
            setStreamLength("");
        }
        if (transform.setFlowPathSlope(new HecDouble(streamSlope)) != 0) {
            setStreamSlope("");
        }
        if (transform.setResistance(new HecDouble(roughnessCoefficient)) != 0) {
            setRoughnessCoefficient("");
        }
        // The time-area method and curve are set without checking a result, so no failure of
        // theirs is shown in the row.
        transform.setTimeAreaMethod(DiscretizationType.fromLabel(timeArea));
        transform.setTimeAreaCurve(timeAreaCurve);
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** Takes the labels ClarkBasinTableModel lists for its parameter columns. */
    @Override
    public void setParameter(String parameterName, String value) {
        // Only the three numeric labels are accepted; the time-area columns, any other label, and
        // a null name each fail, by IllegalArgumentException or NullPointerException.
        if (parameterName.equals(MeshParameter.FLOW_PATH_LENGTH.getLabel())) {
            setStreamLength(value);
        } else if (parameterName.equals(MeshParameter.FLOW_PATH_SLOPE.getLabel())) {
            setStreamSlope(value);
        } else if (parameterName.equals(MeshParameter.RESISTANCE_COEFFICIENT.getLabel())) {
            setRoughnessCoefficient(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + parameterName);
        }
    }
}
