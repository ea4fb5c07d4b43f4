/*
 * Keeps an explorer tree in step with one basin by turning each basin event into a call on
 * ExplorerController. The basin name from getBasinName serves as the tab key and the element name
 * as the node key. Most handlers act at once on the calling thread, but the rename and properties
 * handlers queue a task with SwingUtilities.invokeLater. Once dispose clears the controller
 * reference, a later event throws NullPointerException at the controller call. Each try block
 * catches and logs that, except in the diversion handler, which tests for null first.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.ListenerBase;
import hms.model.element.ElementType;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

class BasinExplorerListener extends ListenerBase {

    private static final Logger logger = Logger.getLogger(BasinExplorerListener.class.getName());

    /**
     * Receives every tree update for this basin; set once by the constructor and set to null by
     * dispose, and that null is what the catch blocks below absorb.
     */
    private ExplorerController explorer;

    BasinExplorerListener(Basin basin, ExplorerController explorer) {
        super(basin);
        this.explorer = explorer;
    }

    @Override
    public void dispose() {
        // The controller is cleared after the superclass cleanup, so an event that still arrives
        // reaches no tree and ends in a logged NullPointerException.
        super.dispose();
        explorer = null;
    }

    @Override
    public void elementAdded(BasinElement2 element) {
        try {
            // The basin name is read once and reused, so the generic element node and any
            // type-specific children go into the same tab.
            String tabName = getBasinName();
            explorer.addElementNode(tabName, element.getName());
            ElementType basinType = element.getElementType();
            // Only reservoirs and subbasins get extra child nodes; other types leave the switch
            // with just the generic node. A null type throws NullPointerException here, after the
            // generic node was already added, and the catch logs it.
            switch (basinType) {
                case RESERVOIR:
                    explorer.addReservoirNodes(tabName, element.getName());
                    break;
                case SUBBASIN:
                    explorer.addSubbasinNodes(tabName, element.getName());
                    break;
            }
            // Runs only when every call above succeeded, because any exception jumps straight to
            // the catch.
            Hms.hmsFrame().refreshResultsMenu();
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void elementRemoved(BasinElement2 element) {
        try {
            String tabName = getBasinName();
            // The element node and the results menu change before the type is examined, so they
            // change for every element type.
            explorer.removeElementNode(tabName, element.getName());
            Hms.hmsFrame().refreshResultsMenu();
            ElementType basinType = element.getElementType();
            // Reservoirs lose their reservoir nodes and then their child nodes, and subbasins lose
            // only child nodes. Every other type returns before removeElementChildNodes is
            // reached.
            switch (basinType) {
                case RESERVOIR:
                    explorer.removeReservoirNodes(tabName, element.getName());
                    break;
                case SUBBASIN:
                    break;
                default:
                    return;
            }
            explorer.removeElementChildNodes(tabName, element.getName());
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void elementRenamed(String tabNameOld, String tabNameNew) {
        try {
            // The basin name is read now, on the calling thread, and stored in the task; only the
            // task's own work waits for the event dispatch thread.
            SwingUtilities.invokeLater(new ElementRenameTask(getBasinName(), tabNameOld, tabNameNew));
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void elementPropertiesChanged(BasinElement2 element) {
        try {
            // Name and properties are fetched from the element when the event arrives, not when
            // the queued task runs.
            SwingUtilities.invokeLater(new ElementPropertiesTask(getBasinName(), element.getName(), element.getProperties()));
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void elementModified(BasinElement2 element) {
        try {
            explorer.refreshElementNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            // Logged at FINE rather than WARNING, so a modify event after dispose shows up only
            // when fine logging is enabled.
            logger.log(Level.FINE, ex::getMessage);
        }
    }

    @Override
    public void elementMethodsChanged(BasinElement2 element) {
        try {
            // Updates the methods, clears the element's child nodes, then rebuilds them with
            // addSubbasinNodes, whatever the element's type. The clear must come before the add.
            explorer.updateElementMethods(getBasinName(), element.getName());
            explorer.removeElementChildNodes(getBasinName(), element.getName());
            explorer.addSubbasinNodes(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            logger.log(Level.FINE, ex::getMessage);
        }
    }

    @Override
    public void canopyMethodChanged(BasinElement2 element) {
        try {
            // Like the other method-changed handlers below, apart from diversion: one update call
            // for this basin and element, with a NullPointerException logged at WARNING.
            explorer.updateCanopyNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void surfaceMethodChanged(BasinElement2 element) {
        try {
            explorer.updateSurfaceNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void lossMethodChanged(BasinElement2 element) {
        try {
            explorer.updateLossNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void transformMethodChanged(BasinElement2 element) {
        try {
            explorer.updateTransformNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void baseflowMethodChanged(BasinElement2 element) {
        try {
            explorer.updateBaseflowNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void routingMethodChanged(BasinElement2 element) {
        try {
            explorer.updateRoutingNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void lossGainMethodChanged(BasinElement2 element) {
        try {
            explorer.updateLossGainNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void erosionMethodChanged(BasinElement2 element) {
        try {
            explorer.updateErosionNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void sedimentMethodChanged(BasinElement2 element) {
        try {
            explorer.updateSedimentNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void diversionMethodChanged(BasinElement2 element) {
        // Tests the controller instead of catching, so after dispose this event is dropped without
        // a log entry. A NullPointerException raised inside the update itself is not caught here.
        if (explorer != null) {
            explorer.updateDiversionNode(getBasinName(), element.getName());
        }
    }

    @Override
    public void reservoirMethodChanged(BasinElement2 element) {
        try {
            explorer.updateReservoirNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void sourceMethodChanged(BasinElement2 element) {
        try {
            explorer.updateSourceNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void sinkMethodChanged(BasinElement2 element) {
        try {
            explorer.updateSinkNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void nutrientMethodChanged(BasinElement2 element) {
        try {
            explorer.updateNutrientNode(getBasinName(), element.getName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void computeStateChanged(boolean clearResults) {
        try {
            // clearResults is passed through unchanged to the controller.
            explorer.updateBasinState(getBasinName(), clearResults);
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
