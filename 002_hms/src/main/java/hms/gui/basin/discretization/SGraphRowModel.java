package hms.gui.basin.discretization;

import hms.gui.diameter.DiscretizationItem;
import hms.gui.diameter.EditorRow;
import hms.gui.diameter.Descriptors;
import hms.gui.diameter.ParameterSink;
import hms.model.BasinChangeListener;
import hms.model.basin.mesh.Mesh;
import hms.model.basin.mesh.MeshAttribute;
import hms.model.basin.mesh.MeshListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * A row model for the S-Graph gui.
 */
public class SGraphRowModel implements DiscretizationItem, ParameterSink {

    /** the logger. */
    private static final Logger LOG = Logger.getLogger(SGraphRowModel.class.getName());

    /** {@link Mesh} backing this row model. */
    private final Mesh element;

    /** the name. */
    String name;

    /** the change support. */
    final PropertyChangeSupport changeSupport;

    /** S-graph name. */
    private String graphName;

    /** stream length. */
    private String streamLength;

    /** centroid length. */
    private String centroidLength;

    /** stream slope. */
    private String streamSlope;

    /** roughness coefficient. */
    private String roughnessCoefficient;

    /** m exponent. */
    private String mExponent;

    /** p exponent. */
    private String pExponent;

    /** mesh element listener. */
    private final MeshListener elementListener;

    /** model listener. */
    private final BasinChangeListener nameListener;

