package app.reach;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * Checks if the names of the given list of reaches match the names
 * of the features in the subbasin2d layer
 */
public class SubbasinValidator{
    // The path to the features container
    private final String path;

    // A list of reaches in memory
    private final List<Environment> reaches;

    SubbasinValidator(SubbasinValidatorBuilder builder){
        path = builder.path;
        reaches = builder.reaches;
    }

    public static SubbasinValidatorBuilder builder(){
        return new SubbasinValidatorBuilder();
    }

    /**
     * Returns true if the layer items match
     *
     * @return boolean
     */
    public boolean matchesSubbasins(){
        // read features
        Driver driver = ogr.GetDriverByName("SQLITE");
        DataSource source = driver.Open(path);
        // Reach names are compared with the features of subbasin2d, not reach2d.
        Layer layer = source.GetLayer("subbasin2d");
        // The native handles are released in finally, whether or not reading throws.
        try{
            Set<String> featureNames = new HashSet<>();
            Feature feature = layer.GetNextFeature();
            while(feature != null){
                featureNames.add(feature.GetFieldAsString("name"));
                feature = layer.GetNextFeature();
            }
            // read reaches
            Set<String> reachNames = reaches.stream().map(Environment::getName)
                    .collect(Collectors.toSet());
            // Both sets hold distinct names, so containment plus equal size means the sets are
            // equal. Example: reaches {A,B} against features {A,B,C} fails on containment.
            return reachNames.containsAll(featureNames) && reachNames.size() == featureNames.size();
        } finally{
            driver.delete();
            source.delete();
            layer.delete();
        }
    }
}
