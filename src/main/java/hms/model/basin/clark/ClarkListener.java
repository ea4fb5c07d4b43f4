package hms.model.basin.clark;

import hms.ParamRange;
import hms.model.basin.mesh.DiscretizationType;

/**
 * Told by a Clark transform when one of its settings changed: a parameter (the new value), the
 * time-area method, one of its three percentage curves (the new name) or the Clark method. Each
 * is called after the transform released its lock.
 */
public interface ClarkListener extends Observer
{
	void onTcChanged( ParamRange value );

	void onRChanged( ParamRange value );

	void onIndexExcessChanged( ParamRange value );

	void onFlowPathLengthChanged( ParamRange value );

	void onFlowPathSlopeChanged( ParamRange value );

	void onResistanceChanged( ParamRange value );

	void onTimeAreaMethodChanged( DiscretizationType method );

	void onTimeAreaCurveChanged( String name );

	void onExcessTcCurveChanged( String name );

	void onExcessRCurveChanged( String name );

	void onClarkMethodChanged( ClarkMethodType method );
}
