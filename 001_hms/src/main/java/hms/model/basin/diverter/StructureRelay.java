/*
 * Forwards every label, data and state event from a DataGage's DataSetListener to the sediment
 * method, which turns each one into a change event on its basin element. Event arguments are
 * ignored, so every event has the same effect. dispose clears the sediment reference, so events
 * must not reach the relay afterwards.
 */
package hms.model.basin.diverter;

import hms.model.data.DataGage;
import hms.model.data.DataSetListener;

/**
 * A listener relay.
 */
public class StructureRelay extends DataSetListener {
  private SedimentMethod sediment;
  final SedimentMethod owner;

  public StructureRelay(SedimentMethod owner,SedimentMethod sediment, DataGage source) {
   super(source);
   this.owner = owner;
   this.sediment = sediment;
  }


  // Cleanup and release references.
  @Override
  public void dispose() {
    super.dispose();
    sediment = null;
  }

  // Labels changed.

  @Override
  public void labelRemoved(String oldLabel) { sediment.notifyBasinChanged(); }
  @Override
  public void labelAdded(String newLabel) { sediment.notifyBasinChanged(); }
  @Override
  public void labelRenamed(String oldName, String newName)  { sediment.notifyBasinChanged(); }
  @Override
  public void dataChanged() { sediment.notifyBasinChanged(); }



   // States changed.
  @Override
  public void stateChanged(int mask) { sediment.notifyBasinChanged(); }
  @Override
  public void stateReset(int mask) { sediment.notifyBasinChanged(); }

 }
