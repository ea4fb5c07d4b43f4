/*
 * Builds the right-click popups for the project explorer tree. createMenu picks a family by menu
 * kind, then a builder by the Category held in the node's TreeNodeData. Most items carry a string
 * action command and use the shared ExplorerController as their listener; the rest carry their own
 * Action objects or a lambda. Editing items are mostly left visible but disabled when
 * ErrorProcessor.canProjectFilesBeSaved() is false. Basin and element builders open a BasinModel
 * proxy by name, read element counts or lock settings, and release it in a finally block, while
 * forecast entries are enabled from the compute specification held by ModelRegistry.
 */
package hms.gui.explorer;

import hms.Category;
import hms.ErrorProcessor;
import hms.TreeNodeData;
import hms.Hms;
import hms.Messages;
import hms.gui.ForecastAdjustments;
import hms.gui.action.ExportAccumAction;
import hms.gui.actions.ForecastParameterAction;
import hms.gui.action.TerrainCopyAction;
import hms.gui.action.TerrainDeleteAction;
import hms.gui.menu.LockMenuItem;
import hms.gui.common.NodeLabelAction;
import hms.model.basin.Subbasin2;
import hms.model.basin.BasinModel;
import hms.model.basin.Basin;
import hms.model.basin.RouteMethod;
import hms.model.basin.SnowMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.forecast.ForecastEntry;
import hms.model.data.ModelRegistry;
import hms.model.data.gage.ChangeSource;
import hms.model.data.GageType;
import hms.model.met.frequency.PrecipMethod;
import hms.model.element.ElementType;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * No menu is cached: each builder creates a new JPopupMenu, so enabled states are recomputed from
 * the selection, the save check and the model each time a popup is requested.
 */
class ExplorerPopupMenu {

    /**
     * The one collaborator. Its ActionListener side receives every command-string item, its data
     * store hands out basin proxies and reports whether the element clipboard is empty, and its
     * tree field supplies the selection paths used for the multi-selection flag and the move
     * checks.
     */
    private ExplorerController controller;

    /**
     * Only stores the controller; its tree and data store are first read when a menu is built.
     */
    ExplorerPopupMenu(ExplorerController controller) {
        this.controller = controller;
    }

    /**
     * Builds the popup for the given menu kind: 0 for category nodes, 1 for computable nodes,
     * 2 for none. Returns null when no popup applies.
     */
    public JPopupMenu createMenu(DefaultMutableTreeNode node, int menuNumber) {
        // Starts as null, so a kind other than 0 or 1 yields null: kind 2 goes through noMenu, and
        // an unexpected value such as 3 matches no branch at all.
        JPopupMenu menu = null;
        if (menuNumber == 0)
            menu = categoryMenu(node);
        else if (menuNumber == 1)
            menu = computableMenu(node);
        else if (menuNumber == 2)
            menu = noMenu(node);
        return menu;
    }

    /**
     * Dispatches element and data nodes by category. The node's user object must be a
     * TreeNodeData, or the cast throws ClassCastException to the caller. A category with no branch
     * here, for instance a run, gives null. The precipitation, gage, time-window and snow branches
     * also cast the node to ProjectListTreeNode, so those nodes must be of that subclass.
     */
    private JPopupMenu categoryMenu(DefaultMutableTreeNode node) {
        JPopupMenu menu = null;
        Category category = ((TreeNodeData) node.getUserObject()).getCategory();
        // true if more than one node is selected
        boolean multipleSelected = false;
        // JTree.getSelectionPaths returns null with an empty selection, so this count needs at
        // least one selected path. Right-clicking one element while a second is also selected
        // gives length 2 and sets the flag, which the element builders use to disable Rename.
        if (controller.tree.getSelectionPaths().length > 1)
            multipleSelected = true;
        // Only the seven basin element categories receive the flag; basin, MET and data nodes
        // build the same menu whatever else is selected.
        if (category.equals(Category.BASIN)) {
            menu = basinMenu(node);
        } else if (category.equals(Category.DIVERSION)) {
            menu = diversionMenu(node, multipleSelected);
        } else if (category.equals(Category.JUNCTION)) {
            menu = junctionMenu(node, multipleSelected);
        } else if (category.equals(Category.RESERVOIR)) {
            menu = reservoirMenu(node, multipleSelected);
        } else if (category.equals(Category.SINK)) {
            menu = sinkMenu(node, multipleSelected);
        } else if (category.equals(Category.SOURCE)) {
            menu = sourceMenu(node, multipleSelected);
        } else if (category.equals(Category.REACH)) {
            menu = reachMenu(node, multipleSelected);
        } else if (category.equals(Category.SUBBASIN)) {
            menu = subbasinMenu(node, multipleSelected);
        } else if (category.equals(Category.MET)) {
            menu = metMenu(node);
        } else if (category.equals(Category.PRECIPITATION)) {
            menu = precipitationMenu((ProjectListTreeNode) node);
        } else if (category.equals(Category.CONTROL)) {
            menu = controlMenu();
        } else if (category.equals(Category.GAGE)) {
            menu = gageMenu((ProjectListTreeNode) node);
        } else if (category.equals(Category.TIME_WINDOW)) {
            menu = timeWindowMenu((ProjectListTreeNode) node);
        } else if (category.equals(Category.PAIRED_DATA_TABLE)) {
            menu = pairedTableMenu();
        } else if (category.equals(Category.GRID)) {
            menu = gridMenu();
        } else if (category.equals(Category.TERRAIN)) {
            menu = terrainMenu();
        } else if (category.equals(Category.SNOW)) {
            menu = snowMenu((ProjectListTreeNode) node);
        }
        return menu;
    }

    /**
     * Same dispatch for computable nodes, again keyed only on the category in the node's
     * TreeNodeData. The node is not passed on, so each computable builder produces the same items
     * for any node of its category. A category outside the ten listed returns null.
     */
    private JPopupMenu computableMenu(DefaultMutableTreeNode node) {
        JPopupMenu menu = null;
        Category category = ((TreeNodeData) node.getUserObject()).getCategory();
        if (category.equals(Category.RUN))
            menu = runMenu();
        else if (category.equals(Category.OPTIMIZATION_TRIAL))
            menu = optimizationMenu();
        else if (category.equals(Category.TRIAL_PARAMETER))
            menu = optimizationParamMenu();
        else if (category.equals(Category.DEPTH_AREA_ANALYSIS))
            menu = depthAreaMenu();
        else if (category.equals(Category.FORECAST_ALTERNATIVE))
            menu = forecastAltMenu();
        else if (category.equals(Category.UNCERTAINTY_ANALYSIS))
            menu = uncertaintyMenu();
        else if (category.equals(Category.UNCERTAINTY_PARAMETER))
            menu = uncertaintyParamMenu();
        else if (category.equals(Category.FREQUENCY_ANALYSIS))
            menu = frequencyMenu();
        else if (category.equals(Category.FREQUENCY_ORDINATE))
            menu = frequencyOrdinateMenu();
        else if (category.equals(Category.ENSEMBLE_ANALYSIS))
            menu = ensembleMenu();
        return menu;
    }

    /**
     * Ignores the node and returns null, so menu kind 2 shows nothing.
     */
    private JPopupMenu noMenu(DefaultMutableTreeNode node) {
        return null;
    }

