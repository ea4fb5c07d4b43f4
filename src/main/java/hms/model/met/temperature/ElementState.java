package hms.model.met.temperature;

/**
 * The state of one element while a temperature method computes the run: the element's computer
 * and the number of steps whose temperature is missing.
 */
class ElementState {

    final ElementComputer computer;

    int missingCount;

    ElementState(ElementComputer computer) {
        this.computer = computer;
    }
}
