package hms.model.element;

import hms.model.project.RunManagerObserver;

/** A source of runs whose additions observers can follow (the project's run manager). */
public interface ScenarioSource
{
	void addObserver( RunManagerObserver observer );

	void removeObserver( RunManagerObserver observer );
}
