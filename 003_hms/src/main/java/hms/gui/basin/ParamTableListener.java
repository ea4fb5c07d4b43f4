/*
 * Relays change notifications from a TableSubject to a ParameterPanel. stateChanged hands its flag
 * to updateState, and each other callback discards its arguments and calls refresh. Once dispose
 * has cleared the handler, later callbacks hit a NullPointerException that is caught and logged as
 * a warning instead of escaping to the notifier.
 */
package hms.gui.basin;

import hms.model.data.TableObserver;
import hms.model.data.TableSubject;

import java.util.logging.Level;
import java.util.logging.Logger;

class ParamTableListener extends TableObserver {

    /**
     * Target of every callback and set to null by dispose. owner is stored next to it but is not
     * read anywhere in this class.
     */
    protected ParameterPanel handler;
    final ParameterPanel owner;

    public ParamTableListener(ParameterPanel owner, ParameterPanel handler, TableSubject source) {
        super(source);
        this.owner = owner;
        this.handler = handler;
    }

    /**
     * Clearing the handler after super.dispose means a notification that still arrives is logged
     * rather than reaching the panel.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.handler = null;
    }

    @Override
    public void stateChanged(boolean enabled) {
        try {
            // The catch covers both a handler cleared by dispose and a NullPointerException raised
            // inside updateState itself.
            handler.updateState(enabled);
        } catch (NullPointerException ex) {
            // The Supplier form builds the message only when WARNING is loggable, and it attaches
            // ex as the thrown exception.
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }

    /**
     * The index is ignored. Count, index, name, description and property changes all lead to the
     * same refresh call.
     */
    @Override
    public void countChanged(int index) {
        try {
            handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }

    @Override
    public void indexChanged(int index) {
        try {
            handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }

    @Override
    public void changed() {
        try {
            handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }

    @Override
    public void nameChanged(String name) {
        try {
            handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }

    @Override
    public void descriptionChanged(String description) {
        try {
            handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }

    @Override
    public void propertyChanged(String property, String value) {
        try {
            handler.refresh();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ()->{return ex.getMessage();});
        }
    }
}
