package hms.task.gis;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.core.BasinFiles;
import hms.model.ElementModel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.ConnectionLink;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/**
 * Reverses the direction of a reach: its upstream and downstream ends on the map change places,
 * as do the elements it flows from and to, and the line of its feature in the basin's reach
 * layer, if it has one, runs from its last point to its first afterwards. Returns 0, or -1 when
 * the basin has no such reach or the links refuse the reverse; the basin's listeners are told so that the map draws the reach
 * again.
 */
public class ReverseReachTask implements Callable<Integer>
{
	private final String reachName;

	private BasinModel basin;

	public ReverseReachTask( String reachName )
	{
		this.reachName = reachName;
	}

	public void setBasin( BasinModel basin )
	{
		this.basin = basin;
	}

	@Override
	public Integer call() throws Exception
	{
		if ( basin == null  ||  reachName == null )
			return -1;
		Basin basinModel = basin.getModel();
		DataSource source;
		int reversed = 0;
		try
		{
			BasinElement4 reach = basinModel.getElement( reachName );
			if ( reach != null  &&  reach.getElementType() == ElementType.REACH )
			{
				// the reach's ends on the map change places, and so do its links: the element it
				// flowed to flows into it, and it flows to the element that flowed into it; each
				// element has one downstream element, so one that has another already, or a second
				// element flowing into the reach, refuses the reverse (40006, as a link does) before
				// anything changes
				BasinElement down = reach.getDownstreamLink() == null ? null : reach.getDownstreamLink().getTo();
				List<BasinElement> ups = new ArrayList<>();
				for ( Object input : reach.getInputs() )
					ups.add( ( (ConnectionLink)input ).getFrom() );
				Object[] taken = down != null  &&  down.getDownstreamLink() != null
					? new Object[] { down.getName(), down.getDownstreamLink().getTo().getName() }
					: ups.size() > 1 ? new Object[] { reachName, ups.get( 0 ).getName() } : null;
				if ( taken != null )
				{
					ErrorProcessor.notifyError( 40006, taken, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
					return -1;
				}
				ElementModel ends = reach.getModel();
				double x = ends.getX();
				double y = ends.getY();
				ends.setPosition( ends.getUpstreamX(), ends.getUpstreamY() );
				ends.setUpstreamPoint( x, y );
				if ( down != null )
					reach.unlink( down );
				ups.forEach( reach::unlink );
				if ( down != null )
					basinModel.connect( down.getName(), reachName, false );
				for ( BasinElement up : ups )
					basinModel.connect( reachName, up.getName(), false );
				basinModel.setModified( true );
				reversed++;
			}
			source = basinModel.getFileManager().openVectorSource( true );
		}
		finally
		{
			basin.release();
		}
		if ( source == null )
		{
			ModelRegistry.refresh();
			return reversed == 0 ? -1 : 0;
		}
		try
		{
			Layer layer = source.GetLayerByName( BasinFiles.layerName( ElementType.REACH ) );
			if ( layer == null )
			{
				ModelRegistry.refresh();
				return reversed == 0 ? -1 : 0;
			}
			List<Feature> features = new ArrayList<>();
			for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
			{
				if ( reachName.equals( feature.GetFieldAsString( "name" ) )  &&  feature.GetGeometryRef() != null )
					features.add( feature );
			}
			// The layer takes no rewrite of a feature, so each is deleted and added again.
			for ( Feature feature : features )
			{
				org.locationtech.jts.geom.Geometry line = new WKBReader().read( feature.GetGeometryRef().ExportToWkb() );
				layer.DeleteFeature( feature.GetFID() );
				feature.SetGeometry( Geometry.CreateFromWkb( new WKBWriter().write( line.reverse() ) ) );
				feature.SetFID( -1 );
				layer.CreateFeature( feature );
				reversed++;
			}
		}
		catch ( Throwable t )
		{
			ErrorProcessor.notifyError( t );
			return -1;
		}
		finally
		{
			source.delete();
		}
		if ( reversed == 0 )
			return -1;
		ModelRegistry.refresh();
		return 0;
	}
}
