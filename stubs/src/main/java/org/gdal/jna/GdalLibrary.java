/*
 * Part of the replacement of GDAL's Java binding (org.gdal.gdal, ogr, osr, gdalconst), written
 * from the project's own calls: the C functions of Debian's libgdal (GDAL 3.6) that the
 * replacement calls, mapped through JNA. GDAL itself does all the work. Loading the library
 * registers all its raster and vector drivers once.
 */
package org.gdal.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Map;

/**
 * The libgdal C functions used by the replacement. Handles are plain pointers.
 */
public interface GdalLibrary extends Library {

    /** The loaded library, with all drivers registered. */
    GdalLibrary C = Loader.load();

    int CE_Failure = 3;
    int GF_Read = 0;
    int GF_Write = 1;
    int wkbNDR = 1;

    final class Loader {
        private Loader() {
        }

        private static GdalLibrary load() {
            // GDAL's strings are UTF-8.
            final Map<String, Object> options = Map.of(Library.OPTION_STRING_ENCODING, "UTF-8");
            GdalLibrary library;
            try {
                library = Native.load("gdal", GdalLibrary.class, options);
            } catch (UnsatisfiedLinkError e) {
                // Debian ships only the versioned name (libgdal32).
                library = Native.load("libgdal.so.32", GdalLibrary.class, options);
            }
            library.GDALAllRegister();
            // The project finds its own non-spatial tables (the statistics) in the layer list of
            // a SQLite data source, as the binding it was written for listed them.
            library.CPLSetConfigOption("SQLITE_LIST_ALL_TABLES", "YES");
            return library;
        }
    }

    // Library and errors

    void GDALAllRegister();

    void CPLSetConfigOption(String key, String value);

    void CPLErrorReset();

    String CPLGetLastErrorMsg();

    void CPLError(int errorClass, int errorNumber, String format, Object... args);

    void VSIFree(Pointer p);

    // Drivers and datasets

    Pointer GDALGetDriverByName(String name);

    Pointer GDALOpen(String name, int access);

    Pointer GDALCreate(Pointer driver, String name, int xSize, int ySize, int bands, int type,
        String[] options);

    void GDALClose(Pointer dataset);

    void GDALFlushCache(Pointer dataset);

    String GDALGetDescription(Pointer object);

    int GDALGetRasterXSize(Pointer dataset);

    int GDALGetRasterYSize(Pointer dataset);

    int GDALGetRasterCount(Pointer dataset);

    Pointer GDALGetRasterBand(Pointer dataset, int band);

    int GDALGetGeoTransform(Pointer dataset, double[] transform);

    int GDALSetGeoTransform(Pointer dataset, double[] transform);

    String GDALGetProjectionRef(Pointer dataset);

    int GDALSetProjection(Pointer dataset, String wkt);

    int GDALGetDataTypeSize(int type);

    int GDALGetDataTypeSizeBytes(int type);

    // Bands

    int GDALRasterIO(Pointer band, int rwFlag, int xOff, int yOff, int xSize, int ySize,
        byte[] buffer, int bufXSize, int bufYSize, int bufType, int pixelSpace, int lineSpace);

    int GDALRasterIO(Pointer band, int rwFlag, int xOff, int yOff, int xSize, int ySize,
        short[] buffer, int bufXSize, int bufYSize, int bufType, int pixelSpace, int lineSpace);

    int GDALRasterIO(Pointer band, int rwFlag, int xOff, int yOff, int xSize, int ySize,
        float[] buffer, int bufXSize, int bufYSize, int bufType, int pixelSpace, int lineSpace);

    int GDALRasterIO(Pointer band, int rwFlag, int xOff, int yOff, int xSize, int ySize,
        double[] buffer, int bufXSize, int bufYSize, int bufType, int pixelSpace, int lineSpace);

    int GDALSetRasterNoDataValue(Pointer band, double value);

    double GDALGetRasterNoDataValue(Pointer band, IntByReference success);

    void GDALComputeRasterMinMax(Pointer band, int approxOk, double[] minMax);

    int GDALFlushRasterCache(Pointer band);

    // Utilities (gdalwarp, gdal_translate, rasterize)

    Pointer GDALWarpAppOptionsNew(String[] argv, Pointer forBinary);

    void GDALWarpAppOptionsFree(Pointer options);

    Pointer GDALWarp(String destination, Pointer destinationDataset, int sourceCount,
        Pointer[] sources, Pointer options, IntByReference usageError);

    Pointer GDALTranslateOptionsNew(String[] argv, Pointer forBinary);

    void GDALTranslateOptionsFree(Pointer options);

    Pointer GDALTranslate(String destination, Pointer source, Pointer options,
        IntByReference usageError);

    int GDALRasterizeLayers(Pointer dataset, int bandCount, int[] bands, int layerCount,
        Pointer[] layers, Pointer transformer, Pointer transformArg, double[] burnValues,
        String[] options, Pointer progress, Pointer progressArg);

    // Vector drivers and data sources

    Pointer OGRGetDriverByName(String name);

    Pointer OGROpen(String name, int update, Pointer driverOut);

    Pointer OGR_Dr_Open(Pointer driver, String name, int update);

    Pointer OGR_Dr_CreateDataSource(Pointer driver, String name, String[] options);

    void OGR_DS_Destroy(Pointer dataSource);

    int OGR_DS_GetLayerCount(Pointer dataSource);

    Pointer OGR_DS_GetLayer(Pointer dataSource, int index);

    Pointer OGR_DS_GetLayerByName(Pointer dataSource, String name);

