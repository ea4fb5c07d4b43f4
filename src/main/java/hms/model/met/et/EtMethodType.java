package hms.model.met.et;

/** The evapotranspiration methods a met model can be given by type (MetModel.setEtMethod). */
public enum EtMethodType
{
    /** Hamon's method over gridded temperature. */
    GRIDDED_HAMON
}
