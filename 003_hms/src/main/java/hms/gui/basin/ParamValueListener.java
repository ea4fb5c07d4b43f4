/*
 * Passes notifications from a ValueSubject on to a ParameterPanel. stateChanged forwards the
 * enabled flag to updateState, and the index, change, name, description and property callbacks all
 * call refresh without using their arguments. dispose detaches through the superclass and nulls
 * the handler, after which any callback ends in a caught, logged NullPointerException.
 */
package hms.gui.basin;

import hms.model.data.ValueObserver;
import hms.model.data.ValueSubject;

import java.util.logging.Level;
import java.util.logging.Logger;

class ParamValueListener extends ValueObserver {

    /**
     * Cleared by dispose. owner is kept alongside it but is not read in this class.
     */
    protected ParameterPanel handler;
    final ParameterPanel owner;

    public ParamValueListener(ParameterPanel owner, ParameterPanel handler, ValueSubject subject) {
        super(subject);
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.handler = null;
    }

    @Override
    public void stateChanged(boolean enabled) {
        try {
            // A handler nulled by dispose, or a NullPointerException from inside updateState, is
            // logged at WARNING and not rethrown.
            handler.updateState(enabled);
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, () -> {
                return ex.getMessage();
            });
        }
    }

    /**
     * This listener has no countChanged override. Index changes trigger a refresh, and the index
     * value is not used.
     */
    @Override
    public void indexChanged(int index) {
        try {
            this.handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, () -> {
                return ex.getMessage();
            });
        }
    }


    @Override
    public void changed() {
        try {
            this.handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, () -> {
                return ex.getMessage();
            });
        }
    }

    @Override
    public void nameChanged(String name) {
        try {
            this.handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, () -> {
                return ex.getMessage();
            });
        }
    }

    @Override
    public void descriptionChanged(String description) {
        try {
            this.handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }

    /**
     * The property name and value are ignored, so any property change triggers the same refresh.
     */
    @Override
    public void propertyChanged(String property, String value) {
        try {
            this.handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }


}