    Pointer OGR_DS_CreateLayer(Pointer dataSource, String name, Pointer srs, int geometryType,
        String[] options);

    int OGR_DS_DeleteLayer(Pointer dataSource, int index);

    Pointer OGR_DS_CopyLayer(Pointer dataSource, Pointer layer, String name, String[] options);

    int GDALDatasetStartTransaction(Pointer dataset, int force);

    int GDALDatasetCommitTransaction(Pointer dataset);

    // Layers

    Pointer OGR_L_GetNextFeature(Pointer layer);

    Pointer OGR_L_GetFeature(Pointer layer, long fid);

    int OGR_L_CreateFeature(Pointer layer, Pointer feature);

    int OGR_L_DeleteFeature(Pointer layer, long fid);

    int OGR_L_CreateField(Pointer layer, Pointer field, int approxOk);

    int OGR_L_DeleteField(Pointer layer, int field);

    Pointer OGR_L_GetLayerDefn(Pointer layer);

    Pointer OGR_L_GetSpatialRef(Pointer layer);

    String OGR_L_GetName(Pointer layer);

    int OGR_L_TestCapability(Pointer layer, String capability);

    int OGR_FD_GetFieldCount(Pointer featureDefn);

    int OGR_FD_GetFieldIndex(Pointer featureDefn, String name);

    Pointer OGR_Fld_Create(String name, int type);

    void OGR_Fld_Destroy(Pointer field);

    // Features

    Pointer OGR_F_Create(Pointer featureDefn);

    void OGR_F_Destroy(Pointer feature);

    long OGR_F_GetFID(Pointer feature);

    int OGR_F_SetFID(Pointer feature, long fid);

    int OGR_F_GetFieldIndex(Pointer feature, String name);

    String OGR_F_GetFieldAsString(Pointer feature, int field);

    double OGR_F_GetFieldAsDouble(Pointer feature, int field);

    int OGR_F_GetFieldAsInteger(Pointer feature, int field);

    void OGR_F_SetFieldString(Pointer feature, int field, String value);

    void OGR_F_SetFieldInteger(Pointer feature, int field, int value);

    void OGR_F_SetFieldDouble(Pointer feature, int field, double value);

    int OGR_F_SetGeometry(Pointer feature, Pointer geometry);

    Pointer OGR_F_GetGeometryRef(Pointer feature);

    // Geometries

    Pointer OGR_G_CreateGeometry(int type);

    void OGR_G_DestroyGeometry(Pointer geometry);

    int OGR_G_CreateFromWkb(byte[] wkb, Pointer srs, PointerByReference geometry, int bytes);

    int OGR_G_WkbSize(Pointer geometry);

    int OGR_G_ExportToWkb(Pointer geometry, int byteOrder, byte[] buffer);

    void OGR_G_AddPoint_2D(Pointer geometry, double x, double y);

    int OGR_G_AddGeometry(Pointer geometry, Pointer other);

    int OGR_G_Transform(Pointer geometry, Pointer transformation);

    int OGR_G_GetGeometryType(Pointer geometry);

    double OGR_G_Area(Pointer geometry);

    int OGR_G_Centroid(Pointer geometry, Pointer point);

    Pointer OGR_G_Clone(Pointer geometry);

    void OGR_G_GetEnvelope(Pointer geometry, double[] envelope);

    int OGR_G_GetPointCount(Pointer geometry);

    int OGR_G_GetCoordinateDimension(Pointer geometry);

    void OGR_G_GetPoint(Pointer geometry, int index, double[] x, double[] y, double[] z);

    double OGR_G_GetX(Pointer geometry, int index);

    double OGR_G_GetY(Pointer geometry, int index);

    Pointer OGR_G_Intersection(Pointer geometry, Pointer other);

    Pointer OGR_G_Buffer(Pointer geometry, double distance, int quadSegments);

    Pointer OGR_G_ForceToMultiPolygon(Pointer geometry);

    // Spatial references and transformations

    Pointer OSRNewSpatialReference(String wkt);

    void OSRRelease(Pointer srs);

    int OSRImportFromWkt(Pointer srs, PointerByReference wkt);

    int OSRImportFromEPSG(Pointer srs, int code);

    void OSRSetAxisMappingStrategy(Pointer srs, int strategy);

    int OSRExportToWkt(Pointer srs, PointerByReference wkt);

    int OSRExportToPrettyWkt(Pointer srs, PointerByReference wkt, int simplify);

    int OSRIsSame(Pointer srs, Pointer other);

    Pointer OSRCloneGeogCS(Pointer srs);

    double OSRGetLinearUnits(Pointer srs, PointerByReference name);

    Pointer OCTNewCoordinateTransformation(Pointer source, Pointer target);

    void OCTDestroyCoordinateTransformation(Pointer transformation);

    /**
     * Copies a string GDAL allocated for the caller and frees it.
     */
    static String takeString(PointerByReference out) {
        final Pointer p = out.getValue();
        if (p == null) {
            return null;
        }
        // The text is copied into a Java string before VSIFree releases GDAL's buffer, because
        // reading p after the free would touch released memory.
        final String s = p.getString(0, "UTF-8");
        C.VSIFree(p);
        return s;
    }

    /**
     * GDAL's message for the last failure, or the given text when it has none.
     */
    static String lastError(String fallback) {
        final String message = C.CPLGetLastErrorMsg();
        // CPLGetLastErrorMsg gives an empty string, not null, when no error is pending, so the
        // empty check is what picks the fallback in practice.
        return message == null || message.isEmpty() ? fallback : message;
    }
}
