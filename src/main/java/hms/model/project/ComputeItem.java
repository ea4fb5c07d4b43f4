package hms.model.project;

import hms.model.element.ComputeResult;

/**
 * One member of an analysis made of several computes (an ensemble member): the compute by its
 * name, the DSS file its results go to, and the compute itself, whose results are read back.
 */
public interface ComputeItem {

    String getName();

    String getDssFileName();

    /** The member's compute, as its results are kept. */
    ComputeResult getRunData();
}
