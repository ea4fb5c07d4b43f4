package hms.model.data.output;

/**
 * The results an element keeps over a run besides its series (a diversion's DiversionOutput ...),
 * as the element holds them: told whether the element is computed as regulated in the current
 * iteration, which decides where the values it adds are filed.
 */
public abstract class ElementOutput {
	/** Whether the element is computed as regulated in the current iteration. */
	public abstract void setRegulated(boolean regulated);

	/** The element's flow of the next period, filed as regulated when the flag is true. */
	public abstract void record(double flow, boolean regulated);

	/** The element's regulated flow of every period, as computed in full. */
	public abstract void setRegulated(double[] values);

	/** The element's unregulated flow of every period, as computed in full. */
	public abstract void setUnregulated(double[] values);
}
