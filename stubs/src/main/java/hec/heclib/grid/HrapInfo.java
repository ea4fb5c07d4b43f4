/*
 * A small replacement of an outside library class (hec.heclib.grid.HrapInfo), written from the
 * project's own calls; only the members the project uses, plus the stored form GriddedData needs.
 *
 * The header of a grid on the HRAP grid: a polar stereographic projection on a sphere of radius
 * 6371200 m, true at 60 N, centred on 105 W, with cells of 4762.5 m counted from the HRAP origin
 * (401 cells west and 1601 cells south of the pole), so a cell index times the cell size is a
 * projected coordinate.
 */
package hec.heclib.grid;

public class HrapInfo extends GridInfo {

    public HrapInfo() {
    }

    public HrapInfo(HrapInfo other) {
        super(other);
    }

    @Override
    public String getSpatialReferenceSystem() {
        return "PROJCS[\"HRAP_Polar_Stereographic\",GEOGCS[\"GCS_Sphere_HRAP\","
                + "DATUM[\"D_Sphere_HRAP\",SPHEROID[\"Sphere_HRAP\",6371200.0,0.0]],"
                + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
                + "PROJECTION[\"Stereographic_North_Pole\"],PARAMETER[\"False_Easting\",1909762.5],"
                + "PARAMETER[\"False_Northing\",7624762.5],PARAMETER[\"Central_Meridian\",-105.0],"
                + "PARAMETER[\"Standard_Parallel_1\",60.0],UNIT[\"Meter\",1.0]]";
    }

    @Override
    int kind() {
        return HRAP;
    }
}
