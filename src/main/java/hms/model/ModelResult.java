package hms.model;

/**
 * The bounds a model reports for one of its numeric parameters (BasinElement4.getParameterBounds,
 * TwoDModel.getNumericResult); elements without bounds of their own report none (null).
 */
public class ModelResult
{
}
