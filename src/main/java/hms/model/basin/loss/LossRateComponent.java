package hms.model.basin.loss;

import java.util.List;

/**
 * The loss-rate component of a subbasin: the parameters of the loss method the subbasin has
 * chosen (setLossRateMethod returns it), read from the subbasin's block of a basin file.
 */
public interface LossRateComponent
{
	/**
	 * Takes the method's parameters from the block's records, marking those it read.
	 *
	 * @return true when at least one parameter of the method was read
	 */
	boolean read( List records );
}
