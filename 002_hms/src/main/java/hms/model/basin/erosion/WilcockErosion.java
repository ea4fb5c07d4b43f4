/*
 * Computes a sediment transport rate for a subbasin's bed with the Wilcock formula in
 * transport.ErosionFormulas. It uses the bed's grain sizes, the subbasin's sediment properties and
 * bed slope, and the flow per foot, then scales the rate by the time interval expressed in days.
 */
package hms.model.basin.erosion;

import hms.MessageLog;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment2.SedimentProperties;

import java.util.List;

import transport.ErosionFormulas;

public class WilcockErosion extends SedimentBase {

    public WilcockErosion(Subbasin sub, int decimals) {
        super(sub, decimals);
    }

    public WilcockErosion(WilcockErosion copy, Subbasin sub) {
        super(copy, sub);
    }

    @Override
    public void setDecimals(int decimals) {

    }

    @Override
    public int validate(MessageLog log) {
        return 0;
    }

    @Override
    public double computeTransportRate(GrainSizeDistribution bed, double flowPerFoot, double timeIntervalSeconds) {
        double wilcockTransportRateKgPerSecondPerMeter = 0.0;
        double D50 = bed.getMedianSize();
        // Dsg is the geometric mean of the 84th and 16th percentile sizes; for example, 4 and 1
        // give 2.
        double Dsg = Math.sqrt(bed.getPercentileSize(84) * bed.getPercentileSize(16));
        double Pso = 1.0;
        double sandPerc = 0.0;
        // The sand fraction is all or nothing: 1.0 when the bed reports sand, otherwise 0.
        if(bed.isSand())
            sandPerc = 1.0;
        double sandConv = 1000.0;
        double gravConv = 3.4E38;
        SedimentProperties hydProps = getSubbasin().getSedimentProperties();

        wilcockTransportRateKgPerSecondPerMeter = ErosionFormulas.computeWilcock(D50, Dsg, Pso, sandPerc, hydProps.getDensity(), hydProps.getSpecificGravity(), hydProps.getGravity(), getSubbasin().getBedSlope(), sandConv, gravConv, flowPerFoot, false);

        // scale the rate by the time interval in days
		double timeIntervalAngularVelocity = timeIntervalSeconds/86400.0;
        // Multiplies by seconds divided by 86400, so a 3600-second step scales the rate by 1/24,
        // about 0.0417.
        wilcockTransportRateKgPerSecondPerMeter = timeIntervalAngularVelocity * wilcockTransportRateKgPerSecondPerMeter;

        return wilcockTransportRateKgPerSecondPerMeter;
    }

    @Override
    public void applyParameters(List parameters) {
    }

    @Override
    public SedimentFormula getType() {
        return SedimentFormula.WILCOCK;
    }

}
