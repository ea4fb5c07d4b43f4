package hms.model;

/**
 * A model the program can export to a file (ExportTask): a basin model, or a met model by its
 * project entry.
 */
public interface ModelObject {
}
