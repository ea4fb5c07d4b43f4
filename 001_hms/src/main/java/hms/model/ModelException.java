/*
 * Unchecked exception that carries only a message and is raised for model errors.
 */
package hms.model;

public class ModelException extends RuntimeException
{
    public ModelException() { super(); }

    /** An exception caused by another. */
    public ModelException(Throwable cause) { super(cause); }

    public ModelException(String message)
    {
        super(message);
    }
}
