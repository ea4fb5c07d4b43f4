/*
 * Reduces the fall velocity computed by the base class with a Kumbhakar hindered-settling factor
 * that shrinks as volume concentration rises. It has no parameters of its own: validation always
 * passes, and reading only consumes entries up to its end marker.
 */
package hms.model.basin.sediment2;

import hms.model.basin.sediment.ClearWaterMethod;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.HinderedSettling;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

public class SettlingVelocity extends HinderedSettling {

   public SettlingVelocity(Object parent) {
      super(parent);
   }

   @Override
   public ClearWaterMethod getType() {
      return ClearWaterMethod.KUMBHAKAR;
   }

   @Override
   public int validate(hms.MessageLog log) {
      return 0;
   }

   @Override
   public void readParameters(List<PropertyEntry> entries) {
      for (int i = 0, N = entries.size(); i < N; i++) {
         PropertyEntry entry = entries.get(i);
         if (!entry.used) {
            if (entry.name.equalsIgnoreCase("EndSettlingVelocity")) {
               entry.used = true;
               break;
            }
         }
      }
   }

   @Override
   public void writeSummary(PrintWriter out) {
      super.writeSummary(out);
      out.println("     End Settling Velocity:");
   }

   @Override
   public double computeSettlingVelocity(FallVelocityMethod ft, double phi, double sgs,
                                         double temperature) {

      // rhob/1000 reduces to sgs, so the term rhob/1000 - 1.0 used below equals sgs - 1.
      double rhob = 1000*sgs; // density

      double volConcent = getVolumeConcentration();

      double wo = computeFallVelocity(ft, phi, sgs, temperature);

      double wh = wo;

      // At zero concentration the reduction is skipped and wh equals wo, which also keeps the
      // later division by volConcent away from zero.
      if (volConcent > 0.0) {
         //reduction due to hindered settling (Kumbhakar)

         final double kapa = 0.83;
         final double a = 3.84;
         final double betak = 0.45;

         double rhom = 1000.;
         // The exponent aK is built from a dimensionless group: wo times phi/1000, divided by the
         // viscosity at the given temperature and by volConcent*(sgs - 1), then raised to betak.
         final double aK = 2.41 - 2.0*Math.log(1.0 - kapa*Math.exp(
                                            -a*Math.pow(
                                                 wo*(phi/1000.0)/SedimentEquations.Hydraulics.viscosity(temperature)
                                                 /(volConcent*(rhob/1000.0 - 1.0)),
                                                 betak
                                                       )
                                                       )
                                          );
         final double expn = Math.pow((1.0 - volConcent), aK);

         // Example: volConcent 0.1 with aK 3 gives a factor of 0.9^3 = 0.729, so the settling
         // velocity drops by about 27%.
         wh = wo*expn;
      }

      return wh;
   }



}
