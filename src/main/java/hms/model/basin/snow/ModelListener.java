package hms.model.basin.snow;

/**
 * A listener registered with a gridded snow model (BasinComponent.addListener); the model tells
 * the snow parameter listeners among them (SnowParameterListener) of its setting changes.
 */
public class ModelListener
{
}
