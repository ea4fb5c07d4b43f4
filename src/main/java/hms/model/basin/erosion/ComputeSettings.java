package hms.model.basin.erosion;

import hms.model.basin.SedimentSettings;
import hms.model.basin.sediment.BasinElement;
import hms.model.basin.sediment.ChildElement;
import hms.model.basin.sediment.ModelVersion;

/**
 * The sediment classes a sediment computation works with: the grades of the basin's grade scale
 * (SedimentSettings.getGradeScale), finest first, and the scale's method. The element load series
 * keep one series per class.
 */
public class ComputeSettings
{
	private final SedimentSettings settings;

	public ComputeSettings( SedimentSettings settings )
	{
		this.settings = settings;
	}

	private BasinElement scale()
	{
		return settings.getGradeScale();
	}

	/** The grade scale (SIMPLE_4, AGU_20 ...). */
	public ModelVersion getSedimentMethod()
	{
		return scale().getMethod();
	}

	public int getClassCount()
	{
		return scale().getCount();
	}

	public ChildElement getGrainClass( int index )
	{
		return scale().getGrade( index );
	}

	public int getCount()
	{
		return getClassCount();
	}

	public ChildElement getSizeClass( int index )
	{
		return getGrainClass( index );
	}
}
