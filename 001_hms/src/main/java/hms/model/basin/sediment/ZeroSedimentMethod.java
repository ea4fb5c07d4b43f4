/*
 * Sediment method in which the reservoir releases no sediment. On each step the source sediment is
 * added to the deposited amount, while storage, inflow and outflow receive fresh amounts built
 * from the gradation. A listener from the simulation context is given the outflow amount, and when
 * deposition is tracked the per-grade increase is passed to the definition with the time-step
 * weight. Grade reading, grade writing and validation report zero, and resetStorage clears the
 * deposit at index zero.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.util.PropertyEntry;
import hms.model.TimeStep;
import hms.model.basin.SimulationContext;
import hms.model.basin.sediment2.SedimentAmount;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.basin.sediment2.SedimentListener;

import java.io.PrintWriter;
import java.util.List;

public class ZeroSedimentMethod extends BasinModel {
    public ZeroSedimentMethod(SimulationContext c) {
        super(c);
    }

    public ZeroSedimentMethod(BasinModel rhs, SimulationContext c) {
        super(rhs, c);
    }

    @Override
    public SedimentMethodType getType() {
        return SedimentMethodType.ZERO;
    }

    /**
     * Copies nothing from the given model.
     */
    @Override
    public void copyFrom(BasinModel from) {
    }

    @Override
    public int loadSedimentGrades(List<PropertyEntry> records) {
        return 0;
    }

    @Override
    protected void updateSediment(TimeStep timeStep) {
        SedimentComponent source = this.getSourceSediment();
        SedimentComponent inflow = this.getInflowSediment();
        SedimentListener observer = this.getContext().getSedimentListener();
        // Without an inflow component nothing is updated for this step, not even the deposit.
        if (inflow != null) {
            SedimentComponent outflow = this.getOutflowSediment();
            SedimentComponent storage = this.getStoredSediment();
            SedimentComponent deposited = this.getDepositedSediment();
            SedimentAmount concentrationIn = new SedimentAmount(this.getGradation());
            storage.setAmount(timeStep, concentrationIn);
            // The whole source total for the step accumulates into the deposited amount, so none
            // of it reaches the outflow.
            SedimentAmount atTimeStep = source.getTotal(timeStep);
            SedimentAmount depositedAtTimeStep = deposited.getAmount(timeStep);
            SedimentAmount previousDeposited = new SedimentAmount(this.getGradation());
            previousDeposited.clear();
            previousDeposited.add(depositedAtTimeStep);
            depositedAtTimeStep.add(atTimeStep);
            deposited.setAmount(timeStep, depositedAtTimeStep);
            SedimentAmount concentrationOut = new SedimentAmount(this.getGradation());
            // Inflow and outflow receive the same amount object, so they share it.
            inflow.setAmount(timeStep, concentrationOut);
            if (outflow != null) {
                outflow.setAmount(timeStep, concentrationOut);
            }

            if (observer != null) {
                observer.update(timeStep, concentrationOut);
            }

            if (this.isDepositionTracked()) {
                SimulationContext ec = this.getContext();
                double weight = ec.getDefinition().getWeighting().valueAt(timeStep);
                SedimentAmount depositedDelta = new SedimentAmount(this.getGradation());
                SedimentAmount erosion = new SedimentAmount(this.getGradation());
                int count = this.getGradation().getGradeCount();

                for(int grade = 0; grade < count; ++grade) {
                    // Only increases count: a grade going from 3 to 5 gives 2, while one going
                    // from 5 to 3 gives 0. Erosion is never derived here and stays a fresh amount.
                    depositedDelta.set(grade, Math.max(depositedAtTimeStep.get(grade) - previousDeposited.get(grade), 0.0D));
                }

                // The weight comes from the definition's weighting at this time step.
                ec.getDefinition().updateDeposition(depositedDelta, weight, timeStep.getInterval(), erosion);
            }

        }
    }

    @Override
    public int writeSedimentGrades(PrintWriter pw) {
        // The base writer's result is dropped and zero is returned.
        super.writeSedimentGrades(pw);
        pw.println("  End Sediment:");
        return 0;
    }

    @Override
    public void loadProperties(List<PropertyEntry> records) {
        // Delegates to the base loader only when an unhandled EndSedimentMethod record is present;
        // otherwise no records are consumed.
        for (PropertyEntry rec : records) {
            if (!rec.handled && rec.key.equalsIgnoreCase("EndSedimentMethod")) {
                super.loadProperties(records);
                break;
            }
        }

    }

    @Override
    public int validate(MessageLog messages) {
        return 0;
    }

    @Override
    public int resetStorage(boolean conditioned) {
        // The amount is cleared explicitly before it becomes the deposit at index zero, so any
        // earlier deposit is discarded; conditioned is ignored.
        SedimentAmount empty = new SedimentAmount(this.getGradation());
        empty.clear();
        this.getDepositedSediment().setAmount(0, empty);
        return 0;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     End Sediment Method: ");
    }

    @Override
    public void setAverageTemperatureMode(int mode) {
    }
}
