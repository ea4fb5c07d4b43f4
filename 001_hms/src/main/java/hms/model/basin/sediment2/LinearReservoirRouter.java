/*
 * Routes each sediment component through a reach as a linear reservoir whose retention time
 * depends on the component's flow type. Storage and previous-outflow state are kept per slot, and
 * initialize must fill them from a RouterState before routeStep uses the same index. Retention
 * times are stored one per BasinFlow ordinal and read from property entries in order. Every change
 * marks the reach modified and is reported to RouterListener instances.
 */
package hms.model.basin.sediment2;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.R;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Linear-reservoir sediment router.
 */
public class LinearReservoirRouter extends SedimentRouter {

   private static final Logger logger =
      Logger.getLogger(LinearReservoirRouter.class.getName());

   /**
    * Indexed by BasinFlow ordinal and sized one smaller than the number of BasinFlow values.
    */
   hms.ParamRange[] retentionTimes;
   /**
    * Storage carried from one routeStep call to the next, one entry per slot index.
    */
   SedimentAmount[] storageStates;
   /**
    * Holds, per slot, what routeStep copies from the adjusted inflow at the end of each step; it
    * is read back as c2p on the next step.
    */
   SedimentAmount[] outflowStates;


   /**
    * Construct with default generated retentionTime parameters
    */

   public LinearReservoirRouter(ReachDetails rd) {
      super(rd);
      int unitSys = rd.getReach().getUnitSystem();
      int N = GrainType.values().length - 1;
      retentionTimes = new hms.ParamRange[N];
      for (int i = 0; i < N; i++) {
         retentionTimes[i] = new ParamRange(R.RETENTION_TIME, unitSys);
      }
   }

   public LinearReservoirRouter(LinearReservoirRouter lrr, ReachDetails rd) {
      super(rd);
      int n = lrr.retentionTimes.length;
      retentionTimes = new hms.ParamRange[n];
      for (int i = 0; i < n; i++) {
         retentionTimes[i] = new hms.ParamRange(lrr.retentionTimes[i]);
      }
   }

   @Override
   public SedimentRouteMethod getType() {
      return SedimentRouteMethod.LINEAR_RESERVOIR;
   }

   @Override
   public void setUnitIndex(int i) {
      ;
   }


