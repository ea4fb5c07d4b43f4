package app.basin.lossgw;

/**
 * The base of the deficit-grid and infiltration loss tabs: a {@link ParameterPanel}, under the
 * name those tabs extend.
 */
public abstract class BaseLossPanel extends ParameterPanel {
}
