package hms.model.basin.greenampt;

import java.time.LocalDateTime;

/**
 * The loss model a loss-rate method computes with (its getState): one step of loss from the water
 * that reaches the soil, with the storage capacity and the share of it that the surface passes on.
 */
public interface LossCalculation
{
	/**
	 * Computes the loss of the step ending at the time, from the step's precipitation and the water
	 * in storage; 0 when it worked, negative on an error.
	 */
	int computeLoss( LocalDateTime time, double precipitation, double storage );

	/** The fraction of the available water that is passed on. */
	double getAlpha();

	/** The storage capacity of the soil. */
	double getCapacity();

	/** The excess of the last step computed (computeLoss): the water the loss passed on. */
	double getOutflow();
}
