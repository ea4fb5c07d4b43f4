package hms.model.basin.interception;

import hms.ParamRange;

/** A holder of a fixed interception capacity: it takes the capacity a FixedCapacity applies. */
public interface FixedCapacityChild extends CapacityChild
{
	void setCapacity( ParamRange capacity );
}
