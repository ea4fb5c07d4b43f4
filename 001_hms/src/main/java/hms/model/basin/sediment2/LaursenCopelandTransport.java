/*
 * Computes a Laursen-Copeland erosion amount for one step from the reach cross section, the water
 * temperature and the grain sizes of the flow. It has no parameters of its own, so unit changes
 * and parameter reading do nothing. Validation only requires that a fall velocity method has been
 * chosen.
 */
package hms.model.basin.sediment2;

import hms.model.basin.sediment.FallVelocityMethod;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.util.PropertyEntry;

import java.util.List;

public class LaursenCopelandTransport extends TransportPotential {

   public LaursenCopelandTransport(hms.model.basin.SedimentModel parent,
                                   int unitSystem) {
      super(parent, unitSystem);
   }

   public LaursenCopelandTransport(LaursenCopelandTransport method,
                                    hms.model.basin.SedimentModel parent) {
      super(method, parent);
   }

   @Override
   public TransportPotentialMethod getPotentialType() {
      return TransportPotentialMethod.LAURSEN_COPELAND;
   }

   @Override
   public int validate(hms.MessageLog message_log) {
      int total_errors = 0;
      // No message arguments are needed, so an empty array is passed.
      Object[] args = new Object [0];

      if (getFallVelocity().getMethod().equals(
                   FallVelocityMethod.UNSPECIFIED)) { //requires valid fall velocity parameter
         message_log.addMessage(43720,
                 args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         total_errors++;
      }
      return total_errors;
   }

   @Override
   public void setUnitIndex(int i) {
      ;
   }

   /**
    * Computes the amount of sediment eroded from the bed
    * in one time step.
    *
    * @param rd the reach data
    * @param flow the flow information
    * @param dtStep The time step of calculation in seconds.
    * @return the eroded amount
    */


   @Override
   public double computeErosionRate(ReachDetails rd,
                                     SedimentFlow flow, double notused,
                                     double dtStep) {

      // The third argument, the bed release concentration in other methods, has no effect here.
      double qmps = flow.getFlowRate();
      // The 84th-percentile diameter of the flow's grain distribution is the single size passed to
      // the equation.
      double d_84 = flow.getDiameter(84.0);

      hms.model.basin.crosssection.CrossSection ac = rd.getCrossSection();
      double ktop = ac.getTopWidth();
      double navg = ac.getMeanDepth();
      double s = ac.getSlope();
      double nmann = ac.getManningN();
      // The flow area for the current rate is passed in the dh position.
      double dh = rd.computeFlowArea(qmps);
      double temperature = rd.getTemperature();
      // sg, Z and the final false flag are fixed for every call.
      double sg = 1000.0;

      double Z = 0.0;

      // The equation result is treated as a per-day rate. A 3600 s step gives dtDays = 1/24, so
      // the returned amount is one twenty-fourth of that rate.
      double dtDays = dtStep/86400.0;

      double erodeRate = SedimentEquations.Erosion.laursenCopeland(qmps, d_84, ktop,
                                                    navg, s, nmann, dh,
                                                    temperature, sg, Z, false);

      return erodeRate*dtDays;
   }

   @Override
   public void readParameters(List<PropertyEntry> entries) {
      ; //no parameters to read
   }

}
