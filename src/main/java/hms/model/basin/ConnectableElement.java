package hms.model.basin;

/**
 * A basin element that links are made to and taken off: it has inputs and a downstream link.
 * Every element of the network (BasinElement4) is one.
 */
public interface ConnectableElement extends BasinElement
{
}
