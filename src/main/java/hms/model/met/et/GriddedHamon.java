package hms.model.met.et;

import hms.grid.FloatRaster;
import hms.model.CachedLookup;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.radiation.Sol;

/**
 * The gridded Hamon evapotranspiration method of a met model: it takes its temperature from the
 * named temperature grid of the project's grid data.
 */
public class GriddedHamon implements EtParameters
{
    private final MetModel model;
    private String temperatureGridName = "";
    /** Hamon's coefficient k of the equation (1 gives Hamon's own). */
    private double coefficient = 1.0;
    /** The step and raster potentialEt read last; null before its first read of the current grid. */
    private TimeStep rasterStep;
    private FloatRaster raster;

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
	rasterStep = null;
    }

    public double getCoefficient()
    {
	return coefficient;
    }

    public void setCoefficient( double coefficient )
    {
	this.coefficient = coefficient;
    }

    /**
     * The potential evapotranspiration (MM) over the step at the place by Hamon's equation, cell by
     * cell of the temperature grid under the place and averaged over the cells (equal cells, so by
     * area): PET (MM/DAY) = k 0.1651 Ld rhosat, Ld the day's daylight hours / 12 at the place's
     * latitude, rhosat = 216.7 esat / (T + 273.3) G/M3 the saturated vapor density at the cell's
     * air temperature T (DEG C), esat = 6.108 exp(17.26939 T / (T + 237.3)) MB. 0 where the grid
     * has no value under the place.
     */
    public double potentialEt( Locatable place, TimeStep step )
    {
	GridRecord record = ModelRegistry.getRecordStore().getGridRecord( temperatureGridName,
	    GridType.TEMPERATURE );
	if ( place == null || record == null )
	    return 0.0;
	if ( !step.equals( rasterStep ) )
	{
	    // the record's read cursor may be past the step: a temperature method read the whole run
	    record.resetIndex();
	    raster = record.getFloatRaster( step, 2 );
	    rasterStep = step;
	}
	if ( raster == null )
	    return 0.0;
	int[] cells = new CachedLookup( record.getGridInfo() ).getIndices( place );
	double daylight = 2.0 * Sol.sunsetHourAngle( step.getStart().getDayOfYear(),
	    place.getFromCanvasY() ) / Math.PI;
	float[] values = raster.getBand( 1 );
	double sum = 0.0;
	int count = 0;
	for ( int index : cells == null ? new int[0] : cells )
	{
	    if ( index < 0 || index >= values.length || Float.isNaN( values[index] )
		|| values[index] == raster.getNoDataValue() )
		continue;
	    double t = values[index];
	    double esat = 6.108 * Math.exp( 17.26939 * t / ( t + 237.3 ) );
	    double rhosat = 216.7 * esat / ( t + 273.3 );
	    sum += coefficient * 0.1651 * daylight * rhosat;
	    count++;
	}
	return count == 0 ? 0.0 : sum / count * step.getIntervalMinutes() / 1440.0;
    }
}
