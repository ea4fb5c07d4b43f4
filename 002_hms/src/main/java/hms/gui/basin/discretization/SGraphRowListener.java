package hms.gui.basin.discretization;

import hms.ParamRange;
import hms.model.basin.mesh.Mesh;
import hms.model.basin.mesh.MeshListener;

/**
 * Listener for changes made to an S-Graph mesh element.
 */
class SGraphRowListener extends MeshListener {
    /** {@link SGraphRowModel}. */
    final SGraphRowModel owner;

    /**
     * Constructor.
     *
     * @param rowModel the row model.
     * @param mesh the source to listen to.
     */
    SGraphRowListener(final SGraphRowModel rowModel,
                      final Mesh mesh) {
        // This listener forwards to a single row, which creates it and keeps it referenced.
        super(mesh);
        this.owner = rowModel;
    }

    /** {@inheritDoc} */
    @Override
    public void onStreamLengthChanged(final ParamRange event) {
        // Each mesh change is copied into the row as the event's text through the row's setter.
        // That way the row's own property listeners are notified as well.
        owner.setStreamLength(event.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onCentroidLengthChanged(final ParamRange event) {
        owner.setCentroidLength(event.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onStreamSlopeChanged(final ParamRange event) {
        owner.setStreamSlope(event.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onRoughnessCoefficientChanged(final ParamRange event) {
        owner.setRoughnessCoefficient(event.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onMExponentChanged(final ParamRange event) {
        owner.setMExponent(event.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void onPExponentChanged(final ParamRange event) {
        owner.setPExponent(event.toString());
    }
}
