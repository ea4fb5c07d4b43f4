/*
 * A small replacement of an outside library class (hec.heclib.grid.AlbersInfo), written from the
 * project's own calls; only the members the project uses, plus the stored form GriddedData needs.
 *
 * The header of a grid in an Albers equal-area conic projection in metres on NAD83, by default
 * the standard hydrologic grid of the United States (parallels 29.5 and 45.5 N, origin 23 N
 * 96 W, no false easting or northing).
 */
package hec.heclib.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

public class AlbersInfo extends GridInfo {

    private double firstStandardParallel = 29.5;
    private double secondStandardParallel = 45.5;
    private double latitudeOfOrigin = 23.0;
    private double centralMeridian = -96.0;
    private double falseEasting;
    private double falseNorthing;

    public AlbersInfo() {
    }

    public AlbersInfo(AlbersInfo other) {
        super(other);
        this.firstStandardParallel = other.firstStandardParallel;
        this.secondStandardParallel = other.secondStandardParallel;
        this.latitudeOfOrigin = other.latitudeOfOrigin;
        this.centralMeridian = other.centralMeridian;
        this.falseEasting = other.falseEasting;
        this.falseNorthing = other.falseNorthing;
    }

    @Override
    public String getSpatialReferenceSystem() {
        return String.format(Locale.ROOT, "PROJCS[\"USA_Contiguous_Albers_Equal_Area_Conic_USGS_version\","
                + "GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\","
                + "SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],"
                + "UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Albers\"],"
                + "PARAMETER[\"False_Easting\",%s],PARAMETER[\"False_Northing\",%s],"
                + "PARAMETER[\"Central_Meridian\",%s],PARAMETER[\"Standard_Parallel_1\",%s],"
                + "PARAMETER[\"Standard_Parallel_2\",%s],PARAMETER[\"Latitude_Of_Origin\",%s],"
                + "UNIT[\"Meter\",1.0]]",
                falseEasting, falseNorthing, centralMeridian, firstStandardParallel,
                secondStandardParallel, latitudeOfOrigin);
    }

    @Override
    int kind() {
        return ALBERS;
    }

    @Override
    void writeExtra(DataOutputStream out) throws IOException {
        out.writeDouble(firstStandardParallel);
        out.writeDouble(secondStandardParallel);
        out.writeDouble(latitudeOfOrigin);
        out.writeDouble(centralMeridian);
        out.writeDouble(falseEasting);
        out.writeDouble(falseNorthing);
    }

    @Override
    void readExtra(DataInputStream in) throws IOException {
        firstStandardParallel = in.readDouble();
        secondStandardParallel = in.readDouble();
        latitudeOfOrigin = in.readDouble();
        centralMeridian = in.readDouble();
        falseEasting = in.readDouble();
        falseNorthing = in.readDouble();
    }
}
