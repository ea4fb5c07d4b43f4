/*
 * Base for objects that follow a SedimentMethod: the constructor registers the listener at once,
 * and detach unregisters it and drops the reference, so a second detach does nothing. Every
 * callback is empty here, and subclasses override only the notices they need.
 */
package hms.model.basin.reservoir;

import hms.ParamRange;
import hms.model.basin.sediment.GrainType;

import java.util.logging.Logger;

public class SedimentListener
{
   private static final Logger logger = Logger.getLogger(SedimentListener.class.getName());

   SedimentMethod sedimentMethod;

   public SedimentListener(SedimentMethod sedimentMethod)
   {
      this.sedimentMethod = sedimentMethod;

      this.sedimentMethod.addListener(this);
   }

   public void detach()
   {
      if (sedimentMethod != null)
      {
         sedimentMethod.removeListener(this);

         sedimentMethod = null;
      }
   }

   public void onMethodSet(SedimentMethod sedimentMethod)
   {
   }

   public void onDepositionShapeChanged(GrainType grainType, DepositionShape depositionShape)
   {
   }

   public void onCapacityChanged(boolean updateCapacity)
   {
   }

   public void onPorosityChanged(ParamRange newPorosity)
   {
   }
}
