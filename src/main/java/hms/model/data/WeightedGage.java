package hms.model.data;

/** A precipitation gage that a met model's weighted-gages method uses, by its name. */
public class WeightedGage {

    private final String gageName;

    public WeightedGage(String gageName) {
        this.gageName = gageName;
    }

    public String getGageName() {
        return gageName;
    }
}
