/*
 * Computes basin-averaged precipitation from gridded data for a met dataset's subbasins, plus a
 * second series holding the area-weighted standard deviation across them. For each time step
 * computeAverages writes the weighted mean to the base output and the spread to the grid record,
 * which getGrid creates on first use. The grid record mirrors the output's setup: prepare,
 * configure and configureWindow give both the same unit system, DSS file, paths and time window,
 * and getTimeSeries returns both. compute ends by marking the dataset's basin link as having
 * precipitation computed.
 */
package hms.model.met.frequency;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Messages;
import hms.model.Locatable;
import hms.model.ComputeException;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.ComputeState;
import hms.model.basin.ElementLocation;
import hms.model.basin.Subbasin;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetDataset;
import hms.model.met.MetMethodCategory;
import hms.util.DataTimeUtil;

import java.time.LocalDateTime;
import java.util.List;

public class GriddedPrecipMet extends Computation {
    private TimeSeriesRecord grid;

    public GriddedPrecipMet(int dataType, MetDataset plugin) {
        super(dataType, plugin);
    }

    public GriddedPrecipMet(GriddedPrecipMet copy, MetDataset plugin) {
        super(copy, plugin);
    }

    @Override
    public PrecipMethod getType() {
        return PrecipMethod.GRIDDED_PRECIP;
    }

    @Override
    public MetMethodCategory getCategory() {
        return MetMethodCategory.GRIDDED;
    }

    private List<Subbasin> getBasins() {
        return getDataset().getSubbasins();
    }

    public TimeSeriesRecord getGrid() {
        // Created on first use, so every later call returns the same record, tagged as
        // precipitation standard deviation.
        if (grid == null) {
            double missingValue = MeasuredValue.convert(101, 201);
            grid = new TimeSeriesRecord(DssDataType.PER_CUM, 2, new MeasuredValue("MM", "IN", missingValue));
            grid.setKind(SeriesKind.PRECIP_STANDARD_DEV);
        }

        return grid;
    }

    @Override
    public HecTime getLatestTime() {
        HecTime latestTime = super.getLatestTime();
        BasinLink link = getDataset().getLink();
        if (link != null) {
            HecTime linkTime = link.getLastModifiedTime();
            // The later of the base time and the link time wins; latestTime is changed in place
            // through set.
            if (linkTime.greaterThan(latestTime)) {
                latestTime.set(linkTime);
            }
        }

        return latestTime;
    }


    @Override
    public void prepare() {
        super.prepare();
        getGrid().setUnitSystem(getUnitSystem());
        getGrid().setDssFile(getOutput().getDssFile());
    }

    @Override
    public int evaluate(double x) {
        throw new UnsupportedOperationException();
    }

    /** The subbasins' precipitation comes from the cells of the grid under them. */
    @Override
    public boolean isGridded() {
        return true;
    }

    protected void computeAverages(GriddedPrecipitation gridData, TimeStep ts) {
        List<Subbasin> subbasins = getBasins();
        int basinCount = subbasins.size();

        // Having no subbasins is an error: it is reported and a ComputeException stops the
        // compute.
        if (basinCount == 0) {
            report(20101, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ComputeException(Messages.format(20101, new Object[]{getName()}));
        }

        double depth = 0.0;
        double depthSquared = 0.0;
        double area = 0.0;
        double depthMet = 0.0;
        int missingValues = 0;
        int negativeValues = 0;

        // get the values from the grid data
        double[] values = gridData.getValues(subbasins.stream().map(s -> new ElementLocation(s.getName(), s.getGeometry())).toArray(Locatable[]::new), ts);

        // compute each depth
        for (int i = 0; i < subbasins.size(); i++) {
            // The grid returns values in the order the geometries were passed, so values[i]
            // belongs to this subbasin.
            Subbasin basin = subbasins.get(i);

            // get the basin average
            double value = values[i];

            // A missing value becomes 0.0 only for metric grids; for other grids it is left as is,
            // and the compute fails below once every subbasin has been counted.
            if (!DataTimeUtil.isValid(value)) {
                missingValues++;

                // missing values are set to 0 only for metric grid data
                if (gridData.isMetric()) {
                    value = 0.0;
                }
            } else if (value < 0.0) {
                // record the bad value and convert to 0.0
                negativeValues++;
                value = 0.0;
            }

            // compute the depth data
            double basinArea = basin.getArea().value();
            area += basinArea;

            // depth and depthMet collect the same area-weighted sum; depthSquared collects the
            // weighted mean square used for the spread.
            depth += value * basinArea;
            depthSquared += value * value * basinArea;
            depthMet += value * basinArea;
        }

        // print a message if any missing numbers were received
        if (missingValues > 0) {
            Object[] args = new Object[]{Integer.toString(missingValues), Integer.toString(basinCount), ts.getLabel(), getName()};
            // Missing values are fatal for non-metric grids, with error 20103 and a
            // ComputeException, but only a warning for metric ones, where they were counted as
            // zero.
            if (!gridData.isMetric()) {
                report(20103, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ComputeException(Messages.format(20103, args));
            } else {
                report(20102, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }

        // print a warning if negative values were encountered
        if (negativeValues > 0) {
            Object[] args = new Object[]{negativeValues, basinCount, ts.getLabel(), getName()};
            report(20104, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // ensure that the area exists
        if (area > 0.0) {
            depth /= area;
            depthSquared /= area;
            depthMet /= area;
        }

        // compute the standard deviation
        double sigma = depthSquared - depth * depth;
        if (sigma > 1e-06) {
            sigma = Math.pow(sigma, 0.5);
        } else {
            sigma = 0.0;
        }

        getGrid().setValue(ts, sigma);
        getOutput().setValue(ts, depthMet);
    }

    @Override
    public int compute() {
        // Runs the unit conversion for both series, commits both, then marks the link
        // PRECIP_COMPUTED, so the dataset must have a link by now.
        onTimeStep(getUnitSystem());
        getOutput().update();
        getGrid().update();
        getDataset().getLink().setComputedState(ComputeState.PRECIP_COMPUTED);

        return 0;
    }

    @Override
    public void onTimeStep(int dataType) {
        super.onTimeStep(dataType);
        int unitSystem = getUnitSystem();
        // Keeps the deviation series in the same unit system as the output after every step.
        getGrid().convertUnits(unitSystem);
        getGrid().update();
    }

    @Override
    public void configure(String grid, String startPathName, String endPathName) {
        super.configure(grid, startPathName, endPathName);
        // The grid record gets the same paths as the base series, compared with the default
        // comparator.
        getGrid().setPaths(grid, startPathName, DataComparators.defaultComparator(), endPathName);
    }

    @Override
    public void configureWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        super.configureWindow(startTime, endTime, interval);
        getGrid().setTimeWindow(startTime, endTime, interval);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> series = super.getTimeSeries();

        HmsTimeSeries grid = getGrid().toTimeSeries();
        // The deviation series is added only when the record yields one, tagged so it can be told
        // apart from the average.
        if (grid != null) {
            grid.setDataElement(DataElement.of(SeriesKind.PRECIP_STANDARD_DEV));
            series.add(grid);
        }

        return series;
    }
}
