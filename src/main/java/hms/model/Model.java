package hms.model;

/**
 * A part of a basin element's model that owns parameters (an erosion method, a reach's route, a
 * reservoir's outlet tower): asked with one of its parameters, it answers the model that holds the
 * parameter (itself, or a part of it), or null when the parameter is not its own.
 */
public interface Model {

	Model createChild(Attribute2 attribute);
}
