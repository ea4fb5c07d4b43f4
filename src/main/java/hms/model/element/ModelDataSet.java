package hms.model.element;

import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;

/**
 * The method types of a simulation data set, as the basin reader finds them in the subbasin and
 * reach blocks of a basin file: the last loss-rate, transform, baseflow and route method read.
 * Each is null until one is read.
 */
public class ModelDataSet
{
	private LossMethodType lossRateMethod;
	private TransformMethod transformMethod;
	private BaseflowMethod baseflowMethod;
	private RouteMethod routeMethod;

	public LossMethodType getLossRateMethod()
	{
		return lossRateMethod;
	}

	public void setLossRateMethod( LossMethodType method )
	{
		lossRateMethod = method;
	}

	public TransformMethod getTransformMethod()
	{
		return transformMethod;
	}

	public void setTransformMethod( TransformMethod method )
	{
		transformMethod = method;
	}

	public BaseflowMethod getBaseflowMethod()
	{
		return baseflowMethod;
	}

	public void setBaseflowMethod( BaseflowMethod method )
	{
		baseflowMethod = method;
	}

	public RouteMethod getRouteMethod()
	{
		return routeMethod;
	}

	public void setRouteMethod( RouteMethod method )
	{
		routeMethod = method;
	}
}
