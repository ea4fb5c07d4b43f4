package hms.model.met.temperature;

/** A slice of the gridded temperature method and the number of its steps with no value. */
class SliceMissingCount {

    final ElementComputer slice;

    int missingCount;

    SliceMissingCount(ElementComputer slice) {
        this.slice = slice;
    }
}