    /**
     * Constructor for a row model.
     *
     * @param element the mesh that contains the parameters.
     */
    public SGraphRowModel(final Mesh element) {
        // Mesh values are copied as text so the table edits a working copy. Nothing is written
        // back to the mesh until save is called.
        this.element = element;
        name = element.getElement().getName();
        changeSupport = new PropertyChangeSupport(this);
        graphName = element.getGraphName();
        streamLength = element.getStreamLength().toString();
        centroidLength = element.getCentroidLength().toString();
        streamSlope = element.getStreamSlope().toString();
        roughnessCoefficient = element.getRoughnessCoefficient().toString();
        mExponent = element.getMExponent().toString();
        pExponent = element.getPExponent().toString();

        // The listeners are created last so every field and changeSupport are already set before a
        // listener can call back into this row. They are held in fields so they stay referenced
        // for the row's lifetime.
        elementListener = new SGraphRowListener(this, this.element);
        nameListener = new SGraphNameListener(this, this.element.getElement());
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public EditorRow getEditorRow() {
        return Descriptors.find(name);
    }

    /** @return the S-graph name */
    public String getGraphName() {
        return graphName;
    }

    /**
     * @param graphNameIn name
     */
    public void setGraphName(final String graphNameIn) {
        final String oldGraphName = this.graphName;
        this.graphName = graphNameIn;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same value again notifies no one.
        changeSupport.firePropertyChange("sGraphName", oldGraphName, graphNameIn);
    }

    /** @return true if the S-graph name is changed from the element's S-graph name */
    public boolean graphNameChanged() {
        return !Objects.equals(graphName, element.getGraphName());
    }

    /** @return the stream length */
    public String getStreamLength() {
        return streamLength;
    }

    /**
     * @param areaIn stream length
     */
    public void setStreamLength(final String areaIn) {
        final String oldGraphName = this.streamLength;
        this.streamLength = areaIn;
        changeSupport.firePropertyChange("streamLength", oldGraphName, areaIn);
    }

    /** @return true if stream length is changed from the element's stream length value */
    public boolean streamLengthChanged() {
        // The comparison is on text, so a value equal in number but written differently, such as 1
        // against 1.0, counts as changed.
        return !Objects.equals(streamLength, element.getStreamLength().toString());
    }

    /** @return the centroid length */
    public String getCentroidLength() {
        return centroidLength;
    }

    /**
     * @param oldGraphNameIn centroid length
     */
    public void setCentroidLength(final String oldGraphNameIn) {
        final String oldGraphName = this.centroidLength;
        this.centroidLength = oldGraphNameIn;
        changeSupport.firePropertyChange("centroidLength", oldGraphName, centroidLength);
    }

    /** @return true if centroid length is changed from the meshes centroid length value */
    public boolean centroidLengthChanged() {
        return !Objects.equals(centroidLength, element.getCentroidLength().toString());
    }

    /** @return the stream slope */
    public String getStreamSlope() {
        return streamSlope;
    }

    /** @param slopeIn the slope */
    public void setStreamSlope(final String slopeIn) {
        final String oldStreamSlope = this.streamSlope;
        this.streamSlope = slopeIn;
        changeSupport.firePropertyChange("streamSlope", oldStreamSlope, streamSlope);
    }

    /** @return true if stream slope is changed from the meshes stream slope value */
    public boolean streamSlopeChanged() {
        return !Objects.equals(streamSlope, element.getStreamSlope().toString());
    }

    /** @return the roughness coefficient */
    public String getRoughnessCoefficient() {
        return roughnessCoefficient;
    }

    /** @param roughnessCoefficientIn the roughness coefficient */
    public void setRoughnessCoefficient(final String roughnessCoefficientIn) {
        final String oldRoughnessCoefficient = this.roughnessCoefficient;
        this.roughnessCoefficient = roughnessCoefficientIn;
        changeSupport.firePropertyChange("roughnessCoefficient", oldRoughnessCoefficient, roughnessCoefficient);
    }

    /** @return true if roughness coefficient is changed from the meshes roughessCoefficient value */
    public boolean roughnessCoefficientChanged() {
        return !Objects.equals(roughnessCoefficient, element.getRoughnessCoefficient().toString());
    }

    /** @return the m Exponent */
    public String getMExponent() {
        return mExponent;
    }

    /** @param mExponentIn the m exponent */
    public void setMExponent(final String mExponentIn) {
        final String oldMExponent = this.mExponent;
        this.mExponent = mExponentIn;
        changeSupport.firePropertyChange("mExponent", oldMExponent, mExponent);
    }

    /** @return true if m exponent is changed from the meshes m exponent value */
    public boolean mExponentChanged() {
        return !Objects.equals(mExponent, element.getMExponent().toString());
    }

    /** @return the pExponent */
    public String getPExponent() {
        return pExponent;
    }

    /** @param pExponentIn the p exponent */
    public void setPExponent(final String pExponentIn) {
        final String oldPExponent = this.pExponent;
        this.pExponent = pExponentIn;
        changeSupport.firePropertyChange("pExponent", oldPExponent, pExponent);
    }

    /** @return true if p exponent is changed from the element's p exponent value */
    public boolean pExponentChanged() {
        return !Objects.equals(pExponent, element.getPExponent().toString());
    }

    /** {@inheritDoc} */
    @Override
    public void save() {
        // The graph name is written without a check. Every other field is written in turn. A
        // nonzero return clears that field to an empty string through its setter, so listeners see
        // the change, and the remaining fields are still written.
        element.setGraphName(graphName);
        if (element.setStreamLength(streamLength) != 0) {
            setStreamLength("");
        }
        if (element.setCentroidLength(centroidLength) != 0) {
            setCentroidLength("");
        }
        if (element.setStreamSlope(streamSlope) != 0) {
            setStreamSlope("");
        }
        if (element.setRoughnessCoefficient(roughnessCoefficient) != 0) {
            setRoughnessCoefficient("");
        }
        if (element.setMExponent(mExponent) != 0) {
            setMExponent("");
        }
        if (element.setPExponent(pExponent) != 0) {
            setPExponent("");
        }
    }

    /** {@inheritDoc} Add a change listener */
    @Override
    public void addChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /** {@inheritDoc} Remove a change listener */
    @Override
    public void removeChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void setParameter(final String parameter,
                             final String newValue) {
        // Parameters are matched on the labels from getLabel(false); the graph name cannot be set
        // through this method. A null parameter throws NullPointerException, and an unknown one
        // throws IllegalArgumentException.
        if (parameter.equals(MeshAttribute.STREAM_LENGTH.getLabel(false))) {
            setStreamLength(newValue);
        } else if (parameter.equals(MeshAttribute.CENTROID_LENGTH.getLabel(false))) {
            setCentroidLength(newValue);
        } else if (parameter.equals(MeshAttribute.STREAM_SLOPE.getLabel(false))) {
            setStreamSlope(newValue);
        } else if (parameter.equals(MeshAttribute.ROUGHNESS.getLabel(false))) {
            setRoughnessCoefficient(newValue);
        } else if (parameter.equals(MeshAttribute.M_EXPONENT.getLabel(false))) {
            setMExponent(newValue);
        } else if (parameter.equals(MeshAttribute.P_EXPONENT.getLabel(false))) {
            setPExponent(newValue);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }
}
