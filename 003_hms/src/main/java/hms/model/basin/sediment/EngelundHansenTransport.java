/*
 * Engelund-Hansen transport method with no settings, records or validation: computeTransport
 * collects the sub-reach grain diameter and the reach discharge, width, limit, slope and
 * temperature and passes them to EngelundHansen.computeTransport.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.PropertyEntry;
import hms.model.basin.kwave.RouteSedimentAdapter;

import transport.EngelundHansen;

import java.util.List;

public class EngelundHansenTransport extends SedimentParams
  { public EngelundHansenTransport(BasinContext basin)
      { super(basin); }
    @Override
    public void applyStep(int computeIteration)
      { /* No-op */ }
    @Override
    public int validate(MessageLog messages)
      { /* No validation */ return 0; }
    @Override
    public double computeTransport(SedimentReach basinModel, ChildElement subReach, double fourthParam, double dT)
      { double sedimentSize = subReach.getDiameter();
        RouteSedimentAdapter basinParams = basinModel.getRouteAdapter();
        double discharge = basinParams.getDischarge();
        double width = basinParams.getWidth();
        // Uses the smaller of the route adapter's limit and the reach settings value.
        double limit = Math.min(basinParams.getLimit(), basinModel.getSettings().getValue().value());
        double slope = basinParams.getSlope();
        double temp = basinModel.getTemperature();
        // The unit flag is true only when the reach unit system is 1; the result is multiplied by
        // dT / 86400, so dT = 3600 gives 1/24 of the returned value.
        return EngelundHansen.computeTransport(sedimentSize, discharge, width, limit, slope, temp, 1000.,
                sedimentDensity(basinModel), basinModel.getReach().getUnitSystem() == 1)
            * (dT / 86400.);
      }
    @Override
    public void applyRecords(List<PropertyEntry> records)
      { /* no-op */ }
    @Override
    public SedimentKind getMethod()
      { return SedimentKind.ENGELUND_HANSEN; }
  }
