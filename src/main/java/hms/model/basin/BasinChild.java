package hms.model.basin;

/**
 * A component that a basin method can hold as a child of its own (addChild, removeChild); the
 * methods that take none refuse it.
 */
public interface BasinChild
{
}
