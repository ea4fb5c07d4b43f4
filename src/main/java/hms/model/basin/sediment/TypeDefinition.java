package hms.model.basin.sediment;

/**
 * What a sediment editor panel keeps of its element's sediment definition while it is open: a
 * listener on the sediment properties (a reach's SedimentListener, a reservoir's auxiliary
 * element), reset when the panel lets go of it.
 */
public interface TypeDefinition extends Resettable
{
}
