/*
 * Evaporation method that contributes nothing: settings, series loading, stepping, temperature
 * mode and renaming have no effect, the ratio is always zero and no time series are reported. Only
 * property reading and summary writing take part in file input and output, where it consumes the
 * end marker and closes the summary block.
 */
package hms.model.basin.sediment;

import hms.util.PropertyEntry;
import hms.model.TimeStep;
import hms.model.basin.SimulationContext;
import hms.model.data.HmsTimeSeries;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class ZeroEvaporation extends EvaporationMethod {
    public ZeroEvaporation(SimulationContext c) {
        super(c);
    }

    public ZeroEvaporation(ZeroEvaporation rhs, SimulationContext c) {
        super(rhs, c);
    }

    @Override
    public void applySettings(EvaporationMethod settings) {
    }

    @Override
    public hms.model.basin.reservoir.EvaporationMethod getType() {
        return hms.model.basin.reservoir.EvaporationMethod.ZERO_EVAPORATION;
    }

    @Override
    public void loadSeries(LocalDateTime calendarStartDate, LocalDateTime calendarEndDate, int evap) {
    }

    @Override
    public void applyStep(TimeStep timeStep, double cmp) {
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void setAverageTemperatureMode(int mode) {
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public double computeRatio(double evaporation, double cmp) {
        // Always zero, whatever evaporation and cmp are passed.
        return 0.0D;
    }

    @Override
    public void renameSeries(String oldName, String newName, String evap) {
    }

    @Override
    public void loadProperties(List<PropertyEntry> records) {
        int size = records.size();

        for(int j = 0; j < size; ++j) {
            PropertyEntry rec = records.get(j);
            if (!rec.handled && rec.key.equalsIgnoreCase("EndEvaporation")) {
                rec.handled = true;
                return;
            }
        }

    }

    @Override
    public void writeSummary(PrintWriter pw) {
        // The base summary is written first, so the end line closes its block.
        super.writeSummary(pw);
        pw.println("     End Evaporation:");
    }
}
