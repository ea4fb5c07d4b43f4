/*
 * Lists four data categories that callers can select by.
 */
package hms.model.data;

public enum DataCategory
{
	ALL,
	HYDRO,
	QUALITY,
	SEDIMENT
}
