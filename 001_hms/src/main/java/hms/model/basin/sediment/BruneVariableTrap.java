/*
 * Computes a reservoir sediment trap efficiency from a Brune-style curve. It takes the storage at
 * a chosen capacity elevation and an annual inflow volume, which a percent gage can optionally
 * scale at each time step, and turns them into a fraction for each step. Four ParamRange fields
 * hold the inputs: the synchronized getters hand out copies, and the setters change a value only
 * when its text form differs, then mark the model modified and tell every registered
 * SimpleReservoirMethod listener. The percent gage is tracked both by name and by an
 * InflowGageWatcher. Its values are loaded into inflowPercents by reload, which must run before
 * computeRate reads step i.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.model.basin.SimulationContext;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.data.DataComparators;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BruneVariableTrap extends AbstractSediment {
   private final hms.ParamRange elevationAtCapacity;
   private final hms.ParamRange annualInflowVolume;
   private boolean usePercentInflowGage;
   private String percentInflowGageName;
   private final hms.ParamRange constantA;
   private final hms.ParamRange constantB;
   /**
    * Per-step percent values from the gage, filled by loadInflowSeries and indexed by the same
    * step index that computeRate receives; null means the whole annual volume is used at every
    * step.
    */
   private double[] inflowPercents;
   /**
    * Watcher on the resolved percent gage; null when no name is set or when the registry had no
    * PERCENT gage of that name.
    */
   private InflowGageWatcher inflowGageData;

   /**
    * Starts with no gage and with fixed bounds for each input, all at precision 2; only the two
    * dimensional values take the context's unit system, since A and B carry no units.
    */
   public BruneVariableTrap(SimulationContext r) {
      super(r);
      int m = r.getUnitSystem();
      this.usePercentInflowGage = false;
      this.percentInflowGageName = "";
      this.elevationAtCapacity = new hms.ParamRange(-420.0, 8850.0, 2, Dimension2.LENGTH_MEDIUM, "METERS", "FEET");
      this.elevationAtCapacity.setUnitSystem(m);
      this.annualInflowVolume = new hms.ParamRange(0.1, 1.0E10D, 2, Dimension2.VOLUME_LARGE, "1000 M3", "AC-FT");
      this.annualInflowVolume.setUnitSystem(m);
      this.constantA = new hms.ParamRange(90.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
      this.constantB = new hms.ParamRange(4.0, 9.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
      this.inflowGageData = null;
   }

   /**
    * Copies every input through the getters, which already return new ParamRange objects, and
    * builds its own watcher by looking the gage name up again; inflowPercents is not carried over
    * and stays null until reload.
    */
   public BruneVariableTrap(BruneVariableTrap base, SimulationContext r) {
      super(base, r);
      this.usePercentInflowGage = base.isUsePercentInflowGage();
      this.percentInflowGageName = base.getPercentInflowGageName();
      this.elevationAtCapacity = new hms.ParamRange(base.loadGageTemperatures());
      this.annualInflowVolume = new hms.ParamRange(base.initializeSediment());
      this.constantA = new hms.ParamRange(base.getSettlingModel());
      this.constantB = new hms.ParamRange(base.notifySettlingModelChanged());
      if (this.percentInflowGageName != null && this.percentInflowGageName.length() > 0) {
         DataGage s = ModelRegistry.findSeries(this.percentInflowGageName, GageType.PERCENT);
         if (s != null) {
            this.inflowGageData = new InflowGageWatcher(this, s);
         }
      }

   }

   @Override
   public SedimentMethodType getType() {
      return SedimentMethodType.BRUNE_VARIABLE_TRAP;
   }

   @Override
   protected double computeRate(int i, double r) {
      double percent = this.brunePercent(i);
      return percent / 100.0D;
   }

   // Brune curve: trap efficiency in percent from the capacity to annual inflow ratio, limited to 0..100.
   private double brunePercent(int i) {
      double s = this.getCapacityStorage();
      double f = this.getInflowVolume(i);
      // Without a gage the ratio is the same at every step; a gage percent of zero makes f zero,
      // so the ratio is infinite for positive storage and the result is simply A.
      double capAnnualInflowRatio = s / f;
      // Example with A = 100, B = 6 and a ratio of 0.1: 0.1^0.35 is about 0.447 and exp(-2.68) is
      // about 0.069, so 1 - 0.137 = 0.863 and the result is 86.3.
      double percent = 2.0D * Math.exp(-this.constantB.doubleValue() * Math.pow(capAnnualInflowRatio, 0.35D));
      percent = 1.0D - percent;
      percent = this.constantA.doubleValue() * percent;
      // Small ratios make the bracket negative: a ratio of 0.001 with B = 6 gives about -0.17, so
      // the clamp returns 0.
      percent = Math.max(0.0D, percent);
      percent = Math.min(100.0D, percent);
      return percent;
   }

   /**
    * Storage at the capacity elevation, read from the context's storage curve; validate reports an
    * error for an elevation below the curve's first or above its last elevation.
    */
   private double getCapacityStorage() {
      SimulationContext r = this.getContext();
      double elevation = this.elevationAtCapacity.getModelValue().value();
      return r.getStorageCurve().storageAt(elevation);
   }

   private double getInflowVolume(int i) {
      double f = this.annualInflowVolume.getModelValue().value();
      // Scaled by 1000 before use: a value of 500 gives 500000, and a gage percent of 20 at step i
      // reduces that to 100000.
      f *= 1000.0D;
      // When the array is present, i must lie within the span loaded for the project window, or
      // Java throws ArrayIndexOutOfBoundsException.
      if (this.inflowPercents != null) {
         f *= this.inflowPercents[i] / 100.0D;
      }

      return f;
   }

   @Override
   public void setAverageTemperatureMode(int unit) {
      super.setAverageTemperatureMode(unit);
      this.elevationAtCapacity.setUnitSystem(unit);
      this.annualInflowVolume.setUnitSystem(unit);
   }

   @Override
   public int validate(MessageLog messages) {
      int errorCount = super.validate(messages);
      Object[] args = new Object[]{this.getContext().getName()};
      hms.ParamRange r = this.loadGageTemperatures();
      if (!r.isDefined()) {
         messages.addMessage(46800, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      } else if (r.checkRange() != 0) {
         messages.addMessage(46801, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      } else {
         double[] levels = this.getContext().getStorageCurve().getElevations();
         double e = r.getModelValue().value();
         if (e < levels[0]) {
            messages.addMessage(46809, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
         } else if (e > levels[levels.length - 1]) {
            messages.addMessage(46810, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
         }
      }

      r = this.initializeSediment();
      if (!r.isDefined()) {
         messages.addMessage(46802, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      } else if (r.checkRange() != 0) {
         messages.addMessage(46803, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      }

      r = this.getSettlingModel();
      if (!r.isDefined()) {
         messages.addMessage(46804, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      } else if (r.checkRange() != 0) {
         messages.addMessage(46805, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      }

      r = this.notifySettlingModelChanged();
      if (!r.isDefined()) {
         messages.addMessage(46806, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      } else if (r.checkRange() != 0) {
         messages.addMessage(46807, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
         ++errorCount;
      }

      // The gage is checked only when its use is switched on: a blank name is one error, and a
      // name that cannot be resolved is another, reported with both the gage name and the element
      // name.
      if (this.isUsePercentInflowGage()) {
         String name = this.getPercentInflowGageName();
         if (name != null && !name.isBlank()) {
            DataGage s = this.getTemperatureSeries(true);
            if (s == null) {
               Object[] tempArgs2 = new Object[]{name, this.getContext().getName()};
               messages.addMessage(46808, tempArgs2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
               ++errorCount;
            }
         } else {
            messages.addMessage(46811, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
         }
      }

      return errorCount;
   }

   /**
    * Prefers the gage held by the watcher. When no watcher exists the dereference throws, and the
    * registry is searched by name instead, but only if missingErr is true; otherwise null is
    * returned.
    */
   private DataGage getTemperatureSeries(boolean missingErr) {
      DataGage s = null;

      try {
         s = this.inflowGageData.getDataGage();
      } catch (NullPointerException ex) {
         // No watcher registered; optionally look the gage up directly.
         if (missingErr) {
            s = ModelRegistry.findSeries(this.getPercentInflowGageName(), GageType.PERCENT);
         }
      }

      return s;
   }

   @Override
   public void reload() {
      super.reload();
      this.loadInflowSeries();
   }

   /**
    * Loads percents from the project's start time to its end time at the project interval whenever
    * the use flag is on and a gage name is set; otherwise the array is cleared, so the full
    * annual volume applies.
    */
   private void loadInflowSeries() {
      String name = this.getPercentInflowGageName();
      if (this.isUsePercentInflowGage() && name != null && name.length() > 0) {
         Project2 prj = this.getProject();
         LocalDateTime tw = prj.getStartTime().getLocalDateTime();
         LocalDateTime te = prj.getEndTime().getLocalDateTime();
         int interval = prj.getTimeInterval();
         this.inflowPercents = this.loadTemperatureSeries(name, GageType.PERCENT, tw, te, interval);
      } else {
         this.inflowPercents = null;
      }

   }

   /**
    * Returns a copy, so callers can read or range-check it without touching the stored elevation.
    */
   public synchronized hms.ParamRange loadGageTemperatures() {
      return new hms.ParamRange(this.elevationAtCapacity);
   }

   public synchronized void setElevationAtCapacity(HecDouble data) {
      // Compares text forms, so an unchanged value neither marks the model modified nor notifies
      // listeners.
      if (this.elevationAtCapacity.getHecDouble().toString().equals(data.toString())) {
         return;
      }

      this.elevationAtCapacity.setValue(data);
      this.notifyAverageTemperatureChanged(this.elevationAtCapacity);
   }

   /**
    * Parses the text into the capacity elevation; always returns 0, including when the text equals
    * the current value.
    */
   public synchronized int setSettlingMethodByName(String name) {
      if (this.elevationAtCapacity.getHecDouble().toString().equals(name)) {
         return 0;
      }

      this.elevationAtCapacity.parseValue(name);
      this.notifyAverageTemperatureChanged(this.elevationAtCapacity);
      return 0;
   }

   /**
    * Returns a copy of the annual inflow volume.
    */
   public synchronized hms.ParamRange initializeSediment() {
      return new hms.ParamRange(this.annualInflowVolume);
   }

   public synchronized void setAnnualInflowVolume(HecDouble data) {
      if (this.annualInflowVolume.getHecDouble().toString().equals(data.toString())) {
         return;
      }

      this.annualInflowVolume.setValue(data);
      this.notifyAnnualInflowChanged(this.annualInflowVolume);
   }

   /**
    * Parses the text into the annual inflow volume and always returns 0.
    */
   public synchronized int notifyGageNameChanged(String name) {
      if (this.annualInflowVolume.getHecDouble().toString().equals(name)) {
         return 0;
      }

      this.annualInflowVolume.parseValue(name);
      this.notifyAnnualInflowChanged(this.annualInflowVolume);
      return 0;
   }

   /**
    * Returns a copy of constant A.
    */
   public synchronized hms.ParamRange getSettlingModel() {
      return new hms.ParamRange(this.constantA);
   }

   public synchronized void setConstantA(HecDouble data) {
      if (this.constantA.getHecDouble().toString().equals(data.toString())) {
         return;
      }

      this.constantA.setValue(data);
      this.notifyConstantAChanged(this.constantA);
   }

   public synchronized int setConstantA(String text) {
      if (this.constantA.getHecDouble().toString().equals(text)) {
         return 0;
      }

      this.constantA.parseValue(text);
      this.notifyConstantAChanged(this.constantA);
      return 0;
   }

   /**
    * Returns a copy of constant B.
    */
   public synchronized hms.ParamRange notifySettlingModelChanged() {
      return new hms.ParamRange(this.constantB);
   }

   public synchronized void setConstantB(HecDouble data) {
      if (this.constantB.getHecDouble().toString().equals(data.toString())) {
         return;
      }

      this.constantB.setValue(data);
      this.notifyConstantBChanged(this.constantB);
   }

   public synchronized int setConstantB(String text) {
      if (this.constantB.getHecDouble().toString().equals(text)) {
         return 0;
      }

      this.constantB.parseValue(text);
      this.notifyConstantBChanged(this.constantB);
      return 0;
   }

   public synchronized boolean isUsePercentInflowGage() {
      return this.usePercentInflowGage;
   }

   /**
    * An unchanged flag returns early; otherwise the model is marked modified through
    * notifyUseGageChanged.
    */
   public synchronized void setUsePercentInflowGage(boolean use) {
      if (this.usePercentInflowGage == use) {
         return;
      }

      this.usePercentInflowGage = use;
      this.notifyUseGageChanged(this.usePercentInflowGage);
   }

   public synchronized String getPercentInflowGageName() {
      return this.percentInflowGageName;
   }

   /**
    * Names are compared ignoring case, so a change in case alone keeps the old name. The old
    * watcher is released before it is dropped, so it stops forwarding events. A new watcher is
    * made only if the registry knows a PERCENT gage of that name, but the name is stored either
    * way and validate reports it later.
    */
   public synchronized int setPercentInflowGageName(String name) {
      if (this.percentInflowGageName.compareToIgnoreCase(name) == 0) {
         return 0;
      }

      if (this.inflowGageData != null) {
         this.inflowGageData.release();
         this.inflowGageData = null;
      }

      this.percentInflowGageName = name;
      if (this.percentInflowGageName != null && this.percentInflowGageName.length() > 0) {
         DataGage s = ModelRegistry.findSeries(this.percentInflowGageName, GageType.PERCENT);
         if (s != null) {
            this.inflowGageData = new InflowGageWatcher(this, s);
         }
      }

      this.notifyGageNameChanged2(this.percentInflowGageName);
      return 0;
   }

   @Override
   public void loadProperties(List<PropertyEntry> entries) {
      hms.ParamRange r = new hms.ParamRange();
      r.setPrecision(2);
      Iterator it = entries.iterator();

      while(it.hasNext()) {
         PropertyEntry entry = (PropertyEntry)it.next();
         if (entry.handled) {
            continue;
         } else if (entry.key.equalsIgnoreCase("ElevationAtCapacity")) {
            r.parseValue(entry.value);
            this.setElevationAtCapacity(r.getHecDouble());
            entry.handled = true;
         } else if (entry.key.equalsIgnoreCase("AnnualInflowVolume")) {
            r.parseValue(entry.value);
            this.setAnnualInflowVolume(r.getHecDouble());
            entry.handled = true;
         } else if (entry.key.equalsIgnoreCase("ConstantA")) {
            r.parseValue(entry.value);
            this.setConstantA(r.getHecDouble());
            entry.handled = true;
         } else if (entry.key.equalsIgnoreCase("ConstantB")) {
            r.parseValue(entry.value);
            this.setConstantB(r.getHecDouble());
            entry.handled = true;
         } else if (entry.key.equalsIgnoreCase("UsePercentAnnualInflowGage")) {
            // Any value other than Yes, in any case, turns the gage off.
            this.setUsePercentInflowGage(entry.value.equalsIgnoreCase("Yes"));
            entry.handled = true;
         } else if (entry.key.equalsIgnoreCase("PercentAnnualInflowGageName")) {
            this.setPercentInflowGageName(entry.value);
            entry.handled = true;
         } else if (entry.key.equalsIgnoreCase("EndSedimentMethod")) {
            break;
         }
      }

      super.loadProperties(entries);
   }

   @Override
   public void writeSummary(PrintWriter writer) {
      super.writeSummary(writer);
      hms.ParamRange r = this.loadGageTemperatures();
      if (r.isDefined()) {
         writer.println("     Elevation At Capacity: " + r.format(2));
      }

      r = this.initializeSediment();
      if (r.isDefined()) {
         writer.println("     Annual Inflow Volume: " + r.format(2));
      }

      r = this.getSettlingModel();
      if (r.isDefined()) {
         writer.println("     Constant A: " + r.format(2));
      }

      r = this.notifySettlingModelChanged();
      if (r.isDefined()) {
         writer.println("     Constant B: " + r.format(2));
      }

      writer.println("     Use Percent Annual Inflow Gage: " + (this.isUsePercentInflowGage() ? "Yes" : "No"));
      String name = this.getPercentInflowGageName();
      if (name != null && name.length() > 0) {
         writer.println("     Percent Annual Inflow Gage Name: " + name);
      }

      writer.println("     End Sediment Method: ");
   }

   @Override
   public int renameTemperatureGage(String oldName, String newName, GageType gType) {
      int count = super.renameTemperatureGage(oldName, newName, gType);
      if (gType.equals(GageType.PERCENT) && DataComparators.getInstance().equals(oldName, this.getPercentInflowGageName())) {
         this.setPercentInflowGageName(newName);
         ++count;
      }

      return count;
   }

   @Override
   public int clearTemperatureGage(String name, GageType gType) {
      int count = super.clearTemperatureGage(name, gType);
      if (gType.equals(GageType.PERCENT) && DataComparators.getInstance().equals(name, this.getPercentInflowGageName())) {
         this.setPercentInflowGageName("");
         ++count;
      }

      return count;
   }

   /**
    * Copies the SimpleReservoirMethod listeners while holding the listeners lock, so the notifiers
    * loop over the copy without the lock and a callback that edits the list cannot disturb that
    * loop.
    */
   private List<SimpleReservoirMethod> getRegisteredListeners() {
      List al = new ArrayList();
      synchronized(this.listeners) {
         Iterator it = this.listeners.iterator();

         // The inner loop skips listeners of other types; the method returns once the iterator is
         // exhausted.
         while(true) {
            BasinListener bl;
            do {
               if (!it.hasNext()) {
                  return al;
               }

               bl = (BasinListener)it.next();
            } while(!(bl instanceof SimpleReservoirMethod));

            al.add((SimpleReservoirMethod)bl);
         }
      }
   }

   /**
    * Each notifier marks the model modified first, then hands the live field, not a copy, to every
    * reservoir listener: elevation goes to onInit, volume to onStep, A to onEnd and B to onFinish.
    */
   private void notifyAverageTemperatureChanged(hms.ParamRange m) {
      this.markModified();
      List<SimpleReservoirMethod> lsnrs = this.getRegisteredListeners();
      Iterator it = lsnrs.iterator();

      while(it.hasNext()) {
         SimpleReservoirMethod ll = (SimpleReservoirMethod)it.next();
         ll.onInit(m);
      }

   }

   private void notifyAnnualInflowChanged(hms.ParamRange v) {
      this.markModified();
      List<SimpleReservoirMethod> lsnrs = this.getRegisteredListeners();
      Iterator it = lsnrs.iterator();

      while(it.hasNext()) {
         SimpleReservoirMethod ll = (SimpleReservoirMethod)it.next();
         ll.onStep(v);
      }

   }

   private void notifyConstantAChanged(hms.ParamRange a) {
      this.markModified();
      List<SimpleReservoirMethod> lsnrs = this.getRegisteredListeners();
      Iterator it = lsnrs.iterator();

      while(it.hasNext()) {
         SimpleReservoirMethod ll = (SimpleReservoirMethod)it.next();
         ll.onEnd(a);
      }

   }

   private void notifyConstantBChanged(hms.ParamRange b) {
      this.markModified();
      List<SimpleReservoirMethod> lsnrs = this.getRegisteredListeners();
      Iterator it = lsnrs.iterator();

      while(it.hasNext()) {
         SimpleReservoirMethod ll = (SimpleReservoirMethod)it.next();
         ll.onFinish(b);
      }

   }

   private void notifyUseGageChanged(boolean useGage) {
      this.markModified();
      List<SimpleReservoirMethod> lsnrs = this.getRegisteredListeners();
      Iterator it = lsnrs.iterator();

      while(it.hasNext()) {
         SimpleReservoirMethod ll = (SimpleReservoirMethod)it.next();
      }

   }

   private void notifyGageNameChanged2(String gageName) {
      this.markModified();
      List<SimpleReservoirMethod> lsnrs = this.getRegisteredListeners();
      Iterator it = lsnrs.iterator();

      while(it.hasNext()) {
         SimpleReservoirMethod ll = (SimpleReservoirMethod)it.next();
      }

   }
}
