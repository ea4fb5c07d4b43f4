package hms.model.basin.sediment;

/**
 * The result a sediment model hands to its listeners' onResult(SedimentResult) when a compute
 * finishes. The listeners in the tree take it only as the event's argument.
 */
public interface SedimentResult {
}
