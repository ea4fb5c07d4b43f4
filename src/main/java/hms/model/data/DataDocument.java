package hms.model.data;

/**
 * 003's name for the project's paired-data store (hms.model.data.paired.PairedDataManager, which
 * implements it); DataDocumentListener listens to it.
 */
public interface DataDocument
{
}
