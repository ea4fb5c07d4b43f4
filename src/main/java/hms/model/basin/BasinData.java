package hms.model.basin;

/**
 * The data of a basin element as an editor watches it (every model element is one), through a
 * {@link BasinDataListener}.
 */
public interface BasinData {
}
