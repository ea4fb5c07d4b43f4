package hms.model.core;

import hms.model.dataset.DataSet;

/**
 * The project's forecast alternatives as the explorer follows them (the forecast manager): the
 * entries added and removed are told to its observers (CoreAdapter).
 */
public interface CoreModel extends DataSet {
}