    /**
     * Copy, rename and delete forward basin_copy, basin_rename and basin_delete to the controller.
     * The next four items each open their own proxy for the basin named by the clicked node, read
     * it, and release it before moving on. They start disabled and are switched on only when
     * saving is allowed and the basin reports more than one element. Sorting also needs the
     * hydrologic order unlocked.
     */
    private JPopupMenu basinMenu(DefaultMutableTreeNode node) {

        JPopupMenu menu = new JPopupMenu();
        // Create Copy
        JMenuItem menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Basin_CreateCopy"));
        menuItem1.setActionCommand("basin_copy");
        menuItem1.addActionListener(controller);
        // Here and in most builders below, a failed save check leaves the item in place but
        // disabled instead of removing it, so the menu layout does not change with the project's
        // save state.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Rename Basin
        JMenuItem menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Basin_Rename"));
        menuItem2.setActionCommand("basin_rename");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Rename Basin Elements

        JMenuItem itemRenameBasinElements = new JMenuItem(Messages.get("PE1_Popup_Basin_Rename_Basin_Elements"));
        // Disabled up front, so a failed save check or a ClassCastException from the casts below
        // leaves it disabled.
        itemRenameBasinElements.setEnabled(false);
        try {
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                // The clicked node is the basin itself, so its own item's name is the lookup key;
                // the element menus read the name from the parent node instead.
                String basinName = ((TreeNodeData) node.getUserObject()).getItem().getName();
                // Looked up through the controller's data store; snowMenu uses ModelRegistry for
                // the same kind of lookup.
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    // Counts what getElements returns for ElementType.UNSPECIFIED: one element
                    // keeps the item disabled, two or more enable it.
                    if (basin.getElements(ElementType.UNSPECIFIED).size() > 1) {
                        itemRenameBasinElements.setEnabled(true);
                    }
                } finally {
                    // Released in finally, so an exception from getElements still releases the
                    // proxy before the catch below runs.
                    proxy.release();
                }
            }
        } catch (ClassCastException exception) {
            // Only ClassCastException is caught here; it is logged at SEVERE with its stack trace
            // and the item is still added, disabled. Any other exception propagates out of
            // basinMenu.
            Logger.getLogger(ExplorerPopupMenu.class.getName()).log(Level.SEVERE, exception.getMessage(), exception);
        }

        // Unlike the other basin items, this one has no action command and does not go through the
        // controller; its lambda calls the dialog manager directly.
        itemRenameBasinElements.addActionListener(e -> Hms.hmsDialogManager().showBasinElements());
        menu.add(itemRenameBasinElements);

        // Delete Basin
        JMenuItem menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Basin_Delete"));
        menuItem3.setActionCommand("basin_delete");
        menuItem3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();
        // Lock Elements
        LockMenuItem menuItem45 = new LockMenuItem(Messages.get("PE1_Popup_Basin_LockElements"));
        // Follows the same enable pattern as the rename-elements item, with the check state added.
        menuItem45.setEnabled(false);
        try {
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                String basinName = ((TreeNodeData) node.getUserObject()).getItem().getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                // Bound before the element count is read, so the item is bound to the basin's
                // proxy even when it stays disabled because the basin has only one element.
                menuItem45.bind(proxy);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getElements(ElementType.UNSPECIFIED).size() > 1) {
                        // The check state mirrors the stored elements lock and is set only on the
                        // path that enables the item.
                        menuItem45.setSelected(basin.getLockSettings().isElementsLocked());
                        menuItem45.setEnabled(true);
                    }
                } finally {
                    proxy.release();
                }
            }
        } catch (ClassCastException exception) {
            // The message is supplied lazily through exception::getMessage and logged at WARNING
            // on the anonymous logger, unlike the SEVERE class logger used for the rename-elements
            // item.
            Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
        }
        // The listener is built with this ExplorerPopupMenu, not with the controller.
        menuItem45.addActionListener(new LockElementsListener(this));
        menu.add(menuItem45);

        // Lock Hydrologic Order
        LockMenuItem menuItem54 = new LockMenuItem(Messages.get("PE1_Popup_Basin_LockHydroOrder"));
        // Mirrors the elements-lock item, but binds to and reflects the order lock.
        menuItem54.setEnabled(false);
        try {
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                String basinName = ((TreeNodeData) node.getUserObject()).getItem().getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                menuItem54.bind(proxy);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getElements(ElementType.UNSPECIFIED).size() > 1) {
                        // The same isOrderLocked flag sets this check state, blocks sorting below,
                        // and disables the move items in the element menus.
                        menuItem54.setSelected(basin.getLockSettings().isOrderLocked());
                        menuItem54.setEnabled(true);
                    }
                } finally {
                    proxy.release();
                }
            }
        } catch (ClassCastException exception) {
            Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
        }
        menuItem54.addActionListener(new LockOrderListener(this));
        menu.add(menuItem54);

        // Sort Elements By Hydro Order
        JMenuItem menuItem65 = new JMenuItem(Messages.get("PE1_Popup_Basin_SortElements"));
        menuItem65.setEnabled(false);
        try {
            if (ErrorProcessor.canProjectFilesBeSaved()) {
                String basinName = ((TreeNodeData) node.getUserObject()).getItem().getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    // Both conditions must hold. A basin with three elements and a locked order
                    // keeps sorting disabled, as does an unlocked basin with one element.
                    if (basin.getElements(ElementType.UNSPECIFIED).size() > 1 && !basin.getLockSettings().isOrderLocked()) {
                        menuItem65.setEnabled(true);
                    }
                } finally {
                    proxy.release();
                }
            }
        } catch (ClassCastException exception) {
            Logger.getAnonymousLogger().log(Level.WARNING, exception, exception::getMessage);
        }
        menuItem65.addActionListener(new SortElementsListener(this));
        menu.add(menuItem65);

        return menu;
    }

    /**
     * Builds the popup for a subbasin. The layout and the action commands are the same for every
     * basin element type. Only the rename, delete and move labels differ, and cut, copy and paste
     * use the subbasin labels for all types. Paste is enabled while elements are copied.
     */
    private JPopupMenu subbasinMenu(DefaultMutableTreeNode node, boolean multipleSelected) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, menuItem6, menuItem7;
        // Cut
        menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Cut"));
        menuItem1.setActionCommand("basin_element_cut");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Copy
        menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Copy"));
        menuItem2.setActionCommand("basin_element_copy");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Paste
        menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Paste"));
        menuItem3.setActionCommand("basin_element_paste");
        menuItem3.addActionListener(controller);
        // Paste needs both the save check and a non-empty element clipboard in the controller's
        // data store; cut and copy do not look at the clipboard.
        if (!ErrorProcessor.canProjectFilesBeSaved() || controller.getDataStore().isElementClipboardEmpty())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();
        // Rename
        menuItem4 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Rename"));
        menuItem4.setActionCommand("basin_element_rename");
        menuItem4.addActionListener(controller);
        // Rename is disabled with two or more nodes selected, while cut, copy and delete are not
        // gated on the selection size.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem4.setEnabled(false);
        else if (multipleSelected)
            menuItem4.setEnabled(false);
        menu.add(menuItem4);
        // Delete
        menuItem5 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Delete"));
        menuItem5.setActionCommand("basin_element_delete");
        menuItem5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem5.setEnabled(false);
        menu.add(menuItem5);
        menu.addSeparator();
        // Move Up
        menuItem6 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_MoveUp"));
        menuItem6.setActionCommand("basin_element_move_up");
        menuItem6.addActionListener(controller);
        // Three gates in order: the save check, then isFirstSelected, then the order lock read
        // from the basin. The basin proxy is opened only when the first two pass, so a top element
        // is disabled without any basin lookup.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem6.setEnabled(false);
        else if (isFirstSelected(node))
            menuItem6.setEnabled(false);
        else {
            // A ClassCastException while finding the basin is caught and ignored, and the item
            // stays enabled, because only the order-lock branch disables it.
            try {
                // The element's parent node holds the basin's TreeNodeData, so the basin name is
                // read one level up.
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem6.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem6);
        // Move Down
        menuItem7 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_MoveDn"));
        menuItem7.setActionCommand("basin_element_move_dn");
        menuItem7.addActionListener(controller);
        // Same three gates as Move Up, with isLastSelected: a bottom element, or a selection that
        // includes one, disables Move Down.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem7.setEnabled(false);
        else if (isLastSelected(node))
            menuItem7.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem7.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem7);
        menu.addSeparator();
        // DefaultMutableTreeNode.toString returns the user object's toString, so the label comes
        // from the TreeNodeData.
        String nodeLabel = node.toString();
        // Built from an Action, so the item's text and behavior come from NodeLabelAction rather
        // than from a command string.
        JMenuItem menuItem9 = new JMenuItem(new NodeLabelAction(nodeLabel));
        menu.add(menuItem9);
        return menu;
    }

    /**
     * Reached for Category.REACH. Item order and commands match subbasinMenu; the rename, delete
     * and move labels use the PE1_Popup_Reach_ keys.
     */
    private JPopupMenu reachMenu(DefaultMutableTreeNode node, boolean multipleSelected) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, menuItem6, menuItem7;
        // Cut
        menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Cut"));
        menuItem1.setActionCommand("basin_element_cut");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Copy
        menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Copy"));
        menuItem2.setActionCommand("basin_element_copy");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Paste
        menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Paste"));
        menuItem3.setActionCommand("basin_element_paste");
        menuItem3.addActionListener(controller);
        // As in the other element menus, paste depends on the data store's element clipboard, so a
        // reach can be offered paste after elements of another type were copied.
        if (!ErrorProcessor.canProjectFilesBeSaved() || controller.getDataStore().isElementClipboardEmpty())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();
        // Rename
        menuItem4 = new JMenuItem(Messages.get("PE1_Popup_Reach_Rename"));
        menuItem4.setActionCommand("basin_element_rename");
        menuItem4.addActionListener(controller);
        // Rename is disabled for a multi-node selection, as in the other element menus.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem4.setEnabled(false);
        else if (multipleSelected)
            menuItem4.setEnabled(false);
        menu.add(menuItem4);
        // Delete
        menuItem5 = new JMenuItem(Messages.get("PE1_Popup_Reach_Delete"));
        menuItem5.setActionCommand("basin_element_delete");
        menuItem5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem5.setEnabled(false);
        menu.add(menuItem5);
        menu.addSeparator();
        // Move Up
        menuItem6 = new JMenuItem(Messages.get("PE1_Popup_Reach_MoveUp"));
        menuItem6.setActionCommand("basin_element_move_up");
        menuItem6.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem6.setEnabled(false);
        else if (isFirstSelected(node))
            menuItem6.setEnabled(false);
        else {
            // The order lock is read from the basin held by the reach's parent node, the same
            // lookup the other element types use.
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem6.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem6);
        // Move Down
        menuItem7 = new JMenuItem(Messages.get("PE1_Popup_Reach_MoveDn"));
        menuItem7.setActionCommand("basin_element_move_dn");
        menuItem7.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem7.setEnabled(false);
        else if (isLastSelected(node))
            menuItem7.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem7.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem7);
        menu.addSeparator();
        String nodeLabel = node.toString();
        JMenuItem menuItem9 = new JMenuItem(new NodeLabelAction(nodeLabel));
        menu.add(menuItem9);
        return menu;
    }

    /**
     * Reached for Category.RESERVOIR, with PE1_Popup_Reservoir_ keys for rename, delete and the
     * moves. The commands are the shared basin_element_ strings that every element menu sends.
     */
    private JPopupMenu reservoirMenu(DefaultMutableTreeNode node, boolean multipleSelected) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, menuItem6, menuItem7;
        // Cut
        menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Cut"));
        menuItem1.setActionCommand("basin_element_cut");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Copy
        menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Copy"));
        menuItem2.setActionCommand("basin_element_copy");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Paste
        menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Paste"));
        menuItem3.setActionCommand("basin_element_paste");
        menuItem3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved() || controller.getDataStore().isElementClipboardEmpty())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();
        // Rename
        menuItem4 = new JMenuItem(Messages.get("PE1_Popup_Reservoir_Rename"));
        menuItem4.setActionCommand("basin_element_rename");
        menuItem4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem4.setEnabled(false);
        else if (multipleSelected)
            menuItem4.setEnabled(false);
        menu.add(menuItem4);
        // Delete
        menuItem5 = new JMenuItem(Messages.get("PE1_Popup_Reservoir_Delete"));
        menuItem5.setActionCommand("basin_element_delete");
        menuItem5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem5.setEnabled(false);
        menu.add(menuItem5);
        menu.addSeparator();
        // Move Up
        menuItem6 = new JMenuItem(Messages.get("PE1_Popup_Reservoir_MoveUp"));
        menuItem6.setActionCommand("basin_element_move_up");
        menuItem6.addActionListener(controller);
        // The reservoir's Move Up follows the same order: save check, first-position check over
        // the selection, then the basin's order lock.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem6.setEnabled(false);
        else if (isFirstSelected(node))
            menuItem6.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem6.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem6);
        // Move Down
        menuItem7 = new JMenuItem(Messages.get("PE1_Popup_Reservoir_MoveDn"));
        menuItem7.setActionCommand("basin_element_move_dn");
        menuItem7.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem7.setEnabled(false);
        else if (isLastSelected(node))
            menuItem7.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem7.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem7);
        menu.addSeparator();
        String nodeLabel = node.toString();
        JMenuItem menuItem9 = new JMenuItem(new NodeLabelAction(nodeLabel));
        menu.add(menuItem9);
        return menu;
    }

    /**
     * Reached for Category.SINK, with PE1_Popup_Sink_ keys for rename, delete and the moves;
     * layout and commands follow the other element menus.
     */
    private JPopupMenu sinkMenu(DefaultMutableTreeNode node, boolean multipleSelected) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, menuItem6, menuItem7;
        // Cut
        menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Cut"));
        menuItem1.setActionCommand("basin_element_cut");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Copy
        menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Copy"));
        menuItem2.setActionCommand("basin_element_copy");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Paste
        menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Paste"));
        menuItem3.setActionCommand("basin_element_paste");
        menuItem3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved() || controller.getDataStore().isElementClipboardEmpty())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();
        // Rename
        menuItem4 = new JMenuItem(Messages.get("PE1_Popup_Sink_Rename"));
        menuItem4.setActionCommand("basin_element_rename");
        menuItem4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem4.setEnabled(false);
        else if (multipleSelected)
            menuItem4.setEnabled(false);
        menu.add(menuItem4);
        // Delete
        menuItem5 = new JMenuItem(Messages.get("PE1_Popup_Sink_Delete"));
        menuItem5.setActionCommand("basin_element_delete");
        menuItem5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem5.setEnabled(false);
        menu.add(menuItem5);
        menu.addSeparator();
        // Move Up
        menuItem6 = new JMenuItem(Messages.get("PE1_Popup_Sink_MoveUp"));
        menuItem6.setActionCommand("basin_element_move_up");
        menuItem6.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem6.setEnabled(false);
        else if (isFirstSelected(node))
            menuItem6.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem6.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem6);
        // Move Down
        menuItem7 = new JMenuItem(Messages.get("PE1_Popup_Sink_MoveDn"));
        menuItem7.setActionCommand("basin_element_move_dn");
        menuItem7.addActionListener(controller);
        // A sink selected together with the last element of its basin gets Move Down disabled even
        // if the sink itself is not last.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem7.setEnabled(false);
        else if (isLastSelected(node))
            menuItem7.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem7.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem7);
        menu.addSeparator();
        String nodeLabel = node.toString();
        JMenuItem menuItem9 = new JMenuItem(new NodeLabelAction(nodeLabel));
        menu.add(menuItem9);
        return menu;
    }

    /**
     * Reached for Category.SOURCE, with PE1_Popup_Source_ keys for rename, delete and the moves.
     */
    private JPopupMenu sourceMenu(DefaultMutableTreeNode node, boolean multipleSelected) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, menuItem6, menuItem7;
        // Cut
        menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Cut"));
        menuItem1.setActionCommand("basin_element_cut");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Copy
        menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Copy"));
        menuItem2.setActionCommand("basin_element_copy");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Paste
        menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Paste"));
        menuItem3.setActionCommand("basin_element_paste");
        menuItem3.addActionListener(controller);
        // Paste disabled when saving is not allowed or the element clipboard is empty.
        if (!ErrorProcessor.canProjectFilesBeSaved() || controller.getDataStore().isElementClipboardEmpty())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();
        // Rename
        menuItem4 = new JMenuItem(Messages.get("PE1_Popup_Source_Rename"));
        menuItem4.setActionCommand("basin_element_rename");
        menuItem4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem4.setEnabled(false);
        else if (multipleSelected)
            menuItem4.setEnabled(false);
        menu.add(menuItem4);
        // Delete
        menuItem5 = new JMenuItem(Messages.get("PE1_Popup_Source_Delete"));
        menuItem5.setActionCommand("basin_element_delete");
        menuItem5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem5.setEnabled(false);
        menu.add(menuItem5);
        menu.addSeparator();
        // Move Up
        menuItem6 = new JMenuItem(Messages.get("PE1_Popup_Source_MoveUp"));
        menuItem6.setActionCommand("basin_element_move_up");
        menuItem6.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem6.setEnabled(false);
        else if (isFirstSelected(node))
            menuItem6.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem6.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem6);
        // Move Down
        menuItem7 = new JMenuItem(Messages.get("PE1_Popup_Source_MoveDn"));
        menuItem7.setActionCommand("basin_element_move_dn");
        menuItem7.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem7.setEnabled(false);
        else if (isLastSelected(node))
            menuItem7.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem7.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem7);
        menu.addSeparator();
        String nodeLabel = node.toString();
        JMenuItem menuItem9 = new JMenuItem(new NodeLabelAction(nodeLabel));
        menu.add(menuItem9);
        return menu;
    }

    /**
     * Reached for Category.JUNCTION, with PE1_Popup_Junction_ keys for rename, delete and the
     * moves.
     */
    private JPopupMenu junctionMenu(DefaultMutableTreeNode node, boolean multipleSelected) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, menuItem6, menuItem7;
        // Cut
        menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Cut"));
        menuItem1.setActionCommand("basin_element_cut");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Copy
        menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Copy"));
        menuItem2.setActionCommand("basin_element_copy");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Paste
        menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Paste"));
        menuItem3.setActionCommand("basin_element_paste");
        menuItem3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved() || controller.getDataStore().isElementClipboardEmpty())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();
        // Rename
        menuItem4 = new JMenuItem(Messages.get("PE1_Popup_Junction_Rename"));
        menuItem4.setActionCommand("basin_element_rename");
        menuItem4.addActionListener(controller);
        // Save check first, then the multi-selection flag; either one disables Rename.
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem4.setEnabled(false);
        else if (multipleSelected)
            menuItem4.setEnabled(false);
        menu.add(menuItem4);
        // Delete
        menuItem5 = new JMenuItem(Messages.get("PE1_Popup_Junction_Delete"));
        menuItem5.setActionCommand("basin_element_delete");
        menuItem5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem5.setEnabled(false);
        menu.add(menuItem5);
        menu.addSeparator();
        // Move Up
        menuItem6 = new JMenuItem(Messages.get("PE1_Popup_Junction_MoveUp"));
        menuItem6.setActionCommand("basin_element_move_up");
        menuItem6.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem6.setEnabled(false);
        else if (isFirstSelected(node))
            menuItem6.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem6.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem6);
        // Move Down
        menuItem7 = new JMenuItem(Messages.get("PE1_Popup_Junction_MoveDn"));
        menuItem7.setActionCommand("basin_element_move_dn");
        menuItem7.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem7.setEnabled(false);
        else if (isLastSelected(node))
            menuItem7.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem7.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem7);
        menu.addSeparator();
        String nodeLabel = node.toString();
        JMenuItem menuItem9 = new JMenuItem(new NodeLabelAction(nodeLabel));
        menu.add(menuItem9);
        return menu;
    }

    /**
     * Reached for Category.DIVERSION, with PE1_Popup_Diversion_ keys for rename, delete and the
     * moves.
     */
    private JPopupMenu diversionMenu(DefaultMutableTreeNode node, boolean multipleSelected) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, menuItem6, menuItem7;
        // Cut
        menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Cut"));
        menuItem1.setActionCommand("basin_element_cut");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Copy
        menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Copy"));
        menuItem2.setActionCommand("basin_element_copy");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Paste
        menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Subbasin_Paste"));
        menuItem3.setActionCommand("basin_element_paste");
        menuItem3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved() || controller.getDataStore().isElementClipboardEmpty())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();
        // Rename
        menuItem4 = new JMenuItem(Messages.get("PE1_Popup_Diversion_Rename"));
        menuItem4.setActionCommand("basin_element_rename");
        menuItem4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem4.setEnabled(false);
        else if (multipleSelected)
            menuItem4.setEnabled(false);
        menu.add(menuItem4);
        // Delete
        menuItem5 = new JMenuItem(Messages.get("PE1_Popup_Diversion_Delete"));
        menuItem5.setActionCommand("basin_element_delete");
        menuItem5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem5.setEnabled(false);
        menu.add(menuItem5);
        menu.addSeparator();
        // Move Up
        menuItem6 = new JMenuItem(Messages.get("PE1_Popup_Diversion_MoveUp"));
        menuItem6.setActionCommand("basin_element_move_up");
        menuItem6.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem6.setEnabled(false);
        else if (isFirstSelected(node))
            menuItem6.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem6.setEnabled(false);
                } finally {
                    proxy.release();
                }
            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem6);
        // Move Down
        menuItem7 = new JMenuItem(Messages.get("PE1_Popup_Diversion_MoveDn"));
        menuItem7.setActionCommand("basin_element_move_dn");
        menuItem7.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem7.setEnabled(false);
        else if (isLastSelected(node))
            menuItem7.setEnabled(false);
        else {
            try {
                String basinName =
                        ((TreeNodeData) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getItem()
                                .getName();
                // The proxy is taken from the controller's data store by the parent basin's name
                // and released in the finally below.
                BasinModel proxy = controller.getDataStore().getBasinProxy(basinName);
                Basin basin = proxy.getBasin();
                try {
                    if (basin.getLockSettings().isOrderLocked())
                        menuItem7.setEnabled(false);
                } finally {
                    proxy.release();
                }

            } catch (ClassCastException exception) {
            }
        }
        menu.add(menuItem7);
        menu.addSeparator();
        String nodeLabel = node.toString();
        JMenuItem menuItem9 = new JMenuItem(new NodeLabelAction(nodeLabel));
        menu.add(menuItem9);
        return menu;
    }

    /**
     * Three items sending met_copy, met_rename and met_delete. The node is not inspected, so each
     * MET node gets the same menu.
     */
    private JPopupMenu metMenu(DefaultMutableTreeNode node) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem1, menuItem2, menuItem5;
        // Create Copy
        menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Met_CreateCopy"));
        menuItem1.setActionCommand("met_copy");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Rename Met Model
        menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Met_Rename"));
        menuItem2.setActionCommand("met_rename");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Delete Met Model
        menuItem5 = new JMenuItem(Messages.get("PE1_Popup_Met_Delete"));
        menuItem5.setActionCommand("met_delete");
        menuItem5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem5.setEnabled(false);
        menu.add(menuItem5);
        return menu;
    }

    /**
     * A submenu is offered only when the node's item name equals the display name of
     * PrecipMethod.GRIDDED_PRECIP. Any other precipitation node gets an empty JPopupMenu, not
     * null.
     */
    private JPopupMenu precipitationMenu(ProjectListTreeNode node) {
        String itemName = ((TreeNodeData) node.getUserObject()).getItem().getName();
        JPopupMenu menu = new JPopupMenu();
        // Matched by display text, so the branch is taken only when the node was named with the
        // exact string getDisplayName returns.
        if (itemName.equals(PrecipMethod.GRIDDED_PRECIP.getDisplayName())) {
            // Export Accumulated Gridded Precip
            JMenu subMenu5 = new JMenu(Messages.get("PE1_Popup_MetPrecip_Export"));

            JMenuItem menuItem7 = new JMenuItem(Messages.get("PE1_Popup_MetPrecip_ExportAccum"));
            // ExportAccumAction is attached directly as the listener, and this item has no save
            // check.
            menuItem7.addActionListener(new ExportAccumAction());
            subMenu5.add(menuItem7);
            menu.add(subMenu5);
        }
        return menu;
    }

    /**
     * The clicked node's parent is the element and the element's parent is the basin. The basin
     * proxy comes from ModelRegistry rather than the controller's data store, and a null proxy
     * returns an empty menu. Band items appear only for the TEMPERATURE_INDEX and ENERGY_BUDGET
     * snow method types; other types also give an empty menu.
     */
    private JPopupMenu snowMenu(ProjectListTreeNode node) {
        JPopupMenu menu = new JPopupMenu();
        // Both ancestors are cast to ProjectListTreeNode, so the snow node must sit two levels
        // below a basin node of that class.
        ProjectListTreeNode ancestral = (ProjectListTreeNode) node.getParent();
        ProjectListTreeNode basin = (ProjectListTreeNode) ancestral.getParent();
        String basinName = ((TreeNodeData) basin.getUserObject()).getItem().getName();
        BasinModel proxy = ModelRegistry.getInstance().getBasinProxy(basinName);
        // Returned before the try, so there is nothing to release for a missing proxy.
        if (proxy == null)
            return menu;
        Basin basinContainingElement = proxy.getBasin();
        try {
            // The element must be a Subbasin2, or the cast throws; the finally block still
            // releases the proxy.
            Subbasin2 elementModel = (Subbasin2) basinContainingElement.getElement(((TreeNodeData) ancestral.getUserObject()).getItem().getName());
            if (elementModel.getSnowMethod().getType().equals(SnowMethod.Type.TEMPERATURE_INDEX)
                    || elementModel.getSnowMethod().getType().equals(SnowMethod.Type.ENERGY_BUDGET)) {
                JMenuItem menuItem7 = new JMenuItem(Messages.get("PE1_Popup_MetSnow_AddBand"));
                menuItem7.setActionCommand("snow_band_add");
                menuItem7.addActionListener(controller);
                if (!ErrorProcessor.canProjectFilesBeSaved())
                    menuItem7.setEnabled(false);
                menu.add(menuItem7);
                JMenuItem menuItem8 = new JMenuItem(Messages.get("PE1_Popup_MetBand_RemoveBand"));
                menuItem8.setActionCommand("snow_band_delete");
                menuItem8.addActionListener(controller);
                // Removal needs at least one child node: with zero children the item is disabled
                // even when saving is allowed.
                if (node.getChildCount() == 0 || !ErrorProcessor.canProjectFilesBeSaved())
                    menuItem8.setEnabled(false);
                menu.add(menuItem8);
            }
        } finally {
            proxy.release();
        }
        return menu;
    }

    /**
     * Four Action-based items, each gated only by the save check; the node is not inspected, so
     * all gage nodes share this menu.
     */
    private JPopupMenu gageMenu(ProjectListTreeNode node) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem createMenuItem = new JMenuItem(new GageCreateWindowAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            createMenuItem.setEnabled(false);
        }
        menu.add(createMenuItem);
        JMenuItem renameJMenuItem = new JMenuItem(new RenameAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            renameJMenuItem.setEnabled(false);
        }
        menu.add(renameJMenuItem);
        JMenuItem deleteMenuItem = new JMenuItem(new DeleteAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            deleteMenuItem.setEnabled(false);
        }
        menu.add(deleteMenuItem);
        menu.addSeparator();
        JMenuItem copyMenuItem = new JMenuItem(new CopyAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            copyMenuItem.setEnabled(false);
        }
        menu.add(copyMenuItem);
        return menu;
    }

    /**
     * Copy is added unconditionally. The transfer item, built from AddItemAction, is enabled only
     * when saving is allowed and the gage's change source holds at least two items. The source is
     * found by gage name plus a GageType derived from the name of the gage group node, two levels
     * above the time window.
     */
    private JPopupMenu timeWindowMenu(ProjectListTreeNode node) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem copyMenuItem = new JMenuItem(new CopyAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            copyMenuItem.setEnabled(false);
        }
        menu.add(copyMenuItem);

        // Created early but added last, after both of its enabling checks have run.
        JMenuItem transferWindowJMenuItem = new JMenuItem(new AddItemAction());

        ChangeSource changeSource = null;
        int filledSlots = 0;
        String timeWindowName = "";

        // the parent of the time window node is its gage
        ProjectListTreeNode gageNode = (ProjectListTreeNode) node.getParent();

        // get gage name
        final TreeNodeData gageUO = (TreeNodeData) gageNode.getUserObject();
        final String gageName = gageUO.getItem().getName();

        if (gageNode != null) {
            // get gage group node
            ProjectListTreeNode gageGroupNode = (ProjectListTreeNode) gageNode.getParent();

            // The gage group is the gage's parent, so it is two levels above the clicked
            // time-window node.
            final TreeNodeData gageGroupUO = (TreeNodeData) (gageGroupNode.getUserObject());
            final String gageGroupName = gageGroupUO.getItem().getName();

            GageType dataItem = null;
            // Group names are compared with localized strings; compareTo returning 0 means the
            // strings are equal. A group node matches only when its name equals the text Messages
            // returns for one of the sixteen keys, and a name matching none leaves dataItem null,
            // so find is then called with a null type.
            if (gageGroupName.compareTo(Messages.get(("PE1_Precip"))) == 0) {
                dataItem = GageType.PRECIP_GAGE;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Discharge"))) == 0) {
                dataItem = GageType.FLOW_GAGE;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Temp"))) == 0) {
                dataItem = GageType.TEMPERATURE_GAGE;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Radiation"))) == 0) {
                dataItem = GageType.RADIATION;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Wind"))) == 0) {
                dataItem = GageType.WINDSPEED;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Crop"))) == 0) {
                dataItem = GageType.CROP_COEFFICIENT;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Stage"))) == 0) {
                dataItem = GageType.STAGE_GAGE;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Swe"))) == 0) {
                dataItem = GageType.SWE_GAGE;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Sediment"))) == 0) {
                dataItem = GageType.SEDIMENT_LOAD;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Concentration"))) == 0) {
                dataItem = GageType.CONCENTRATION;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_AirPressure"))) == 0) {
                dataItem = GageType.AIR_PRESSURE;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Humidity"))) == 0) {
                dataItem = GageType.HUMIDITY;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Altitude"))) == 0) {
                dataItem = GageType.ALTITUDE;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Percent"))) == 0) {
                dataItem = GageType.PERCENT;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Evapotrans"))) == 0) {
                dataItem = GageType.ET_GAGE;
            } else if (gageGroupName.compareTo(Messages.get(("PE1_Sunshine"))) == 0) {
                dataItem = GageType.SUNSHINE_HOURS;
            }

            // get the gage change source
            changeSource = ModelRegistry.getSources().find(gageName, dataItem);
        }

        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            transferWindowJMenuItem.setEnabled(false);
        }

        // Any missing link counts as zero: a null change source, or a null item list, gives 0.
        // With one item filledSlots is 1 and the check below disables the transfer; with three,
        // the item keeps whatever the save check left.
        filledSlots = Optional.ofNullable(changeSource)
                .map(ChangeSource::getItems)
                .map(List::size)
                .orElse(0);

        // disable the transfer item unless the gage has at least two items
        if (filledSlots < 2) {
            transferWindowJMenuItem.setEnabled(false);
        }

        menu.add(transferWindowJMenuItem);
        return menu;
    }

    /**
     * Copy, rename and delete built from paired-data Action objects, each disabled by the save
     * check; the builder takes no node, so every paired-data table shows the same menu.
     */
    private JPopupMenu pairedTableMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem copyMenuItem = new JMenuItem(new CopyPairedAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            copyMenuItem.setEnabled(false);
        }
        menu.add(copyMenuItem);
        JMenuItem renameJMenuItem = new JMenuItem(new RenamePairedAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            renameJMenuItem.setEnabled(false);
        }
        menu.add(renameJMenuItem);
        JMenuItem deleteMenuItem = new JMenuItem(new DeletePairedAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            deleteMenuItem.setEnabled(false);
        }
        menu.add(deleteMenuItem);
        return menu;
    }

    /**
     * Export is gated by the save check like the editing entries; validation only reads the grid.
     */
    private JPopupMenu gridMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem copyMenuItem = new JMenuItem(new CopyGridAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            copyMenuItem.setEnabled(false);
        }
        menu.add(copyMenuItem);
        JMenuItem renameJMenuItem = new JMenuItem(new RenameGridAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            renameJMenuItem.setEnabled(false);
        }
        menu.add(renameJMenuItem);
        JMenuItem deleteMenuItem = new JMenuItem(new DeleteGridAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            deleteMenuItem.setEnabled(false);
        }
        menu.add(deleteMenuItem);
        JMenuItem exportMenuItem = new JMenuItem(new ExportGridAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            exportMenuItem.setEnabled(false);
        }
        menu.add(exportMenuItem);
        menu.add(new JMenuItem(new ValidateGridAction()));
        return menu;
    }

    /**
     * Two groups of copy and delete entries: command items routed through the controller, then
     * items built from TerrainCopyAction and TerrainDeleteAction. The last section adds the slope
     * and shading commands, which the save check does not gate.
     */
    private JPopupMenu terrainMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Create Copy
        JMenuItem menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Terrain_Copy"));
        menuItem1.setActionCommand("terrain_copy");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        // Rename Terrain
        JMenuItem menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Terrain_Rename"));
        menuItem2.setActionCommand("terrain_rename");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Delete Terrain
        JMenuItem menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Terrain_Delete"));
        menuItem3.setActionCommand("terrain_delete");
        menuItem3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        menu.addSeparator();

        // Action-based copy and delete follow the command items and are gated the same way.
        JMenuItem copyMenuItem = new JMenuItem(new TerrainCopyAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            copyMenuItem.setEnabled(false);
        }
        menu.add(copyMenuItem);
        JMenuItem deleteMenuItem = new JMenuItem(new TerrainDeleteAction());
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            deleteMenuItem.setEnabled(false);
        }
        menu.add(deleteMenuItem);
        menu.addSeparator();
        // Slopes and solar shading of the terrain (TerrainData.computeSlopes, computeSolarShading)
        for (String command : new String[] {"terrain_slopes", "terrain_shading"}) {
            // The label key is chosen from the command: terrain_slopes gives
            // PE1_Popup_Terrain_Slopes, and any other string, here terrain_shading, gives
            // PE1_Popup_Terrain_Shading.
            JMenuItem item = new JMenuItem(Messages.get(command.equals("terrain_slopes")
                    ? "PE1_Popup_Terrain_Slopes" : "PE1_Popup_Terrain_Shading"));
            item.setActionCommand(command);
            item.addActionListener(controller);
            menu.add(item);
        }

        return menu;
    }

    /**
     * control_copy, control_rename and control_delete, each save-gated; no node is passed in.
     */
    private JPopupMenu controlMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Create Copy
        JMenuItem menuItem1 = new JMenuItem(Messages.get("PE1_Popup_Control_Copy"));
        menuItem1.setActionCommand("control_copy");
        menuItem1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem1.setEnabled(false);
        menu.add(menuItem1);
        //  Rename Control
        JMenuItem menuItem2 = new JMenuItem(Messages.get("PE1_Popup_Control_Rename"));
        menuItem2.setActionCommand("control_rename");
        menuItem2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem2.setEnabled(false);
        menu.add(menuItem2);
        // Delete Control
        JMenuItem menuItem3 = new JMenuItem(Messages.get("PE1_Popup_Control_Delete"));
        menuItem3.setActionCommand("control_delete");
        menuItem3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            menuItem3.setEnabled(false);
        menu.add(menuItem3);
        return menu;
    }

    /**
     * Compute is gated by the save check as well, so a project that cannot be saved offers no
     * enabled compute here. Rename sends computable_rename, the command shared by all seven
     * computable builders that offer rename, while copy and delete send run-specific commands.
     */
    private JPopupMenu runMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Compute Run
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_Run_Compute"));
        mi1.setActionCommand("compute_run");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        menu.addSeparator();
        // Create Copy
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_Run_Copy"));
        mi2.setActionCommand("run_copy");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        // Rename Run
        JMenuItem mi3 = new JMenuItem(Messages.get("PE2_Popup_Run_Rename"));
        // The shared rename command carries no hint of the computable type; the controller
        // receives only this string.
        mi3.setActionCommand("computable_rename");
        mi3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi3.setEnabled(false);
        menu.add(mi3);
        // Delete Run
        JMenuItem mi4 = new JMenuItem(Messages.get("PE2_Popup_Run_Delete"));
        mi4.setActionCommand("run_delete");
        mi4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi4.setEnabled(false);
        menu.add(mi4);
        return menu;
    }
    
    /**
     * Four standard items, then the combined adjustment item and seven editor entries. Six editors
     * are forced off after creation and re-enabled only when saving is allowed and ModelRegistry
     * holds a forecast compute specification whose fields call for them. The clicked node is not
     * consulted, so the menu follows the registry's current specification.
     */
    private JPopupMenu forecastAltMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Compute
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_Compute"));
        mi1.setActionCommand("compute_forecast_alt");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        menu.addSeparator();
        // Copy
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_Copy"));
        mi2.setActionCommand("forecast_alt_copy");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        // Rename
        JMenuItem mi3 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_Rename"));
        mi3.setActionCommand("computable_rename");
        mi3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi3.setEnabled(false);
        menu.add(mi3);
        // Delete
        JMenuItem mi4 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_Delete"));
        mi4.setActionCommand("forecast_alt_delete");
        mi4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi4.setEnabled(false);
        menu.add(mi4);
        menu.addSeparator();

        // Forecast Adjustment
        menu.add(forecastAdjustmentItem());

        // Forecast Baseflow
        JMenuItem mi5 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_Baseflow"));
        // Not gated at creation; the reset and the specification checks below decide its state.
        mi5.setActionCommand("forecast_alt_baseflow");
        mi5.addActionListener(controller);
        menu.add(mi5);
        
        // Forecast Reach
        JMenuItem mi6 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_Reaches"));
        mi6.setActionCommand("forecast_alt_reaches");
        mi6.addActionListener(controller);
        menu.add(mi6);
        
        // Forecast Parameter Editors
        JMenu mi7 = new JMenu(Messages.get("PE2_Popup_ForecastAlt_Editors"));
        // Filled before the reset below, which overrides the enabled flag
        // addForecastParameterItems sets; only the number of items it added carries over into the
        // decision.
        addForecastParameterItems(mi7);
        menu.add(mi7);
        
        // Configure Parameters
        JMenuItem mi8 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_ConfigureParameters"));
        mi8.setActionCommand("forecast_alt_configure_parameters");
        mi8.addActionListener(controller);
        menu.add(mi8);
        
        // Parameter Settings
        JMenuItem mi9 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_ParameterSettings"));
        mi9.setActionCommand("forecast_alt_parameter_settings");
        mi9.addActionListener(controller);
        menu.add(mi9);
        
        // Reservoir editor
        JMenuItem mi10 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_Reservoirs"));
        mi10.setActionCommand("forecast_alt_reservoirs");
        mi10.addActionListener(controller);
        menu.add(mi10);
        
        // Blending Weights
        JMenuItem mi11 = new JMenuItem(Messages.get("PE2_Popup_ForecastAlt_Blending"));
        // Added without a save check and left out of the reset below, so it stays enabled in every
        // case.
        mi11.setActionCommand("forecast_alt_blending");
        mi11.addActionListener(controller);
        menu.add(mi11);

        // Check if adjustment parameter editors should be enabled
        mi5.setEnabled(false);
        // Each conditional editor starts disabled so that every failed check below, including a
        // missing or non-forecast specification, leaves it off.
        mi6.setEnabled(false);
        mi7.setEnabled(false);
        mi8.setEnabled(false);
        mi9.setEnabled(false);
        mi10.setEnabled(false);
        
        // Read from the registry rather than from the clicked node; a null specification or a kind
        // other than FORECAST skips all enabling.
        ComputeResult spec = ModelRegistry.getComputeSpecification();

        if (ErrorProcessor.canProjectFilesBeSaved() && null != spec && ComponentType.FORECAST.equals(spec.getKind())) {
            // The cast relies on the kind check just before it: a FORECAST kind is treated as a
            // ForecastEntry.
            ForecastEntry fe = (ForecastEntry) spec;
            String baseflowName = fe.getBaseflowName();

            // Baseflow editing needs both a named baseflow and a non-empty parameter list: a name
            // with an empty list keeps the item off.
            if (null != baseflowName && !baseflowName.isEmpty()) {
                if (!fe.getBaseflowParameters().isEmpty())
                    mi5.setEnabled(true);
            }
            String reachName = fe.getReachName();
            // Reach editing follows the same rule with the reach name and the routing parameters.
            if (null != reachName && !reachName.isEmpty()) {
                if (!fe.getRoutingParameters().isEmpty())
                    mi6.setEnabled(true);
            }
            // Enabled by item count, so an empty submenu stays off even with a forecast
            // specification.
            if (mi7.getItemCount() > 0)
                mi7.setEnabled(true);

            // These three are used with isEmpty directly, so they must be non-null, whereas the
            // baseflow and reach names are null-checked.
            String lossName = fe.getLossSetting();
            String transformName = fe.getTransformSetting();
            String routeName = fe.getRouteSetting();

            // Enable Configure Parameters
            if (!lossName.isEmpty() || !transformName.isEmpty() 
                    || (null != baseflowName && !baseflowName.isEmpty())
                    || (null != reachName && !reachName.isEmpty())
                    || !routeName.isEmpty()
                    ) {
                // Configure and settings share one condition: any one of the five settings
                // non-empty enables both. Empty loss, transform and route with a null baseflow and
                // reach "R1" still enable them.
                mi8.setEnabled(true);
                mi9.setEnabled(true);
            }

            // The reservoir editor needs at least one reservoir in the entry.
            if (!fe.getReservoirs().isEmpty())
                mi10.setEnabled(true);

        }
        return menu;
    }
    
    /**
     * Fills the Editors submenu with one entry per adjustable method, in four groups: loss,
     * transform, baseflow, route. When there is no compute specification, or it is not a forecast,
     * the menu is left exactly as it was. Each label is the localized group prefix, a space, then
     * the method's name, and the same string names the entry's ForecastParameterAction. Entries are
     * enabled per group from the entry's parameter checks. The submenu is enabled only when the
     * adjustments report any parameters.
     */
    private void addForecastParameterItems(JMenu menu) {
        ComputeResult spec = ModelRegistry.getComputeSpecification();
        // Same guard as forecastAdjustmentItem; with no forecast specification the submenu is
        // returned untouched and forecastAltMenu then resets it anyway.
        if (null == spec || !spec.getKind().equals(ComponentType.FORECAST))
            return;

        ForecastEntry fe = (ForecastEntry) spec;
        // The adjustments are built from the entry; their four parameter lists decide which
        // methods appear in each group.
        ForecastAdjustments adjustments = ForecastAdjustments.builder().forEntry(fe).build();

        List<String> l1 = adjustments.getLossParameters();
        List<String> l2 = adjustments.getTransformParameters();
        List<String> l3 = adjustments.getBaseflowParameters();
        List<String> l4 = adjustments.getRouteParameters();

        // When hasParameters is false the four lists go unused and the submenu gets no entries.
        if (adjustments.hasParameters()) {
            // Loss names are resolved through LossMethodType.fromList; the transform, baseflow and
            // route groups use TransformMethod, BaseflowMethod and RouteMethod in turn.
            for (LossMethodType m : LossMethodType.fromList(l1)) {
                // String concatenation calls toString on the method, so the label is the localized
                // prefix, a space, and m's toString.
                String name = Messages.get("CO_ForecastParameter_Loss").concat(" " + m);
                JMenuItem item = new JMenuItem(name);
                // Per Swing's AbstractButton, setAction configures the item from the action's
                // properties, so the item's text comes from the action from here on.
                item.setAction(new ForecastParameterAction(name));
                // setEnabled comes after setAction because setAction copies the action's enabled
                // flag onto the item; in the other order the parameter check would be overwritten.
                // Every item in a group shares this one flag.
                item.setEnabled(fe.hasLossParameters(false));
                menu.add(item);
            }

            for (TransformMethod m : TransformMethod.fromList(l2)) {
                String name = Messages.get("CO_ForecastParameter_Transform").concat(" " + m);
                JMenuItem item = new JMenuItem(name);
                item.setAction(new ForecastParameterAction(name));
                // Transform entries are enabled together from hasTransformParameters(false).
                item.setEnabled(fe.hasTransformParameters(false));
                menu.add(item);
            }
            for (BaseflowMethod m : BaseflowMethod.fromList(l3)) {
                String name = Messages.get("CO_ForecastParameter_Baseflow").concat(" " + m);
                JMenuItem item = new JMenuItem(name);
                item.setAction(new ForecastParameterAction(name));
                item.setEnabled(fe.hasBaseflowParameters(false));
                menu.add(item);
            }
            for (RouteMethod m : RouteMethod.fromList(l4)) {
                String name = Messages.get("CO_ForecastParameter_Route").concat(" " + m);
                JMenuItem item = new JMenuItem(name);
                item.setAction(new ForecastParameterAction(name));
                item.setEnabled(fe.hasRouteParameters(false));
                menu.add(item);
            }
            // Overridden in forecastAltMenu, which disables the submenu afterwards and re-enables
            // it by item count.
            menu.setEnabled(true);
        } else
            menu.setEnabled(false);
    }

    
    /**
     * Returns a plain labelled item with no action or listener when there is no forecast
     * specification or the adjustments report no parameters. Otherwise it carries a
     * ForecastParameterAction under the combined editor label and is enabled when any of five
     * parameter checks passes. No save check is applied here.
     */
    private JMenuItem forecastAdjustmentItem() {
        String name = Messages.get("RtsCommand_CombinedForecastAdjustmentEditor");

        JMenuItem item = new JMenuItem(name);

        ComputeResult spec = ModelRegistry.getComputeSpecification();
        if (null == spec || !spec.getKind().equals(ComponentType.FORECAST))
            return item;

        ForecastEntry fe = (ForecastEntry) spec;
        ForecastAdjustments adjustments = ForecastAdjustments.builder().forEntry(fe).build();

        if (adjustments.hasParameters()) {
            item.setAction(new ForecastParameterAction(name));
            // An OR of five checks, so a forecast whose only parameters are reservoir ones still
            // enables the item.
            item.setEnabled(fe.hasTransformParameters(false) || fe.hasRouteParameters(false) || fe.hasLossParameters(false)
                    || fe.hasBaseflowParameters(false) || fe.hasReservoirParameters(false));
        }
        return item;
    }
    
    /**
     * Compute, copy, rename and delete, then add-parameter, all five gated by the save check.
     */
    private JPopupMenu uncertaintyMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Uncertainty Analysis Compute
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_UncertaintyAnalysis_Compute"));
        mi1.setActionCommand("compute_uncertainty_analysis");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        menu.addSeparator();
        // Create Copy
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_UncertaintyAnalysis_Copy"));
        mi2.setActionCommand("uncertainty_analysis_copy");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        // Rename Uncertainty
        JMenuItem mi3 = new JMenuItem(Messages.get("PE2_Popup_UncertaintyAnalysis_Rename"));
        mi3.setActionCommand("computable_rename");
        mi3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi3.setEnabled(false);
        menu.add(mi3);
        // Delete Uncertainty
        JMenuItem mi4 = new JMenuItem(Messages.get("PE2_Popup_UncertaintyAnalysis_Delete"));
        mi4.setActionCommand("uncertainty_analysis_delete");
        mi4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi4.setEnabled(false);
        menu.add(mi4);
        menu.addSeparator();
        // adding parameters to the Uncertainty
        JMenuItem mi6 = new JMenuItem(Messages.get("PE2_Popup_UncertaintyAnalysis_AddParam"));
        // Sends the same uncertainty_add_parameter command as the parameter node's menu, so adding
        // works from either node.
        mi6.setActionCommand("uncertainty_add_parameter");
        mi6.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi6.setEnabled(false);
        menu.add(mi6);
        return menu;
    }

    /**
     * For a parameter node: add repeats the analysis menu's command, and remove sends
     * uncertainty_remove_parameter. Neither reads the node or the analysis.
     */
    private JPopupMenu uncertaintyParamMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_UncertaintyAnalysis_AddParam"));
        mi1.setActionCommand("uncertainty_add_parameter");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_UncertaintyAnalysis_DeleteParam"));
        mi2.setActionCommand("uncertainty_remove_parameter");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        return menu;
    }

    /**
     * Same shape as uncertaintyMenu, with ordinates in place of parameters.
     */
    private JPopupMenu frequencyMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Frequency Analysis Compute
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_FrequencyAnalysis_Compute"));
        mi1.setActionCommand("compute_frequency_analysis");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        menu.addSeparator();
        // Create Copy
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_FrequencyAnalysis_Copy"));
        mi2.setActionCommand("frequency_analysis_copy");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        // Rename Frequency Analysis
        JMenuItem mi3 = new JMenuItem(Messages.get("PE2_Popup_FrequencyAnalysis_Rename"));
        mi3.setActionCommand("computable_rename");
        mi3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi3.setEnabled(false);
        menu.add(mi3);
        // Delete Frequency Analysis
        JMenuItem mi4 = new JMenuItem(Messages.get("PE2_Popup_FrequencyAnalysis_Delete"));
        mi4.setActionCommand("frequency_analysis_delete");
        mi4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi4.setEnabled(false);
        menu.add(mi4);
        menu.addSeparator();
        // adding ordinates to the Frequency Analysis
        JMenuItem mi5 = new JMenuItem(Messages.get("PE2_Popup_FrequencyAnalysis_AddOrd"));
        // frequency_add_ordinate is shared with the ordinate node's menu.
        mi5.setActionCommand("frequency_add_ordinate");
        mi5.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi5.setEnabled(false);
        menu.add(mi5);
        return menu;
    }

    /**
     * Add, copy and remove for an ordinate node, each save-gated; no node data is read.
     */
    private JPopupMenu frequencyOrdinateMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_FrequencyAnalysis_AddOrd"));
        mi1.setActionCommand("frequency_add_ordinate");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);

        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_FrequencyAnalysis_CopyOrd"));
        // Copying an ordinate is offered here only, not from the analysis menu.
        mi2.setActionCommand("frequency_copy_ordinate");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);

        JMenuItem mi3 = new JMenuItem(Messages.get("PE2_Popup_FrequencyAnalysis_DeleteOrd"));
        mi3.setActionCommand("frequency_remove_ordinate");
        mi3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi3.setEnabled(false);
        menu.add(mi3);
        return menu;
    }

    /**
     * Compute, copy, rename and delete, each save-gated; unlike the uncertainty, frequency and
     * optimization menus there is no add item.
     */
    private JPopupMenu ensembleMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Ensemble Analysis Compute
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_EnsembleAnalysis_Compute"));
        mi1.setActionCommand("compute_ensemble_analysis");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        menu.addSeparator();
        // Copy
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_EnsembleAnalysis_Copy"));
        mi2.setActionCommand("ensemble_analysis_copy");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        // Rename
        JMenuItem mi3 = new JMenuItem(Messages.get("PE2_Popup_EnsembleAnalysis_Rename"));
        mi3.setActionCommand("computable_rename");
        mi3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi3.setEnabled(false);
        menu.add(mi3);
        // Delete
        JMenuItem mi4 = new JMenuItem(Messages.get("PE2_Popup_EnsembleAnalysis_Delete"));
        mi4.setActionCommand("ensemble_analysis_delete");
        mi4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi4.setEnabled(false);
        menu.add(mi4);
        return menu;
    }

    /**
     * Same shape as uncertaintyMenu, using the optimization_ commands and
     * optimization_add_parameter.
     */
    private JPopupMenu optimizationMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Optimization Compute
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_OptTrial_Compute"));
        mi1.setActionCommand("compute_optimization");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        menu.addSeparator();
        // Create Copy
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_OptTrial_Copy"));
        mi2.setActionCommand("optimization_copy");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        // Rename Optimization
        JMenuItem mi3 = new JMenuItem(Messages.get("PE2_Popup_OptTrial_Rename"));
        mi3.setActionCommand("computable_rename");
        mi3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi3.setEnabled(false);
        menu.add(mi3);
        // Delete Optimization
        JMenuItem mi4 = new JMenuItem(Messages.get("PE2_Popup_OptTrial_Delete"));
        mi4.setActionCommand("optimization_delete");
        mi4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi4.setEnabled(false);
        menu.add(mi4);
        menu.addSeparator();
        // adding parameters to the Optimization trial
        JMenuItem mi6 = new JMenuItem(Messages.get("PE2_Popup_OptTrial_AddParam"));
        mi6.setActionCommand("optimization_add_parameter");
        mi6.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi6.setEnabled(false);
        menu.add(mi6);
        return menu;
    }

    /**
     * Add and remove for a trial parameter node; add repeats the trial menu's command.
     */
    private JPopupMenu optimizationParamMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_OptTrial_AddParam"));
        mi1.setActionCommand("optimization_add_parameter");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_OptTrial_DeleteParam"));
        mi2.setActionCommand("optimization_remove_parameter");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        return menu;
    }
    
    /**
     * Compute, copy, rename and delete, each save-gated, with depth_area_ commands and the shared
     * rename.
     */
    private JPopupMenu depthAreaMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Compute Depth Area Analysis
        JMenuItem mi1 = new JMenuItem(Messages.get("PE2_Popup_AnalysisDepthArea_Compute"));
        mi1.setActionCommand("compute_depth_area");
        mi1.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi1.setEnabled(false);
        menu.add(mi1);
        menu.addSeparator();
        // Create Copy
        JMenuItem mi2 = new JMenuItem(Messages.get("PE2_Popup_AnalysisDepthArea_Copy"));
        mi2.setActionCommand("depth_area_copy");
        mi2.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi2.setEnabled(false);
        menu.add(mi2);
        // Rename Depth Area Analysis
        JMenuItem mi3 = new JMenuItem(Messages.get("PE2_Popup_AnalysisDepthArea_Rename"));
        mi3.setActionCommand("computable_rename");
        mi3.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi3.setEnabled(false);
        menu.add(mi3);
        // Delete Depth Area Analysis
        JMenuItem mi4 = new JMenuItem(Messages.get("PE2_Popup_AnalysisDepthArea_Delete"));
        mi4.setActionCommand("depth_area_delete");
        mi4.addActionListener(controller);
        if (!ErrorProcessor.canProjectFilesBeSaved())
            mi4.setEnabled(false);
        menu.add(mi4);
        return menu;
    }

    /**
     * True when the clicked node has no previous sibling, or when any selected node lacks one.
     * Selecting the second and first elements and right-clicking the second gives true, so Move Up
     * is disabled for the whole group. The loop returns on the first match; b stays false only
     * when every selected node has a previous sibling.
     */
    private boolean isFirstSelected(DefaultMutableTreeNode node) {
        boolean b = false;
        if (node.getPreviousSibling() != null) {
            // Needs a non-null selection, and every path's last component must be a
            // ProjectListTreeNode or the cast throws.
            TreePath[] paths = controller.tree.getSelectionPaths();
            for (int i = 0; i < paths.length; i++) {
                ProjectListTreeNode pNode;
                pNode = (ProjectListTreeNode) paths[i].getLastPathComponent();
                // DefaultMutableTreeNode.getPreviousSibling is null for a first child and for a
                // node with no parent.
                if (pNode.getPreviousSibling() == null)
                    return true;
            }
        } else
            b = true;
        return b;
    }

    /**
     * Mirror of isFirstSelected using next siblings. Right-clicking the first of three elements
     * while the third is also selected returns true, disabling Move Down.
     */
    private boolean isLastSelected(DefaultMutableTreeNode node) {
        boolean b = false;
        if (node.getNextSibling() != null) {
            TreePath[] paths = controller.tree.getSelectionPaths();
            for (int i = 0; i < paths.length; i++) {
                ProjectListTreeNode pNode;
                pNode = (ProjectListTreeNode) paths[i].getLastPathComponent();
                // getNextSibling is null for a last child, which makes the whole selection count
                // as touching the bottom.
                if (pNode.getNextSibling() == null)
                    return true;
            }
        } else
            b = true;
        return b;
    }

}
