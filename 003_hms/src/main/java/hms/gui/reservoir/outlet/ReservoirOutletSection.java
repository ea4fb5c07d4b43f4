package hms.gui.reservoir.outlet;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.reservoir.ElementBasinPanel;
import hms.model.basin.Basin;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.HydraulicsListener;
import hms.model.basin.hydraulics.OutletStructure;
import hms.model.basin.hydraulics.OutletTower;
import hms.model.basin.hydraulics.OutletTowerListener;
import hms.model.basin.reservoir.RouteElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * Manages a section of the editor for Outlets on Reservoir Elements.
 */
public class ReservoirOutletSection extends ElementBasinPanel {

  private final Logger logger = Logger.getLogger(ReservoirOutletSection.class.getName());

  /**
   * the tower to manage
   */
  private final OutletTower tower;
  /**
   * our links
   */
  private final OutletTowerListener towerListener;
  /**
   * level to edit
   */
  private final int level;
  /**
   * Name/Index for the tower.
   */
  private LabeledField outletField;
  /**
   * Fields for the conduit
   */
  private LabeledField conduitField;
  /**
   * Fields for the level
   */
  private OutletTowerEditor2 panel;

  /**
   * constructor for strategy code.
   *
   * @param element the element to hook to
   * @param basin   the basin associated with the element
   */
  public ReservoirOutletSection(ReservoirElement element, Basin basin, int cndIndex, int level) {
    super(element, basin);

    // update our fields
    this.tower = findConduit(cndIndex);
    // The tower must be found first, since the listener is built on it. level must be set before
    // initComponents, which reads it through initNameRow.
    this.towerListener = createTypeListener();
    this.level = level;
    // creates the components as needed
    initComponents();

    // force our layout
    refreshComponents();

  }

  /**
   * There is no listener when the conduit is missing or is not an outlet tower, and dispose
   * accepts the null.
   */
  private OutletTowerListener createTypeListener() {
    if (tower != null) {
      return new OutletTowerChangeListener(this, tower);
    } else {
      return null;
    }
  }

  @Override
  public void dispose() {

    // remove our listeners
    Optional.ofNullable(towerListener)
            .ifPresent(HydraulicsListener::detach);
    Optional.ofNullable(panel)
            .ifPresent(Disposable::dispose);

    // handle our superclass
    super.dispose();
  }

  /**
   * Create our components.
   */
  @Override
  public void initComponents() {

    // initialize our parent
    super.initComponents();

    // the header rows
    initBasinRow();

    // handle the remaining components
    createElementListener();

  }

  /**
   * Replaces the level editor with a new one for the current level.
   */
  final void createElementListener() {

    // remove the current panel if needed
    Optional.ofNullable(panel)
            .ifPresent(Disposable::dispose);

    // create a new editor
    panel = new OutletTowerEditor2(initNameRow());

    // refresh our layout on change
    panel.addPropertyChangeListener(pcl -> refreshComponents());

  }

  /**
   * Creates the outlet and conduit header rows.
   */
  private void initBasinRow() {
    // Initialize the outlet field
    outletField = new LabeledField(
            Messages.getString("ROT_Outlet_L"));
    outletField.setToolTipText(Messages.getString("ROT_Outlet_TT"));
    outletField.setHeading(true);

    // Initialize the conduit field
    String fieldName = Messages.getString("ElementReservoir_Conduit") + " "
            + (tower != null ? tower.getLabel() : "");
    conduitField = new LabeledField(fieldName);
    conduitField.setHeading(true);
  }

  /*
   * provides the conduit from the reservoir with the given index, or null if it is
   * missing or not an outlet tower.
   */
  private OutletTower findConduit(int cndIndex) {
    // pickup our reservoir
    HydraulicStructure out = Optional.ofNullable(getElement())
            .map(ReservoirElement::getRouteElement)
            .filter(RouteElement.class::isInstance)
            .map(RouteElement.class::cast)
            .map(r -> r.getConduit(cndIndex))
            .orElse(null);

    // check for trouble
    if (out == null) {
      // Reached when the element, its route element or the conduit at cndIndex is missing, or when
      // the route element is not a RouteElement.
      logger.warning("Conduit is null");
      return null;
    }
    // Any other structure type at cndIndex is rejected, so the section then has no tower and no
    // listener.
    if (out instanceof OutletTower ot) {
      return ot;
    } else {
      logger.warning("Conduit is not an OutletTower");
      return null;
    }
  }

  /**
   * Provides the level of the tower to edit.
   */
  private OutletStructure initNameRow() {
    // Null when there is no tower or no level at the stored index. The editor then shows empty
    // values and writes nothing.
    OutletStructure out = Optional.ofNullable(tower)
            .map(t -> t.getLevel(level))
            .orElse(null);
    if (out == null) {
      logger.warning("Outlet Tower Level is null");
    }
    return out;
  }

  /**
   * Rebuilds the component layout.
   */
  @Override
  public void refreshComponents() {

    // initialize our listings
    List<Component> results = new ArrayList<>();

    // append our single row components
    results.addAll(List.of(
            outletField,
            conduitField,
            ComponentFactory.createSpacer()
    ));

    // now the level editor
    results.addAll(List.of(panel.getComponents()));

    // update the children
    setComponents(
            results.toArray(Component[]::new)
    );

  }

  /**
   * provides a way for the base class to apply any changes to the child components when our user
   * decides to keep their changes.
   */
  @Override
  public boolean applyChanges() {

    // update our Element Panel
    panel.apply();

    // now update ourselves for any change.
    return true;
  }

  /**
   * Reports whether the level editor holds unapplied edits.
   */
  @Override
  public boolean isBasinElement() {
    return panel.hasChanges();
  }


}
