package hms.tasks;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.gis.GisImporter;
import hms.gis.layer.OgrLayerReader;
import hms.gis.projection.WktReader;
import hms.gui.TaskListener;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.geometry.ElementRecord;
import hms.model.basin.geometry.ElementSet;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.fileutil.TaskExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.ogr;

import rma.swing.WindowUtilities;

/**
 * A task that imports polygon features from a delineation file into a basin
 * and links them to basin elements of one type.
 *
 */

public class FeatureImporter
    implements TaskListener, Callable {

	/** logger */
    private static Logger log = Logger.getLogger(FeatureImporter.class.getName());

    /** basin to modify */
    private BasinModel basin;

    /** target element type */
    private ElementType type;

    /** delineation file to import from */
    private File file;

    /** attribute field to use */
    private String field;

    /** true to create new elements from the features, renaming them on
     * conflict (default is true) */
    private boolean checkNames;

    /** true to update the geo-reference information of existing elements
     * with matching names */
    private boolean updateGeoref;

    /** Creates a new <CODE>FeatureImporter</CODE> object to modify the specified basin
     * with features from the specified file.
	 * @param basin the basin to modify with imported features
	 * @param type the type of element (subbasin/reach/sink/source/reservoir)
	 * @param file the delineation file in ESRI shape format
	 * @param field the attribute field in the file to attempt name matches
	 */
    public FeatureImporter(BasinModel basin, ElementType type, File file, String field)
    {
        this.basin = basin;
        this.type = type;
        this.file = file;
        this.field = field;
        checkNames = true;
        updateGeoref = false;
    }

    /**
	 * Sets whether new elements are created from the features.
	 * @param newCheckNames <CODE>true</CODE> to create new elements and
	 * rename them on conflict (default), or <CODE>false</CODE> to skip
	 * element creation.
	 */
    public void setCheckNames(boolean newCheckNames)
    {
        checkNames = newCheckNames;
    }

    /**
	 * Set to use unique name matches for setting georeference information.
	 * @param newUpdateGeoref <CODE>true</CODE> to update all elements with
	 * matching names from the import file, or <CODE>false</CODE> to skip
	 * (default)
	 */
    public void setUpdateGeoref(boolean newUpdateGeoref)
    {
        updateGeoref = newUpdateGeoref;
    }

    /**
	 * Imports the features from the shape file.
	 * @return the number of features successfully imported, 0 if the user
	 * cancelled, or -1 on error.
	 * @exception Exception anything can go wrong
	 */
    public Integer importFeatures()
        throws Exception
    {
        try
        {
        	// Maps each created or matched element name to the feature id it came from. It is
        	// handed to GisImporter.importGeometry, and its key set drives the delineation update.
        	Map shapeFile_ElementName_To_GisElementId__Map = new HashMap();

            // Every path after this point, including errors, reaches basin.release() in the outer
            // finally block.
            Basin hb = basin.acquire();

            // get element collection for this type
            ElementSet es = null;
            java.util.List element_records_ = null;

            // Only the subbasin, reach and reservoir layers are looked up. For any other type
            // element_records_ stays null, so containsElement returns false and the replace prompt
            // never appears.
            if (type.equals(ElementType.SUBBASIN)) {
              es = hb.getGeometryLayers().getSubbasinLayer();
			} else if (type.equals(ElementType.REACH)) {
              es = hb.getGeometryLayers().getReachLayer();
            } else if (type.equals(ElementType.RESERVOIR)) {
              es = hb.getGeometryLayers().getReservoirLayer();
			}
            if (es != null) {
              element_records_ = es.getRecords();
            }

            int success_count = 0;

	        boolean user_defense_change_warning_the_georef_already_exists = false;

            hb.beginUpdate();
            try {

            // The file is opened by its canonical path and closed in the finally block below. That
            // happens before the modal prompt can appear.
            DataSource datasource = ogr.Open( file.getCanonicalPath() );
            if (datasource == null) {
                throw new FileNotFoundException(file.getPath());
            }

            try {

              // Only the first layer of the data source is read.
              OgrLayerReader olr = new OgrLayerReader( datasource.GetLayer( 0 ));

              for( Long gis_id : olr.getFeatureIds())
              {
                  Feature polygon_feature = olr.getFeature( gis_id );

                  String element_name = polygon_feature.GetFieldAsString(field);

                  // checkNames takes precedence, so updateGeoref only has an effect when
                  // checkNames is false.
                  if (checkNames) {

                	BasinElement2 be = hb.getElement(element_name);
                	if (be == null) {

                		shapeFile_ElementName_To_GisElementId__Map.put(hb.createElement( hb.createUniqueName( type, element_name ), type ).getName(), gis_id);

                	    success_count++;

                    } else if (be.getElementType() != type) {
                        // The name is taken by an element of another type. A unique name of the
                        // target type is created instead and a note goes to the display list.
                        String newname = hb.createUniqueName(type, null);
                        shapeFile_ElementName_To_GisElementId__Map.put( hb.createElement( newname, type ).getName(), gis_id );
                        success_count++;

                        String[] sub = { element_name, newname };
                        ErrorProcessor.notifyError( MessageFormat.format( Messages.getString( "GisFeatureWiz_ImportElementsSameName" ), sub ), ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
                    } else {
                        // an element with the same name and type already exists
                        String[] sub = { element_name, type.toString() };
                        // An element with this name and type already exists. Nothing is created or
                        // counted, and the feature gets no entry in the map.
                        ErrorProcessor.notifyError( MessageFormat.format( Messages.getString( "GisFeatureWiz_ImportComponentsSameName" ), sub ), ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
                    }
                  }

                  else if (updateGeoref) {
                	BasinElement2 be = hb.getElement(element_name);
                	if (be != null) {

                		// The flag only records that at least one record matched. The prompt below
                		// is shown at most once, however many features match.
                		if( containsElement( element_records_, element_name ) )
                		{
                			// it's already there. Warn the user, and ask if they want to replace. Only do this once.
                			user_defense_change_warning_the_georef_already_exists = true;
                		}

                        // In update mode only elements that already exist are mapped and counted.
                        // Unknown names are skipped silently.
                        shapeFile_ElementName_To_GisElementId__Map.put(element_name, gis_id);

                        success_count++;
                	}

                } // if updateGeoref

              } // for( Long gis_id

            } // do import and tidy up
            finally {
                datasource.delete();
            }

            if( user_defense_change_warning_the_georef_already_exists )
            {
                Object[] options ={ Messages.getString("GisFeatureWiz_ReplaceGeoref_Replace"), Messages.getString("GisFeatureWiz_ReplaceGeoref_Cancel") };

                JOptionPane pane = // create an option pane with the message
                new JOptionPane(Messages.getString("GisFeatureWiz_ReplaceGeoref_Message"),
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null, options); // no icon, custom option buttons


                final JDialog dialog;
                if (Hms.hmsFrame() != null) {
                  dialog = pane.createDialog(Hms.hmsFrame(), Messages.getString("GisFeatureWiz_ReplaceGeoref_Title"));
                } else {
                  dialog = pane.createDialog(null, Messages.getString("GisFeatureWiz_ReplaceGeoref_Title"));
                }
                // Because the dialog is modal, setVisible blocks until the user closes it, so
                // getValue below holds the final choice.
                dialog.setModal(true);
                dialog.setVisible(true);
                WindowUtilities.toFront(dialog);

                // closing the dialog without a choice counts as cancel
                Object option = pane.getValue();
                // getValue is null when the dialog is closed without pressing a button, CLOSED_OPTION after Escape.
                boolean cancel = !options[0].equals( option );

                if( cancel )
                {
                    // Elements created in the loop above stay in the basin; only the geometry
                    // import is skipped.
                    hb.endUpdate();
                    return 0;
                }
            }

            // Any positive count in the first three result slots counts as a change and triggers
            // the layer refresh and delineation update.
            int[] import_results = GisImporter.importGeometry(basin, file, type, shapeFile_ElementName_To_GisElementId__Map);

            // test for changes
            if( ( import_results[ 0 ] > 0 ) ||
                ( import_results[ 1 ] > 0 ) ||
                ( import_results[ 2 ] > 0 ) )
                {
                    hb.getGeometryLayers().refresh( type );
                	//------------------------------------------------------------
                	// Update DataStore.

                    ModelRegistry.getProject().updateBasinElementDelineation( hb.name(), shapeFile_ElementName_To_GisElementId__Map.keySet());
                    //------------------------------------------------------------
                }

            hb.endUpdate();

            // This counts elements created or matched, not geometries actually imported.
            return success_count;
            } catch (Exception | Error e) {
                hb.endUpdate();
                throw e;
            }

        } catch (Throwable t) {
            // Any failure, including Errors, is reported and turns into the -1 return below.
            ErrorProcessor.notifyError(t);
        } finally {
            basin.release();
        }

        return -1;
    }

    /**
	 * Invoked when the coordinate system selection completes. A
	 * <CODE>null</CODE> result reads the coordinate system from the import
	 * file. The import is submitted afterwards.
	 * @param result the SRS identifier, which may be <CODE>null</CODE>.
	 */
    @Override
    public void onComplete(String result)
    {
        // Only a null result reads the coordinate system from the import file. A non-null
        // identifier is not applied here.
        if (result == null) {
            try {
                String wkt = WktReader.readWkt(file.toString());
                // update basin coordinate system
                if (wkt != null) {
                    try {
                        basin.acquire().getSpatialProperties().setCoordinateSystem(wkt);
                    } finally {
                        basin.release();
                    }
                } else {
                    log.info( () -> "wkt is null" );
                }
            } catch( Exception e ) {
            	log.log( Level.SEVERE, e, e::getMessage );
            }
        }
        // The import is submitted even when the WKT is missing or could not be read.
        TaskExecutor.submitSingle(this);
    }


    /**
     * Tests whether the records contain an element with the given name.
     * @param gis_element_set the element records to search
     * @param element_raw_name the name to look for
     * @return <CODE>true</CODE> if a record with a matching name exists
     */
    public static boolean containsElement( List<ElementRecord> gis_element_set, String element_raw_name )
    {
    	// A null or empty record list, or a null or empty name, never matches.
    	if ( gis_element_set == null || gis_element_set.size() == 0 ) 											{ return false; }
    	if ( element_raw_name == null || element_raw_name.length() == 0 ) 										{ return false; }

    	for ( ElementRecord rec : gis_element_set )
    	{
    		String rec_name = rec.getName();
    		// Names are compared with the shared name comparator rather than String.equals.
    		if ( DataComparators.nameComparator().equals( rec_name, element_raw_name ) ) 								{ return true; }
    	}

    	return false;
    }


	@Override
	public Object call() throws Exception
	{
		return importFeatures();
	}

} // class FeatureImporter

// end of file
