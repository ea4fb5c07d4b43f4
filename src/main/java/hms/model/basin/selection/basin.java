package hms.model.basin.selection;

/**
 * The current selection on a basin map, as ModelRegistry.setSelection records it and passes it to
 * its listeners (RegistryListener.onSelectionChanged). The registry only stores, compares (by
 * identity) and clears it; setBasin clears it whenever the basin changes.
 */
public class basin {
}
