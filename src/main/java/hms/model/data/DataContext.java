package hms.model.data;

/**
 * The data a copied met model computes with: a precipitation method copies each subbasin's
 * computation into a new met model with the context of that model's data. The methods take it
 * as given and pass it on; none reads it yet.
 */
public class DataContext {
}
