package hms.model.basin.loss;

import hms.model.basin.greenampt.LossMethodType;

/** The loss component a subbasin's loss handler is made for: its loss method's parameters (LossParameters). */
public interface LossComponent
{
	LossMethodType getLossType();
}
