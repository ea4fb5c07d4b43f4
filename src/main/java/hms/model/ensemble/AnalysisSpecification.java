package hms.model.ensemble;

import java.util.List;

import hms.model.element.ComputeResult;
import hms.model.project.ComputeItem;
import hms.model.project.ControlRecord;
import hms.model.project.Project3;

/**
 * A compute that spans several computes of the project (an ensemble analysis): each item joins a
 * basin and a met model of its own, and its results are recorded for the series all items share.
 */
public interface AnalysisSpecification extends ComputeResult {

	/** The computes the analysis is made of, in their order. */
	List<Project3> getItems();

	/** The same computes as its members compute them. */
	List<ComputeItem> getMembers();

	/** The kind of compute its members are: a message text (EnsembleAnalysis_RunType and siblings). */
	String getRunType();

	/** The run control its member computes share. */
	ControlRecord getRunControl();
}
