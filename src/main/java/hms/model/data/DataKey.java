package hms.model.data;

/** Keys of the named lists of settings a met model keeps (MetModel.getSettings). */
public enum DataKey {
    /** The gages of the weighted-gages precipitation method, as WeightedGage entries. */
    WEIGHTED_GAGES
}
