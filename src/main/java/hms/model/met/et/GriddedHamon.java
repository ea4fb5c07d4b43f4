package hms.model.met.et;

import hms.model.met.MetModel;

/**
 * The gridded Hamon evapotranspiration method of a met model: it takes its temperature from the
 * named temperature grid of the project's grid data.
 */
public class GriddedHamon implements EtParameters
{
    private final MetModel model;
    private String temperatureGridName = "";

    public GriddedHamon( MetModel model )
    {
	this.model = model;
    }

    public MetModel getModel()
    {
	return model;
    }

    public String getTemperatureGridName()
    {
	return temperatureGridName;
    }

    public void setTemperatureGridName( String name )
    {
	temperatureGridName = name == null ? "" : name;
    }
}
