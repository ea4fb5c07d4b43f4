package hms.gui.basin.erosion;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.gui.basin.Editable;
import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.ErosionMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Abstract panel for control and display of the erosion method-specific fields
 *
 * <p>This panel is intended to sit below the {@link ErosionEditorPanel} so it is not exposed
 * outside of that panel.
 */
abstract class ErosionMethodPanel
    implements ComponentEditor, Editable, ComponentProvider, Applicable, Disposable {

  /** Helper for managing listeners */
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  /**
   * Creates the panel for the selected erosion method on the specified element
   *
   * @param element The element that the panel provides access to
   */
  static ErosionMethodPanel create(Subbasin2 element) {
    ErosionMethod method;
    // A basin without an erosion model makes this call chain throw. That case falls back to
    // UNSPECIFIED and gets an empty panel.
    try {
      method = element.getErosionModel().getErosionMethod();
    } catch (NullPointerException ex) {
      method = ErosionMethod.UNSPECIFIED;
    }

    // The switch lists every ErosionMethod constant, so a new constant will not compile until it
    // is mapped to a panel here.
    return switch (method) {
      case LA_DEBRIS_FLOW, LA_DEBRIS_FLOW_2T5 -> new ElaPanel(element);
      case BUILD_UP_WASH_OFF -> new EbwPanel(element);
      case MUSLE -> new MusleErosionPanel(element);
      case TWO_D_ST -> new SedimentPanel(element);
      case MSDPM -> new MsdpmErosionPanel(element);
      case USGS_LONG_TERM -> new BurnDatePanel(element);
      case USGS_EMERGENCY_ASSESSMENT -> new ReliefBurnPanel(element);
      case GRIDDED_RHEM,
          RHEM,
          TWO_D_RHEM,
          NONE,
          UNSPECIFIED -> new EmptyErosionPanel();
    };
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /** Notifies the listeners to refresh themselves. */
  void fireRefresh() {
    // With null old and new values the event always fires, because PropertyChangeSupport
    // suppresses only equal, non-null values.
    changeSupport.firePropertyChange("Refresh", null, null);
  }
}
