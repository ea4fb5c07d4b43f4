package hms.model.basin.sediment;

/**
 * The erosion parameters of a basin's model settings (BasinSettings.getErosionParams). No
 * parameter is read from them yet; the subbasins' erosion methods hold their own.
 */
public class ErosionParams
{
}
