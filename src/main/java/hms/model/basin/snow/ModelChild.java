package hms.model.basin.snow;

/**
 * A model that a snow method keeps as a child (one per subbasin or grid element it computes
 * for) and hands its settings down to.
 */
public interface ModelChild
{
}
