// Replacement of an outside class (transport.ErosionFormulas), written from the project's own call
// (hms.model.basin.erosion.WilcockErosion) and the published Wilcock-Crowe (2003) surface-based
// bed-load formula as given in sediment transport textbooks, with the flow depth of a wide channel
// from the Manning-Strickler law.
package transport;

/**
 * Bed-load formulas for subbasin erosion.
 */
public final class ErosionFormulas {

    private static final double FT_TO_M = 0.3048;
    private static final double KG_PER_S_M_TO_LB_PER_S_FT = 0.67196897;

    private ErosionFormulas() {
    }

    /**
     * Wilcock-Crowe bed load of one size fraction, as mass per second per unit width (kg/s/m; lb/s/ft
     * when english).
     * <p>
     * Reference stress of the mixture τrm = (0.021 + 0.015 e^(−20 Fs)) (s − 1) ρ g Dsm; of the
     * fraction τri = τrm (Di / Dsm)^b with b = 0.67 / (1 + e^(1.5 − Di / Dsm)). With φ = τ / τri
     * and τ = ρ g h S, W* = 0.002 φ^7.5 for φ &lt; 1.35, else 14 (1 − 0.894 / √φ)^4.5; the
     * volumetric load is W* Fi u*³ / ((s − 1) g), u* = √(τ / ρ), times s ρ for mass. The depth h of
     * the flow per unit width q on a wide bed is that of Manning's equation q = h^(5/3) √S / n with
     * Strickler's n = Dsm^(1/6) / 21.1 (Dsm in m): h = (n q / √S)^(3/5).
     *
     * @param grainSize size of the fraction Di (in units of 1/sizeFactor of a metre, mm for 1000)
     * @param meanSize geometric mean size of the bed surface Dsm (same units)
     * @param fraction proportion Fi of the surface in the fraction
     * @param sandFraction proportion Fs of sand on the surface
     * @param density water density ρ (kg/m³)
     * @param specificGravity specific gravity s of the grains
     * @param gravity acceleration of gravity g (m/s²)
     * @param slope bed slope S
     * @param sizeFactor size units per metre (1000 for mm)
     * @param maximumRate upper limit of the result
     * @param flowPerWidth flow per unit width q (m²/s; ft²/s when english); 0 gives no transport
     * @param english whether the flow is in ft²/s and the result in lb/s/ft
     */
    public static double computeWilcock(double grainSize, double meanSize, double fraction, double sandFraction,
            double density, double specificGravity, double gravity, double slope, double sizeFactor, double maximumRate,
            double flowPerWidth, boolean english) {
        double q = english ? flowPerWidth * FT_TO_M * FT_TO_M : flowPerWidth;
        double di = grainSize / sizeFactor;
        double dsm = meanSize / sizeFactor;
        if (q <= 0 || slope <= 0 || dsm <= 0) {
            return 0.0;
        }
        double n = Math.pow(dsm, 1.0 / 6.0) / 21.1;
        double h = Math.pow(n * q / Math.sqrt(slope), 0.6);
        double tau = density * gravity * h * slope;
        if (tau <= 0 || di <= 0 || dsm <= 0 || fraction <= 0) {
            return 0.0;
        }
        double s = specificGravity;
        double tauStarRm = 0.021 + 0.015 * Math.exp(-20.0 * sandFraction);
        double tauRm = tauStarRm * (s - 1.0) * density * gravity * dsm;
        double b = 0.67 / (1.0 + Math.exp(1.5 - di / dsm));
        double tauRi = tauRm * Math.pow(di / dsm, b);
        double phi = tau / tauRi;
        double wStar = phi < 1.35 ? 0.002 * Math.pow(phi, 7.5) : 14.0 * Math.pow(1.0 - 0.894 / Math.sqrt(phi), 4.5);
        double shearVelocity = Math.sqrt(tau / density);
        double volumePerWidth = wStar * fraction * Math.pow(shearVelocity, 3) / ((s - 1.0) * gravity);
        double rate = Math.min(volumePerWidth * s * density, maximumRate);
        return english ? rate * KG_PER_S_M_TO_LB_PER_S_FT : rate;
    }
}