   /**
    * Validates retention time settings for all present flow categories.
    *
    * @return the number if errors
    */
   @Override
   public int validate() {
      int totalErrors = 0;
      SedimentFlow[] flowData = getComposition().getFlows();
      Object[] wargs = new Object[2];
      // The second message argument is the reach name; the first is filled in per flow type.
      wargs[1] = getReachDetails().getReach().getName();
      // Several components can share a flow type, and this guard makes each missing or invalid
      // retention time be reported only once.
      boolean[] isValidated = new boolean[retentionTimes.length];
      Arrays.fill(isValidated, false);
      for (int i=0; i < flowData.length; i++) {
         GrainType bf = flowData[i].getFlowType();
         int id = bf.ordinal();
         if (!isValidated[id]) {
            wargs[0] = bf.getLabel();
            if (!retentionTimes[id].isSpecified()) {
               getMessageLog().addMessage(43800,
                                              wargs,
                                              ErrorLevel.ERROR,
                                              ErrorDestination.DISPLAYLIST);
               totalErrors++;
            }
            else {
               int error = retentionTimes[id].validate();
               if (error != 0) {
                  getMessageLog().addMessage(
                        43801,
                        wargs,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                  totalErrors++;
               }
            }
            isValidated[id] = true;
         }
      }
      return totalErrors;
   }

   @Override
   public void initialize(int oN, RouterState nq) {
      // Allocates oN slots and copies each one's starting storage and outflow from nq, so later
      // routeStep indexes must stay below oN.
      storageStates = new SedimentAmount[oN];
      outflowStates = new SedimentAmount[oN];
      for (int i = 0; i < oN; i++) {
         storageStates[i] = new SedimentAmount(getComposition());
         storageStates[i].copyFrom(nq.getStorage(i));

         outflowStates[i] = new SedimentAmount(getComposition());
         outflowStates[i].copyFrom(nq.getOutflow(i));
      }
   }

   @Override
   public int routeStep(int idx, double dtStep, SedimentAmount inflow,
                        SedimentAmount outflow) {

      int error = 0;

      // The storage object is updated in place, so the new storage persists for the next call with
      // this idx.
      SedimentAmount instor = storageStates[idx];
      SedimentAmount outprev = outflowStates[idx];
      int N = inflow.getComponentCount();

      //Routing loop
      for (int component=0; component < N; component++) {
         //Get current conditions
         double instorc = instor.getAmount(component);
         double c2p = outprev.getAmount(component);
         double iq1c = inflow.getAmount(component);
         //Interpolated inflow component
         double qi = 0.0;
         double qw = 0.0;

         // Only positive inflow blends with storage. With no inflow, qi stays 0.
         if (iq1c > 0.0) {
            qw = Math.max(0, iq1c);
            double beta = computeStorageRatio(component, dtStep);
            qi = (1 - beta)*instorc + beta*qw;
         }

         // Example: storage 10, inflow 4 and beta 0.5 give qi = 7. Half of qi plus storage is 8.5,
         // which the inflow caps at 4, and the new storage is max(0, 8 - 10) = 0.
         double oq2 = Math.min(0.5*((qi + instorc)), iq1c);
         double sto = Math.max(0, 2.0*oq2 - instorc);

         outflow.setAmount(component, oq2);
         instor.setAmount(component, sto);

         // The caller's inflow object is overwritten with inflow plus previous outflow minus this
         // outflow, floored at 0, so it no longer holds the original inflow.
         inflow.setAmount(component, Math.max(0.0, iq1c + c2p - oq2));
      }//end routing loop

      //Now reset previous outflow amounts
      outflowStates[idx].copyFrom(inflow);

      // Always 0; nothing in the loop sets an error.
      return error;
   }


   /**
    * Returns beta = dt / (T + dt/2), where T is the storage-length to reach-length ratio times the
    * retention value times 3600. Example: ratio 1, retention 1 and dt 3600 give 3600 / 5400, about
    * 0.667.
    */
   private double computeStorageRatio(int component, double dtsS) {
      //get flowtype for this component
      int typeID = getComposition().getFlow(component).getFlowType().ordinal();

      //get the cross-section reach
      hms.model.basin.crosssection.CrossSection ac = getReachDetails().getCrossSection();

      double tos = ac.getStorageLength();
      double lor = ac.getLength();
      double wk = tos/lor;
      double urttm = wk*retentionTimes[typeID].doubleValue()*3600.;
      double dtsU = dtsS;
      return dtsU/(urttm + dtsU/2.0);
   }

   @Override
   public void writeSummary(PrintWriter out) {
      super.writeSummary(out);
      // Retention times print in ordinal order, followed by the end marker with the router type.
      for (int i = 0; i < retentionTimes.length; i++ ) {
         out.println("     Sediment Retention Time: "
            +retentionTimes[i].format(2));
      }
      out.println("     End Sediment Router: "
                  +getType());
   }

   @Override
   public void readParameters(List<PropertyEntry> entries) {
      int nentries = entries.size();
      ParamRange pr = new ParamRange();
      pr.setPrecision(2);
      HecDoubleArray retTimes = new HecDoubleArray(this.retentionTimes.length);
      // Entries fill positions 0, 1, 2 and so on in the order they appear, until EndSedimentRouter
      // is reached.
      int increment = 0;
      for (int i = 0; i < nentries; i++) {
         PropertyEntry entry = entries.get(i);
         if (!entry.used) {
            if (entry.name.equalsIgnoreCase("SedimentRetentionTime")) {
               entry.used = true;
               pr.setValueFromString(entry.value);
               retTimes.set(increment++, pr.getValue());
            } else if (entry.name.equalsIgnoreCase("EndSedimentRouter")) {
               entry.used = true;
               break;
            }
         }
      }
      // Applying every value in one call means listeners get a single whole-set notification, or
      // none if nothing changed.
      setRetentionTimes(retTimes);
   }

   public synchronized ParamRange getRetentionTime(int i) {
      // An index outside the array returns null instead of throwing.
      if (i < 0 || i > (retentionTimes.length - 1)) {
         return null;
      }
      return new hms.ParamRange(retentionTimes[i]);
   }

   public synchronized int setRetentionTime(int i, String value) {
      int err = 0;
      if (retentionTimes[i].toString().compareToIgnoreCase(value) == 0) {
         return err;
      }

      err = retentionTimes[i].setValueFromString(value);

      notifyRetentionTimeChanged(i);

      return err;
   }

   public synchronized int setRetentionTimes(HecDoubleArray values) {
      // Only the first min(stored, supplied) positions are compared and set. For example, three
      // stored times and two supplied values leave the third time untouched.
      int n = Math.min(retentionTimes.length, values.numberElements());
      boolean unchanged = true;
      for (int i = 0; i < n; i++) {
         if (!retentionTimes[i].getValue().equals(values.element(i))) {
            unchanged = false;
            break;
         }
      }
      // If every compared value already matches, nothing is set and nobody is notified.
      if (unchanged) {
         return 0;
      }
      int err = 0;
      for (int i = 0; i < n; i++) {
         err = retentionTimes[i].setValue(values.element(i));
         // Stops at the first failed set. Earlier positions keep their new values, and listeners
         // are still notified.
         if (err != 0) {
            break;
         }
      }
      notifyRetentionTimesChanged();
      return err;
   }

   private void notifyRetentionTimeChanged(int i) {
      // The owning reach is marked modified before any listener runs.
      reachDetails.getReach().markModified();

      List<SedimentRouterListener> listeners = getListeners();
      listeners.stream()
            .filter(RouterListener.class::isInstance)
            .map(RouterListener.class::cast)
            .forEach(l -> l.onRetentionTimeChanged(i,
            new ParamRange(retentionTimes[i]))
            );
   }

   private void notifyRetentionTimesChanged() {
      reachDetails.getReach().markModified();

      List<SedimentRouterListener> listeners = getListeners();

      // Listeners receive a new array holding the current elements.
      ParamRange[] values = new ParamRange[retentionTimes.length];
      System.arraycopy(retentionTimes, 0, values, 0, values.length);

      listeners.stream()
            .filter(RouterListener.class::isInstance)
            .map(RouterListener.class::cast)
            .forEach(l -> l.onRetentionTimesChanged(values)
            );
   }
}
