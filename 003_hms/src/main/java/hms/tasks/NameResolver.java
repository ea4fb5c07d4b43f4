package hms.tasks;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * A task that resolves original names to target names in a basin and
 * performs optional reporting on the results.
 *
 */

public class NameResolver implements Callable
{
    /** the original name to resolve */
    private String value;

    /** field reference in basin to resolve to */
    private String field;

    /** basin to resolve target name */
    private Optional<BasinModel> basinOpt;

    /** listener for name substitutions */
    private NameListener listener;

    /**
	 * Creates a new <CODE>NameResolver</CODE>.
	 * @param value the name to resolve
	 * @param field reference field in model being compared
	 * @param basinOpt the basin proxy to compare against
	 */
    public NameResolver(String value, String field,
        Optional<BasinModel> basinOpt)
    {
        this.value = value;
        this.field = field;
        this.basinOpt = basinOpt;
        this.listener = null;
    }

    /**
     * Sets a reporting listener for name substitution results.
     * @param listener the listener to register, or <CODE>null</CODE> to skip
     * reporting.
     */
    public void setListener(NameListener listener)
    {
        this.listener = listener;
    }

    /**
	 * Resolves the current name value to a target name.
	 * @return the target name, or the original name on error.
	 * @exception Exception anything can go wrong
	 */
    public String resolveValue()
        throws Exception
    {
        try {
        	BasinModel proxy = null;

        	// An explicitly supplied basin wins over the active basin.
        	if (basinOpt.isPresent()) {
                proxy = basinOpt.get();
            } else {
                proxy = ModelRegistry.getActiveBasin();
            }

            if( proxy == null)
            {
                // With no basin available, the original value comes back and the listener is not
                // called.
                return value;
            }

            String targetName = field;
            Basin basin = proxy.acquire();
            String result;
        	// The finally block releases the basin even if resolveName throws.
        	try {
        		result = basin.renameElement(value, field);
        	} finally {
        		proxy.release();
        	}

            // The listener is called only when the result differs from field under the name
            // comparator.
            if (listener != null && !DataComparators.nameComparator().equals(field, result)) {
                listener.nameChanged(field, result);
            }

            return result;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            // On error the listener receives the original value, which is also what is returned.
            if (listener != null) {
                listener.nameChanged(field, value);
            }

            return value;
        }
    }

	@Override
	public Object call() throws Exception
	{
		return resolveValue();
	}

} // NameResolver

// end of file
