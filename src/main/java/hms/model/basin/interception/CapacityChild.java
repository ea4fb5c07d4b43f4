package hms.model.basin.interception;

/** A holder of an interception capacity that hears of the capacity method's parameters. */
public interface CapacityChild
{
}
