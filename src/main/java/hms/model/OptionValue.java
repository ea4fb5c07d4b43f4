package hms.model;

/**
 * One of the choices a parameter offers (for example how a state starts); a parameter store keeps
 * the chosen one as its selection.
 */
public interface OptionValue
{
}
