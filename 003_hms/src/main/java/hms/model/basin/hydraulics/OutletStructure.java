/*
 * Holds one outlet level's six parameters, checks them, reads and writes them as property entries,
 * and computes flow through the level. Setters change a value under a lock. After unlocking, they
 * mark the tower modified and notify a snapshot of the listeners. loadValues copies the current
 * values into plain doubles, and computeFlow reads only those copies. loadValues must therefore
 * run before computeFlow and again after any change. computeFlow also leaves the flow of the part
 * below linearAvg in lastWeirFlow for getLastWeirFlow to read.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.util.DataTimeUtil;
import hms.model.Attribute2;
import hms.model.Parameter2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public class OutletStructure {

   /**
    * These five attributes are templates. Each instance copies them with the basin's unit system,
    * so the ranges here are shared by every level.
    */
   private static final Attribute2 OPENING_WIDTH_PARAM = new Attribute2(OutletParameter.OPENING_WIDTH, new ParamRange(0.1, 2.0, 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));
   private static final Attribute2 OPENING_HEIGHT_PARAM = new Attribute2(OutletParameter.OPENING_HEIGHT, new ParamRange(0.1, 5.0, 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));
   private static final Attribute2 SILL_ELEVATION_PARAM = new Attribute2(OutletParameter.SILL_ELEVATION, new ParamRange(0.0, 10000.0, 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));
   private static final Attribute2 ORIFICE_COEFFICIENT_PARAM = new Attribute2(OutletParameter.ORIFICE_COEFFICIENT, new ParamRange(0.1, 1.0, 4, Dimension2.NON_DIMENSIONAL, "", ""));
   private static final Attribute2 WEIR_COEFFICIENT_PARAM = new Attribute2(OutletParameter.WEIR_COEFFICIENT, new ParamRange(OutletParameter.WEIR_COEFFICIENT, 0.1, 5.0, 4, Dimension2.OTHER_DIMENSION, "M^0.5/S", "FT^0.5/S"));
   private static final List<Parameter2<?>> PARAMETERS;
   /**
    * The owning tower supplies the unit system, message log, base elevation, time step and
    * gravity, and it receives markModified.
    */
   private final OutletTower model;
   /**
    * This level's position, passed to listeners and to validation messages.
    */
   private final int index;
   private final ParamRange numberOfOpenings;
   private final Attribute2 openingWidth;
   private final Attribute2 openingHeight;
   private final Attribute2 sillElevation;
   private final Attribute2 weirCoefficient;
   private final Attribute2 orificeCoefficient;
   /**
    * Working copies written only by loadValues; computeFlow reads these, not the attributes.
    */
   private double openingWidthValue;
   private double openingHeightValue;
   private double sillElevationValue;
   private double orificeCoefficientValue;
   private double weirCoefficientValue;
   /**
    * Time step in days; it scales the flow of the part below linearAvg in computeFlow.
    */
   private double timeStepDays;
   /**
    * Set to 0 at the start of each computeFlow, so after a call it holds only that call's
    * below-linearAvg flow.
    */
   private double lastWeirFlow;
   /**
    * Guarded by synchronizing on the list itself, while lock guards only parameter writes;
    * notifications always iterate over a copy.
    */
   private final List<OutletListener> listeners;
   private final ReentrantLock lock;

   OutletStructure(OutletTower model, int index) {
      this.model = model;
      this.index = index;
      this.lock = new ReentrantLock();
      this.numberOfOpenings = new ParamRange(1.0, 30.0, 0, Dimension2.NON_DIMENSIONAL, "", "");
      // Each attribute gets this level's index and the parent's index, so change events can name
      // both.
      int units = model.getParent().getUnitSystem();
      this.openingWidth = new Attribute2(OPENING_WIDTH_PARAM, units);
      this.openingHeight = new Attribute2(OPENING_HEIGHT_PARAM, units);
      this.sillElevation = new Attribute2(SILL_ELEVATION_PARAM, units);
      this.weirCoefficient = new Attribute2(WEIR_COEFFICIENT_PARAM, units);
      this.orificeCoefficient = new Attribute2(ORIFICE_COEFFICIENT_PARAM, units);
      this.openingWidth.setIndex(this.index);
      this.openingHeight.setIndex(this.index);
      this.sillElevation.setIndex(this.index);
      this.weirCoefficient.setIndex(this.index);
      this.orificeCoefficient.setIndex(this.index);
      int nIndex = model.getParent().getIndex();
      this.openingWidth.setParentIndex(nIndex);
      this.openingHeight.setParentIndex(nIndex);
      this.sillElevation.setParentIndex(nIndex);
      this.weirCoefficient.setParentIndex(nIndex);
      this.orificeCoefficient.setParentIndex(nIndex);
      // A new level starts with one opening.
      this.numberOfOpenings.setValue(1.0, 0);
      this.listeners = new ArrayList();
   }

   /**
    * Copies values and the level index but not listeners, which start empty. The cached values
    * stay 0 until loadValues runs.
    */
   OutletStructure(OutletStructure source, OutletTower model) {
      this.model = model;
      this.index = source.index;
      this.lock = new ReentrantLock();
      this.numberOfOpenings = new ParamRange(source.getNumberOfOpenings());
      this.openingWidth = new Attribute2(source.openingWidth);
      this.openingHeight = new Attribute2(source.openingHeight);
      this.sillElevation = new Attribute2(source.sillElevation);
      this.orificeCoefficient = new Attribute2(source.orificeCoefficient);
      this.weirCoefficient = new Attribute2(source.weirCoefficient);
      this.listeners = new ArrayList();
   }

   void addListener(OutletListener listener) {
      synchronized(this.listeners) {
         this.listeners.add(listener);
      }
   }

   void removeListener(OutletListener listener) {
      synchronized(this.listeners) {
         this.listeners.remove(listener);
      }
   }

   /**
    * Iterates over a copy because each detach calls removeListener, which removes from this list;
    * the monitor is reentrant, so that nested call does not block.
    */
   void releaseListeners() {
      if (this.listeners.size() > 0) {
         synchronized(this.listeners) {
            Iterator iterator = (new ArrayList(this.listeners)).iterator();

            while(iterator.hasNext()) {
               OutletListener listener = (OutletListener)iterator.next();
               listener.detach();
            }

            this.listeners.clear();
         }
      }

   }

   public int getIndex() {
      return this.index;
   }

   /**
    * Only the parent index inside the attributes changes; this level's own index stays the same.
    */
   void applyIndex(int newIndex) {
      this.openingWidth.setParentIndex(newIndex);
      this.openingHeight.setParentIndex(newIndex);
      this.sillElevation.setParentIndex(newIndex);
      this.orificeCoefficient.setParentIndex(newIndex);
      this.weirCoefficient.setParentIndex(newIndex);
   }

   /**
    * Returns how many of the six parameters fail, so 0 means valid. Each parameter logs at most
    * one message: a missing value first, then out of range. The sill also fails if it lies below
    * the tower's elevation, for example a sill at 95 with a base at 100.
    */
   int validate() {
      int error = 0;
      MessageLog appLog = this.model.getMessageLog();
      Object[] args = new Object[]{this.index, this.model.getName(), this.model.getMessageLog().getName()};
      ParamRange quant = this.getNumberOfOpenings();
      if (!quant.hasValue()) {
         appLog.addMessage(49971, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      } else if (quant.checkRange() != 0) {
         appLog.addMessage(49972, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      }

      quant = this.getOpeningHeight();
      if (!quant.hasValue()) {
         appLog.addMessage(49973, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      } else if (quant.checkRange() != 0) {
         appLog.addMessage(49974, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      }

      quant = this.getOpeningWidth();
      if (!quant.hasValue()) {
         appLog.addMessage(49975, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      } else if (quant.checkRange() != 0) {
         appLog.addMessage(49976, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      }

      quant = this.getSillElevation();
      if (!quant.hasValue()) {
         appLog.addMessage(49977, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      } else if (quant.checkRange() != 0) {
         appLog.addMessage(49978, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      } else if (quant.getDoubleValue() < this.model.getElevation().getDoubleValue()) {
         appLog.addMessage(49979, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      }

      quant = this.getOrificeCoefficient();
      if (!quant.hasValue()) {
         appLog.addMessage(49980, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      } else if (quant.checkRange() != 0) {
         appLog.addMessage(49981, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      }

      quant = this.getWeirCoefficient();
      if (!quant.hasValue()) {
         appLog.addMessage(49982, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      } else if (quant.checkRange() != 0) {
         appLog.addMessage(49983, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++error;
      }

      return error;
   }

   /**
    * Caches the values, in the basin's units, for computeFlow and must run again after any
    * parameter or time step change. The time step goes from seconds to days; for example, 3600 s
    * gives about 0.0417.
    */
   void loadValues() {
      this.openingHeightValue = this.getOpeningHeight().getDoubleValue();
      this.openingWidthValue = this.getOpeningWidth().getDoubleValue();
      this.sillElevationValue = this.getSillElevation().getDoubleValue();
      this.orificeCoefficientValue = this.getOrificeCoefficient().getDoubleValue();
      this.weirCoefficientValue = this.getWeirCoefficient().getDoubleValue();
      // Seconds per day.
      double div = 86400.0;
      this.timeStepDays = this.model.getTimeStep().getSiValue().value() / div;
   }

   double getSillElevationValue() {
      return this.sillElevationValue;
   }

   /**
    * Computes flow through all openings of this level for the given upstream and downstream
    * levels. linearAvg splits each opening into a part below it (the hSill term) and a part above
    * it (orifice or weir). Only the cached values are read, so loadValues must run first.
    */
   double computeFlow(double upstream, double downstream, double linearAvg) {
      // This is the effective sill for the orifice or weir part, which starts where the part below
      // linearAvg ends.
      double sillEl = Math.max(this.sillElevationValue, linearAvg);
      // For example, with sill 100, height 2 and linearAvg 101.5, hSill is 1.5, the orifice part
      // is 0.5 and sillEl is 101.5. With linearAvg at 103 or above, the orifice part is 0 and only
      // the hSill term can flow.
      double hSill = Math.max(linearAvg - this.sillElevationValue, 0.0);
      hSill = Math.min(hSill, this.openingHeightValue);
      double openingHeightByOrifice = this.openingHeightValue - hSill;
      double flow = 0.0;
      this.lastWeirFlow = 0.0;
      double r = 0.0;
      double k = 1.0;
      double h1;
      // Submerged case: the head is the level difference, k is √3 and r is the submergence ratio.
      // For example, with sillEl 100, upstream 105 and downstream 103, h1 is 2 and r is 0.6. If
      // upstream is not above sillEl, r is set to 1 and no division takes place. In the free case
      // r stays 0 and k stays 1.
      if (downstream > sillEl) {
         h1 = Math.max(upstream - downstream, 0.0);
         k = Math.pow(3.0, 0.5);
         if (upstream > sillEl) {
            r = (downstream - sillEl) / (upstream - sillEl);
         } else {
            r = 1.0;
         }
      } else {
         h1 = Math.max(upstream - sillEl, 0.0);
      }

      if (h1 > 0.0 && openingHeightByOrifice > 0.0) {
         // The head compared with the orifice part's height picks orifice flow (above 1), weir
         // flow (below 1) or a blend.
         double hRatio = h1 / openingHeightByOrifice;
         double orificeFlow;
         // r up to 0.67 uses the k form alone, and r of 0.8 or more uses the k=1 form alone. For
         // example, r = 0.735 gives the average of the two.
         if (hRatio > 1.0) {
            if (r < 0.8) {
               orificeFlow = this.orificeFlow(k, h1, openingHeightByOrifice);
               flow = orificeFlow;
            }

            // blend between the two orifice forms for downstream ratios from 0.67 to 0.8
            if (r > 0.67) {
               orificeFlow = this.orificeFlow(1.0, h1, openingHeightByOrifice);
               if (r < 0.8) {
                  orificeFlow = this.interpolate(r, 0.67, 0.8, flow, orificeFlow);
               }

               flow = orificeFlow;
            }
         }

         // blend weir and orifice flow for head ratios from 1.0 to 1.25
         if (hRatio < 1.25) {
            orificeFlow = this.weirFlow(h1);
            if (hRatio > 1.0) {
               orificeFlow = this.interpolate(hRatio, 1.0, 1.25, orificeFlow, this.orificeFlow(1.0, h1, openingHeightByOrifice));
            }

            flow = orificeFlow;
         }

         // The flow above is for one opening, so it is multiplied by the integer count of
         // openings.
         flow *= (double)this.numberOfOpenings.intValue();
      }

      if (hSill > 0.0) {
         // The head is measured from the real sill here, not from sillEl.
         h1 = Math.max(upstream - this.sillElevationValue, 0.0);
         if (h1 > 0.0) {
            double h2;
            double sillElToUse;
            // h2 is the wetted depth of the part below linearAvg, capped at hSill, and sillElToUse
            // is its midpoint.
            if (h1 > hSill) {
               sillElToUse = this.sillElevationValue + hSill / 2.0;
               h2 = hSill;
            } else {
               sillElToUse = this.sillElevationValue + h1 / 2.0;
               h2 = h1;
            }

            double headOnCenterToUse;
            if (downstream > this.sillElevationValue) {
               headOnCenterToUse = Math.max(upstream - downstream, 0.0);
            } else {
               // With a free downstream side, the head is taken to the midpoint of the wetted
               // depth.
               headOnCenterToUse = upstream - this.sillElevationValue - 0.5 * h2;
            }

            double wettedPerim = Math.PI * (Math.min(sillEl, upstream) - sillElToUse) / 2.0;
            // Example: sill 100, height 2, linearAvg 101, upstream 103, downstream 99, width 1,
            // step 3600 s. This gives h2 1, head 2.5, wettedPerim about 0.785, and flow2 about
            // 0.0417 × 2.5 / 0.785 ≈ 0.133.
            double flow2 = this.timeStepDays * (h2 * this.openingWidthValue) * headOnCenterToUse / wettedPerim;
            this.lastWeirFlow = flow2 * (double)this.numberOfOpenings.intValue();
            flow += this.lastWeirFlow;
         }
      }

      return flow;
   }

   double getLastWeirFlow() {
      return this.lastWeirFlow;
   }

   /**
    * Straight-line interpolation; x outside x1..x2 extrapolates rather than clamps.
    */
   private double interpolate(double xValue, double x1, double x2, double y1, double y2) {
      return y1 + (xValue - x1) / (x2 - x1) * (y2 - y1);
   }

   private double weirFlow(double h) {
      // Flow for one opening: coefficient × width × h^1.5.
      return this.weirCoefficientValue * this.openingWidthValue * Math.pow(h, 1.5);
   }

   private double orificeFlow(double cde, double h, double openingHeightByOrifice) {
      // The head is measured to the centre of the orifice part. Every call here has h above that
      // part's height, so hUsed is more than half the height.
      double hUsed = h - openingHeightByOrifice / 2.0;
      double area = openingHeightByOrifice * this.openingWidthValue;
      return cde * this.orificeCoefficientValue * area * Math.sqrt(2.0 * this.model.gravity() * hUsed);
   }

   /**
    * Reads one level's entries in order until EndOutletLevel. Names are matched
    * case-insensitively, and each matched entry is marked processed. Entries already processed are
    * skipped, so a list holding several levels can be read by calling once per level in order.
    * Unknown names are left unprocessed, and OutletLevel is consumed without effect.
    */
   public void readProperties(List<PropertyEntry> parms) {
      ParamRange quant = new ParamRange();
      Iterator iterator = parms.iterator();

      while(true) {
         PropertyEntry pr;
         while(iterator.hasNext()) {
            pr = (PropertyEntry)iterator.next();
            if (!pr.processed) {
               if (pr.name.equalsIgnoreCase("OutletLevel")) {
                  pr.processed = true;
               } else if (pr.name.equalsIgnoreCase("NumberOfOpenings")) {
                  // The value goes through Integer.parseInt, so text that is not an integer throws
                  // out of this method.
                  this.setNumberOfOpenings(pr.value);
                  pr.processed = true;
               } else if (pr.name.equalsIgnoreCase("OpeningHeight")) {
                  // One ParamRange is reused to parse each text value before it is applied.
                  quant.setValue(pr.value, 2);
                  this.applyOpeningHeight(quant.getHecDouble());
                  pr.processed = true;
               } else if (pr.name.equalsIgnoreCase("OpeningWidth")) {
                  quant.setValue(pr.value, 2);
                  this.applyOpeningWidth(quant.getHecDouble());
                  pr.processed = true;
               } else if (pr.name.equalsIgnoreCase("SillElevation")) {
                  quant.setValue(pr.value, 2);
                  this.applySillElevation(quant.getHecDouble());
                  pr.processed = true;
               } else if (pr.name.equalsIgnoreCase("OrificeCoefficient")) {
                  quant.setValue(pr.value, 2);
                  this.applyOrificeCoefficient(quant.getHecDouble());
                  pr.processed = true;
               } else if (pr.name.equalsIgnoreCase("WeirCoefficient")) {
                  quant.setValue(pr.value, 2);
                  this.applyWeirCoefficient(quant.getHecDouble());
                  pr.processed = true;
               } else if (pr.name.equalsIgnoreCase("EndOutletLevel")) {
                  pr.processed = true;
                  break;
               }
            }
         }

         return;
      }
   }

   /**
    * The block is framed by two lines carrying the level index; each attribute writes its own line
    * in between.
    */
   void writeProperties(PrintWriter out) {
      out.println("     Outlet Level: " + this.index);
      out.println("     Number of Openings: " + this.numberOfOpenings);
      this.getOpeningHeightParam().write(out);
      this.getOpeningWidthParam().write(out);
      this.getSillElevationParam().write(out);
      this.getOrificeCoefficientParam().write(out);
      this.getWeirCoefficientParam().write(out);
      out.println("     End Outlet Level: " + this.index);
   }

   public ParamRange getNumberOfOpenings() {
      return new ParamRange(this.numberOfOpenings);
   }

   /**
    * Notifies only when the integer actually changes. Unlike the other setters, it takes no lock,
    * and text such as "2.5" throws NumberFormatException.
    */
   public void setNumberOfOpenings(String userInput) {
      if (this.numberOfOpenings.intValue() != Integer.parseInt(userInput)) {
         this.numberOfOpenings.setValue(userInput, 0);
         this.notifyListeners(this.numberOfOpenings);
      }

   }

   private Attribute2 getOpeningHeightParam() {
      return this.openingHeight;
   }

   public ParamRange getOpeningHeight() {
      return new ParamRange(this.getOpeningHeightParam().getQuantity());
   }

   private void applyOpeningHeight(HecDouble newValue) {
      this.applyParameter(this.getOpeningHeightParam(), newValue);
   }

   public void setOpeningHeight(String userInput) {
      this.setParameter(this.getOpeningHeightParam(), userInput);
   }

   private Attribute2 getOpeningWidthParam() {
      return this.openingWidth;
   }

   public ParamRange getOpeningWidth() {
      return new ParamRange(this.getOpeningWidthParam().getQuantity());
   }

   private void applyOpeningWidth(HecDouble newValue) {
      this.applyParameter(this.getOpeningWidthParam(), newValue);
   }

   public void setOpeningWidth(String userInput) {
      this.setParameter(this.getOpeningWidthParam(), userInput);
   }

   private Attribute2 getSillElevationParam() {
      return this.sillElevation;
   }

   public ParamRange getSillElevation() {
      return new ParamRange(this.getSillElevationParam().getQuantity());
   }

   private void applySillElevation(HecDouble newValue) {
      this.applyParameter(this.getSillElevationParam(), newValue);
   }

   public void setSillElevation(String userInput) {
      this.setParameter(this.getSillElevationParam(), userInput);
   }

   private Attribute2 getOrificeCoefficientParam() {
      return this.orificeCoefficient;
   }

   public ParamRange getOrificeCoefficient() {
      return new ParamRange(this.getOrificeCoefficientParam().getQuantity());
   }

   private void applyOrificeCoefficient(HecDouble newValue) {
      this.applyParameter(this.getOrificeCoefficientParam(), newValue);
   }

   public void setOrificeCoefficient(String userInput) {
      this.setParameter(this.getOrificeCoefficientParam(), userInput);
   }

   private Attribute2 getWeirCoefficientParam() {
      return this.weirCoefficient;
   }

   public ParamRange getWeirCoefficient() {
      return new ParamRange(this.getWeirCoefficientParam().getQuantity());
   }

   private void applyWeirCoefficient(HecDouble newValue) {
      this.applyParameter(this.getWeirCoefficientParam(), newValue);
   }

   public void setWeirCoefficient(String userInput) {
      this.setParameter(this.getWeirCoefficientParam(), userInput);
   }

   /**
    * An equal value returns early with notify still false. Otherwise the notification runs in
    * finally after the unlock, so listeners always run without this lock held.
    */
   private void applyParameter(Parameter2<ParamRange> parameter, HecDouble newValue) {
      boolean notify = false;
      this.lock.lock();

      try {
         if (DataTimeUtil.isSameValue(parameter.getValue(), newValue)) {
            return;
         }

         notify = true;
         parameter.getValue().setValue(newValue);
      } finally {
         this.lock.unlock();
         if (notify) {
            this.notifyListenersOfChange(parameter);
         }

      }

   }

   /**
    * Listeners are told only when setText reports a change.
    */
   private void setParameter(Parameter2<ParamRange> parameter, String newValue) {
      boolean notify = false;
      this.lock.lock();

      try {
         if (parameter.setText(newValue)) {
            notify = true;
         }
      } catch (NumberFormatException ignored) {
         // input that is not a number leaves the value unchanged
      } finally {
         this.lock.unlock();
         if (notify) {
            this.notifyListenersOfChange(parameter);
         }

      }

   }

   /**
    * The tower is marked modified even when no listener is registered. The snapshot lets a
    * listener detach during its callback without changing the list being iterated.
    */
   private void notifyListeners(ParamRange newValue) {
      this.model.markModified();
      List currentListeners;
      synchronized(this.listeners) {
         currentListeners = new ArrayList(this.listeners);
      }

      currentListeners.forEach((Consumer<OutletListener>)((listener) ->
        listener.onNumberOfOpeningsChanged(this.index, newValue.intValue())
      ));
   }

   private void notifyListenersOfChange(Parameter2<?> parameter) {
      this.model.markModified();
      // One copy of the value is shared by all listeners in this round; the index is this level's,
      // set by setIndex.
      ParamRange quantity = new ParamRange((ParamRange)parameter.getValue());
      OutletParameter outletParameter = (OutletParameter)parameter.getType();
      int outletIndex = parameter.getIndex();
      List currentListeners;
      synchronized(this.listeners) {
         currentListeners = new ArrayList(this.listeners);
      }

      currentListeners.forEach((Consumer<OutletListener>)((listener) ->
        listener.dispatchChange(outletParameter, outletIndex, quantity)
      ));
   }

   static {
      // This block runs after the five static fields above it, so the list receives all five
      // templates already built.
      PARAMETERS = List.of(OPENING_WIDTH_PARAM, OPENING_HEIGHT_PARAM, SILL_ELEVATION_PARAM, ORIFICE_COEFFICIENT_PARAM, WEIR_COEFFICIENT_PARAM);
   }
}
