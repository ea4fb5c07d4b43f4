package hms.model;

/**
 * A model component that holds parameters of its own: the element a component's findOwner
 * answers for a parameter it recognises as one of its own (null when it is not).
 */
public interface ParameterOwner
{
}
