/*
 * Holds four cohesive erosion parameters as ParamRange values and uses them to turn a reach's
 * hydraulics into an eroded amount for each time step. validate must run before erosion is
 * computed. It checks each parameter and the fall velocity method, and on success it caches the
 * shear threshold that computeErosionRate compares with the computed bed shear stress to choose
 * between the shear branch and the mass erosion branch. Each setter ignores an unchanged value.
 * Otherwise it stores the value, marks the model modified and passes a ParamRange to every
 * CohesiveTransportListener. readParameters loads values through those setters and then clears the
 * modified flag.
 */
package hms.model.basin.sediment2;

import hms.R;
import hms.model.basin.sediment.FallVelocityMethod;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Acts as its own unit converter, so each ParamRange it owns calls back into toEnglishValue and
 * toMetricValue below.
 */
public class CohesiveTransport extends TransportPotential
                         implements hms.UnitConvertible {

   /**
    * Its live value goes to both erosion equations, but branch selection in computeErosionRate
    * uses the copy cached by validate.
    */
   private hms.ParamRange shearThreshold;
   /**
    * Used only by the mass erosion equation, together with the other three parameters.
    */
   private hms.ParamRange massErosionThreshold;
   /**
    * Passed to the mass erosion equation as the cohesive rate; a local variable of the same name
    * hides this field inside computeErosionRate.
    */
   private hms.ParamRange erosionRate;
   /**
    * Passed to the mass erosion equation alongside erosionRate; it has no role in the shear
    * branch.
    */
   private hms.ParamRange massErosionRate;

   // Constraint flag passed to the shear stress computation.
   private boolean constrained;

   // Copy of the shear threshold, kept during validation
   private double cachedShearThreshold;

   /**
    * The two thresholds share the SHEAR_STRESS type and the two rates share EROSION_RATE, which
    * are exactly the types the converters below rescale.
    */
   public CohesiveTransport(hms.model.basin.SedimentModel parent, int unitSystem) {
      super(parent, unitSystem);
      shearThreshold = new ParamRange(R.SHEAR_STRESS, unitSystem);
      massErosionThreshold = new ParamRange(R.SHEAR_STRESS, unitSystem);
      erosionRate = new ParamRange(R.EROSION_RATE, unitSystem);
      massErosionRate = new ParamRange(R.EROSION_RATE, unitSystem);
      // Registering this object sends every unit conversion of these parameters through the two
      // converter methods of this class.
      shearThreshold.setUnitConverter(this);
      massErosionThreshold.setUnitConverter(this);
      erosionRate.setUnitConverter(this);
      massErosionRate.setUnitConverter(this);

      // Nothing in this class changes the flag after construction, apart from the copy constructor
      // taking the source's value.
      constrained = false;
   }

   public CohesiveTransport(CohesiveTransport ct,
                          hms.model.basin.SedimentModel parent) {
      super(ct, parent);
      // Each parameter is rebuilt through the ParamRange copy constructor, not shared by reference
      // with ct.
      shearThreshold = new hms.ParamRange(ct.shearThreshold);
      massErosionThreshold = new hms.ParamRange(ct.massErosionThreshold);
      erosionRate = new hms.ParamRange(ct.erosionRate);
      massErosionRate = new hms.ParamRange(ct.massErosionRate);
      constrained = ct.constrained;
      // Resetting the converters makes the copies call back into this instance, whatever converter
      // they carried over from ct.
      shearThreshold.setUnitConverter(this);
      massErosionThreshold.setUnitConverter(this);
      erosionRate.setUnitConverter(this);
      massErosionRate.setUnitConverter(this);
   }

   @Override
   public TransportPotentialMethod getPotentialType() {
      return TransportPotentialMethod.KRONE_PARTHENAIDES;
   }

   @Override
   public void setUnitIndex(int i) {
      // All four parameters switch display unit together. The onUpdate notification that follows
      // also marks the model modified.
      shearThreshold.setUnitIndex(i);
      massErosionThreshold.setUnitIndex(i);
      erosionRate.setUnitIndex(i);
      massErosionRate.setUnitIndex(i);
      notifyListenersUpdate();
   }

   @Override
   public HecDouble toEnglishValue(hms.ParamRange pr) {
      // A new HecDouble is always returned. When the unit system is not 2, it holds the original
      // value and precision unchanged.
      HecDouble d = new HecDouble(pr.getValue());
      if (pr.getUnitSystem() == 2) {
          double value = pr.getValue().value();
          int precision = pr.getValue().precision();

          // Both parameter types get the same factor ratio lb/mm. Any other type is re-set with
          // its original value and precision.
          if (pr.getType().matches(R.EROSION_RATE)
               || pr.getType().matches(R.SHEAR_STRESS)) {
                  double mm = HecDataConversion.conversionFactor(110, 210);
                  double lb = HecDataConversion.conversionFactor(170, 270);
                  value *= lb/mm;
                  // One digit of precision is dropped here and toMetricValue adds one, so
                  // precision 3 becomes 2 and returns to 3 on the way back.
                  precision--;
          }
          d.set(value, precision);
      }
      return d;
  }

   @Override
   public HecDouble toMetricValue(hms.ParamRange pr) {
      HecDouble d = new HecDouble(pr.getValue());
      // Only values in unit system 1 are rescaled; all others come back as a plain copy.
      if (pr.getUnitSystem() == 1) {
          double value = pr.getValue().value();
          int precision = pr.getValue().precision();

          if (pr.getType().matches(R.EROSION_RATE)
               || pr.getType().matches(R.SHEAR_STRESS)) {
                  double in = HecDataConversion.conversionFactor(210, 110);
                  double tm = HecDataConversion.conversionFactor(270, 170);

                  // Uses the same factor codes as toEnglishValue with source and target swapped.
                  value *= tm/in;
                  precision++;
          }
          d.set(value, precision);
      }
      return d;
   }


   /**
    * Validates the cohesive transport parameters.
    * @param message_log the hms.MessageLog for storing warnings and errors
    * @return the number of errors encountered by the validator
    */

   @Override
   public int validate(hms.MessageLog message_log) {
      // Counts one error per missing or invalid parameter plus one for a missing fall velocity
      // method, so the result ranges from 0 to 5.
      int total_errors = 0;
      // The same one-element argument array, never filled, goes with every message.
      Object[] args = new Object[1];

      if (!shearThreshold.isSpecified()) {
         message_log.addMessage(43700,
                        args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         total_errors++;
      } else {
         int error = shearThreshold.validate();
         if (error != 0) {
            message_log.addMessage(43701,
                          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            total_errors++;
         } else {
            // The cache is written only on this success path. If the threshold is unspecified or
            // invalid, the previous cached value stays, which is 0.0 before any successful
            // validation.
            this.cachedShearThreshold = this.shearThreshold.getInternalValue().value();
         }
      }

      // Each parameter is checked on its own, so one pass reports every problem instead of
      // stopping at the first.
      if (!massErosionThreshold.isSpecified()) {
         message_log.addMessage(43702,
                        args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         total_errors++;
      } else {
         int error = massErosionThreshold.validate();
         if (error != 0) {
            message_log.addMessage(43703,
                          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            total_errors++;
         }
      }

      if (!erosionRate.isSpecified()) {
         message_log.addMessage(43704,
                        args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         total_errors++;
      } else {
         int error = erosionRate.validate();
         if (error != 0) {
            message_log.addMessage(43705,
                          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            total_errors++;
         }
      }

      if (!massErosionRate.isSpecified()) {
         message_log.addMessage(43706,
                        args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         total_errors++;
      } else {
         int error = massErosionRate.validate();
         if (error != 0) {
            message_log.addMessage(43707,
                          args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            total_errors++;
         }
      }

      if (getFallVelocity().getMethod().equals(
              FallVelocityMethod.UNSPECIFIED)) { //requires valid fall velocity parameter
         message_log.addMessage(
                 43708,
                 args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         total_errors++;
      }
      return total_errors;
   }

   /**
    * Returns the value cached by the last successful validate, not the live threshold. Edits made
    * after validation only reach computeErosionRate once validate runs again.
    */
   private double getCachedThreshold() {
      return  this.cachedShearThreshold;
   }

   /**
    * Computes the amount of sediment eroded from the bed
    * in one time step.
    *
    * @param rd - the reach data
    * @param flow - the flow information
    * @param bedReleaseConcentration - the bed release concentration
    * @param dtStep The time step of calculation in seconds.
    * @return the eroded amount
    */

   @Override
   public double computeErosionRate(ReachDetails rd, SedimentFlow flow, double
                                    bedReleaseConcentration, double dtStep) {
      double erosionRate;
      // Stress is recomputed every step from the current cross section, so it follows changes in
      // depth and slope.
      double shearStress = computeShearStress(rd);

      // The flow rate is handed to whichever helper runs. Only the shear helper uses it, to
      // compute the flow area.
      double qmeters3 = flow.getFlowRate();

      // Example: with a cached threshold of 0.2, a stress of 0.1 takes the shear branch and 0.3
      // takes the mass branch. With the cache still at 0.0, any non-negative stress takes the mass
      // branch.
      if (shearStress < (getCachedThreshold())) {
         double power = computeShearErosion(rd, qmeters3, shearStress, dtStep);

         // In the shear branch the result scales the bed release concentration.
         erosionRate = power*bedReleaseConcentration;
      } else {
         // Unlike the shear branch, the mass term is added to the bed release concentration below
         // rather than multiplying it.
         double massErosion = computeMassErosion(rd, qmeters3, shearStress, dtStep);

         //release mass as well as possible power model
         erosionRate = bedReleaseConcentration + massErosion;
      }

      return erosionRate;
   }

   public double computeShearErosion(ReachDetails rd, double qmeters3, double shearStress,
                                     double dtStep) {
      // The live shear threshold, the reach slope and the flow area for the current rate go to the
      // shear erosion equation, with the step still in seconds.
      hms.model.basin.crosssection.CrossSection ac = rd.getCrossSection();

      double slope = ac.getSlope();
      double areaInMeters = rd.computeFlowArea(qmeters3);
      double power = SedimentEquations.Erosion.shearErosion(shearStress,
                                             shearThreshold.getInternalValue().value(),
                                             slope,
                                             areaInMeters,
                                             dtStep);
      return power;
   }

   public double computeMassErosion(ReachDetails rd, double qmeters3, double shearStress, double dtStep) {
      //get depth from cross-section object
      hms.model.basin.crosssection.CrossSection ac = rd.getCrossSection();
      // The cross-section depth goes in as the last physical argument, after both thresholds and
      // both rates.
      double iValue = ac.getDepth();
      double massErodeThres = massErosionThreshold.getInternalValue().value();
      double massRate = massErosionRate.getInternalValue().value();
      double cohesiveShearThres = shearThreshold.getInternalValue().value();
      double cohesiveRate = erosionRate.getInternalValue().value();
      // Only this helper converts the step length to hours, so 1800 s becomes 0.5 h.
      double dtHours = dtStep/3600.0;

      double meanCohesiveRate = SedimentEquations.Erosion.massErosion(shearStress,
                                                          cohesiveShearThres,
                                                          massErodeThres,
                                                          cohesiveRate,
                                                          massRate,
                                                          iValue,
                                                          dtHours);
      return meanCohesiveRate;
   }

   public double computeShearStress(ReachDetails rd) {
      hms.model.basin.crosssection.CrossSection ac = rd.getCrossSection();
      // Mean depth, slope, Manning n and the base class hydraulic radius are combined with the
      // constant 1000. and the constrained flag.
      double meanDepth = ac.getMeanDepth();
      double slope  = ac.getSlope();
      double nValue = ac.getManningN();
      double hydraulicRadius = getHydraulicRadius(rd);

      double shearStress = SedimentEquations.Hydraulics.shearStress(meanDepth, slope, nValue,
                                                         hydraulicRadius, 1000.,
                                                         this.constrained);

      return shearStress;
   }

   /**
    * Method to write the cohesive parameters.
    */

   @Override
   public void writeSummary(PrintWriter out) {
      // Each parameter is printed through format(2), and the last line marks the end of the block.
      out.println("     Cohesive Transport Potential: " +getPotentialType());
      out.println("     Cohesive Shear Threshold: " +shearThreshold.format(2));
      out.println("     Cohesive Mass Erosion Threshold: " +massErosionThreshold.format(2));
      out.println("     Cohesive Erosion Rate: " +erosionRate.format(2));
      out.println("     Cohesive Mass Erosion Rate: " +massErosionRate.format(2));
      out.println("     End Cohesive Transport:");
   }

   @Override
   public void readParameters(List<PropertyEntry> entries) {
      // One scratch ParamRange with precision 2 parses every string; each setter receives only the
      // parsed HecDouble.
      ParamRange pr = new ParamRange();
      pr.setPrecision(2);

      for (int i = 0, N = entries.size(); i < N; i++) {
         PropertyEntry entry = entries.get(i);
         // Only entries not yet consumed are examined. Recognized names, matched
         // case-insensitively, are marked used, and the scan stops at EndCohesiveTransport,
         // leaving later entries for other readers.
         if (!entry.used) {
            if (entry.name.equalsIgnoreCase("CohesiveShearThreshold")) {
               pr.setValueFromString(entry.value);
                this.setShearThreshold(pr.getValue());
                entry.used = true;
            } else if (entry.name.equalsIgnoreCase("CohesiveMassErosionThreshold")) {
               pr.setValueFromString(entry.value);
                this.setMassErosionThreshold(pr.getValue());
                entry.used = true;
            } else if (entry.name.equalsIgnoreCase("CohesiveErosionRate")) {
               entry.used = true;
                pr.setValueFromString(entry.value);
                this.setErosionRate(pr.getValue());
            } else if (entry.name.equalsIgnoreCase("CohesiveMassErosionRate")) {
               entry.used = true;
                pr.setValueFromString(entry.value);
                this.setMassErosionRate(pr.getValue());
            } else if (entry.name.equalsIgnoreCase("EndCohesiveTransport")) {
               entry.used = true;
               break;
            }
         }
      }

      // The setters above call setModified(true) on any change, so this reset keeps a freshly
      // loaded model from looking edited.
      setModified(false);
   } //readParameters(PropertyEntries)


   /**
    * Gets a copy of shear stress threshold;
    */

   public synchronized hms.ParamRange getShearThresholdCopy() {
      return new hms.ParamRange(shearThreshold);
   }

   /**
    * Sets the shear threshold.
    *
    * @param s a string containing the new value
    * @return zero if the string was set succesfully, otherwise !zero
    */

   public synchronized int setShearThreshold(String s) {

      // An identical string, ignoring case, returns 0 without parsing, without setting the
      // modified flag and without notifying anyone.
      if (shearThreshold.toString().compareToIgnoreCase(s) == 0) {
          return 0;
      }
      int err = shearThreshold.setValueFromString(s);
      // Listeners are notified whenever the text differed, even when setValueFromString returned a
      // nonzero error.
      notifyShearThresholdChanged();
      return err;
   }

   /**
    * Sets the shear threshold.
    *
    * @param value, a HecDouble containing the new value.
    * @return zero if the value was set succesfully, otherwise !zero
    */
   public synchronized int setShearThreshold(HecDouble value) {

      // Equality of the HecDouble decides whether anything happens. Setting the value it already
      // holds returns 0 silently.
      if (shearThreshold.getValue().equals(value)) {
         return 0;
      }
      int err = shearThreshold.setValue(value);
      notifyShearThresholdChanged();
      return err;
   }

    /**
    * Gets a copy of mass eroding threshold;
    */

   public synchronized hms.ParamRange getMassErosionThresholdCopy() {
      return new hms.ParamRange(massErosionThreshold);
   }

   /**
    * Sets the mass erosion threshold.
    *
    * @param s a string containing the new value
    * @return zero if the string was set succesfully, otherwise !zero
    */

   public synchronized int setMassErosionThreshold(String s) {
      int err = 0;

      // Same early return as setShearThreshold(String): matching text, ignoring case, skips both
      // the update and the notification.
      if (massErosionThreshold.toString().compareToIgnoreCase(s) == 0) {
         return err;
      }
      err = massErosionThreshold.setValueFromString(s);

      notifyMassErosionThresholdChanged();

      return err;
   }

   /**
    * Sets the mass erosion threshold value.
    *
    * @param value, a HecDouble containing the new value.
    * @return zero if the value was set succesfully, otherwise !zero
    */
   public synchronized int setMassErosionThreshold(HecDouble value) {
      // An equal HecDouble returns 0 with no notification.
      if (massErosionThreshold.getValue().equals(value)) {
         return 0;
      }
      int err = massErosionThreshold.setValue(value);
      notifyMassErosionThresholdChanged();
      return err;
   }

    /**
    * Gets a copy of erosion rate;
    */

   public synchronized hms.ParamRange getErosionRateCopy() {
      return new hms.ParamRange(erosionRate);
   }

   /**
    * Sets the erosion rate.
    *
    * @param s a string containing the new value
    * @return zero if the string was set succesfully, otherwise !zero
    */

   public synchronized int setErosionRate(String s) {
      int err = 0;

      // Matching text, ignoring case, leaves the rate and the modified flag untouched.
      if (erosionRate.toString().compareToIgnoreCase(s) == 0) {
         return err;
      }
      err = erosionRate.setValueFromString(s);
      notifyErosionRateChanged();
      return err;
   }

   /**
    * Sets erosion rate.
    *
    * @param value, a HecDouble containing the new value.
    * @return zero if the value was set succesfully, otherwise !zero
    */
   public synchronized int setErosionRate(HecDouble value) {
      if (erosionRate.getValue().equals(value)) {
         return 0;
      }
      // The notification below runs whatever error code setValue returns.
      int err = erosionRate.setValue(value);
      notifyErosionRateChanged();
      return err;
   }


   /**
    * Gets a copy of mass eroding rate;
    */

   public synchronized hms.ParamRange getMassErosionRateCopy() {
      return new hms.ParamRange(massErosionRate);
   }

   /**
    * Sets the mass erosion rate.
    *
    * @param s a string containing the new value
    * @return zero if the string was set succesfully, otherwise !zero
    */

   public synchronized int setMassErosionRate(String s) {
      int err = 0;

      // Matching text, ignoring case, returns 0 before any parsing.
      if (massErosionRate.toString().compareToIgnoreCase(s) == 0) {
         return err;
      }
      err =  massErosionRate.setValueFromString(s);
      notifyMassErosionRateChanged();
      return err;
   }

   /**
    * Sets the mass erosion rate.
    *
    * @param value, a HecDouble containing the new value.
    * @return zero if the value was set succesfully, otherwise !zero
    */
   public synchronized int setMassErosionRate(HecDouble value) {
      if (massErosionRate.getValue().equals(value)) {
         return 0;
      }
      // Listeners hear of the change even when err is nonzero.
      int err =  massErosionRate.setValue(value);
      notifyMassErosionRateChanged();
      return err;
   }


   /**
    * Notifies a change to the shear threshold.
    */

   private void notifyShearThresholdChanged() {
      // The model is marked modified before any listener runs. Every CohesiveTransportListener
      // receives the same ParamRange built from the threshold, and other
      // TransportPotentialListener types are skipped.
      setModified(true);
      List<TransportPotentialListener> listeners = getListeners();
      ParamRange pr = new ParamRange(this.shearThreshold);

      listeners.stream()
             .filter(CohesiveTransportListener.class::isInstance)
             .map(CohesiveTransportListener.class::cast)
             .forEach(l -> l.onShearThresholdChanged(pr));
   }

   /**
    * Notifies a change to the mass erosion threshold
    */

   private void notifyMassErosionThresholdChanged() {
      setModified(true);
      List<TransportPotentialListener> listeners = getListeners();
      // One ParamRange is built here and shared by every listener in this notification.
      ParamRange pr = new ParamRange(massErosionThreshold);

      listeners.stream()
            .filter(CohesiveTransportListener.class::isInstance)
            .map(CohesiveTransportListener.class::cast)
            .forEach(l -> l.onMassErosionThresholdChanged(pr));
   }

   /**
    * Notifies a change to the erosion rate
    */

   private void notifyErosionRateChanged() {
      setModified(true);
      List<TransportPotentialListener> listeners = getListeners();
      // As with the thresholds, a ParamRange built from the rate is passed to cohesive listeners
      // only.
      ParamRange pr = new ParamRange(erosionRate);

      listeners.stream()
            .filter(CohesiveTransportListener.class::isInstance)
            .map(CohesiveTransportListener.class::cast)
            .forEach(l -> l.onErosionRateChanged(pr));
   }

   /**
    * Notifies a change to the mass erosion rate.
    */

   private void notifyMassErosionRateChanged() {
      setModified(true);
      List<TransportPotentialListener> listeners = getListeners();
      ParamRange pr = new ParamRange(massErosionRate);

      listeners.stream()
            .filter(CohesiveTransportListener.class::isInstance)
            .map(CohesiveTransportListener.class::cast)
            .forEach(l -> l.onMassErosionRateChanged(pr));
   }

   /**
    *
    * Notifies a change to the parameter values
    */
   private void notifyListenersUpdate() {
      // Fired from setUnitIndex. It carries no value, so listeners read what they need back from
      // this object.
      setModified(true);
      List<TransportPotentialListener> listeners = getListeners();

      listeners.stream()
            .filter(CohesiveTransportListener.class::isInstance)
            .map(CohesiveTransportListener.class::cast)
            .forEach(CohesiveTransportListener::onUpdate);
   }
}
