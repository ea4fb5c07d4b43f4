package hms.model.met.radiation.bristowcampbell;

import hms.model.TimeStep;

/** The radiation a method computes for one subbasin record, step by step. */
public interface RadiationRecord {

    /** The mean shortwave radiation (W/M2) over the step; NaN where it can't be computed. */
    double getValueAt(TimeStep step);

    /** Forgets the values computed so far (the method's parameters or grids changed). */
    void clear();
}
