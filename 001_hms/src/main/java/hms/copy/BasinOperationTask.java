/*
 * Creates one element in a basin model while holding the model through its acquire and release
 * pair, as a Callable that returns 0 on success and -1 after reporting a failure.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.util.concurrent.Callable;

public class BasinOperationTask implements Callable {

    private BasinModel basin;
    private String name;
    private String description;
    private ElementType type;

    public BasinOperationTask(BasinModel basin, String name, String description) {
        this.basin = basin;
        this.name = name;
        this.description = description;
        // Every task starts as SUBBASIN; call setType before execute to create a different element
        // kind.
        type = ElementType.SUBBASIN;
    }

    public void setType(ElementType type) {
        this.type = type;
    }

    public Integer execute() throws Exception {
        try {
            // acquire sits outside the inner try, so release runs only after a successful acquire.
            // The finally releases even when createElement throws, before the outer catch reports
            // the error.
            Basin t = basin.acquire();
            try {
                t.createElement(name, description, type);
            } finally {
                basin.release();
            }
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
        return new Integer(0);
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
