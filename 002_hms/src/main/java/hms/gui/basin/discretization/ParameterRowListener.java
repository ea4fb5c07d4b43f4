/*
 * Forwards Clark transform changes into a RoutingParameterRow. A new time of concentration or
 * storage coefficient arrives as a ParamRange, and its toString text goes through the row's
 * setter, which fires a property-change event.
 */
package hms.gui.basin.discretization;

import hms.ParamRange;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.transform.TransformListener;

class ParameterRowListener extends TransformListener {
  final RoutingParameterRow owner;

   ParameterRowListener(RoutingParameterRow row, ClarkTransform transform) {
    super(transform);
    owner = row;
  }

  @Override
  public void onConcentrationChanged(ParamRange event) {
    owner.setTimeOfConcentration(event.toString());
  }

  @Override
  public void onStorageChanged(ParamRange event) {
    owner.setStorageCoefficient(event.toString());
  }
}
