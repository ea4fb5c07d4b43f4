/*
 * Carries one step's per-grade sediment amounts and flow terms into routeSediment, which rewrites
 * the amounts in place.
 */
package hms.model.basin.sediment;

import hms.model.basin.sediment2.SedimentAmount;

class SedimentStep {
   SedimentAmount inflowVolume;
   SedimentAmount outflowVolume;
   SedimentAmount newStorage;
   double capacity;
   double totalInflow;
   double fractionSettled;
   double timeScale;
   SedimentAmount depositedVolume;
   SedimentAmount scouredVolume;
   double fineFraction;
}
