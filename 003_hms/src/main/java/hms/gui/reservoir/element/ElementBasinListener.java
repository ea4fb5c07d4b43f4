package hms.gui.reservoir.element;

import hms.model.basin.AuxiliaryElement;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;

/**
 * A listener to monitor changes to the auxiliary connection of the reservoir.
 */
class ElementBasinListener extends ElementAdapter {

  final ElementReservoirEditor editor;

  /**
   * @param editor   our owner
   * @param receiver the node we're listening to
   */
  ElementBasinListener(ElementReservoirEditor editor, ReservoirElement receiver) {
    super(receiver);
    this.editor = editor;
  }

  /**
   * The auxiliary element passed in is not used. The editor re-reads the connection from the
   * reservoir.
   */
  @Override
  public void onBasinChanged(AuxiliaryElement element) {
    editor.updateAuxConnect();
  }
}
