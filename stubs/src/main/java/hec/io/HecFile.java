/*
 * A plain stand-in for an outside library interface (hec.io.HecFile), written from the project's
 * own calls: the type the project's local file class (hms.fileutil.HecLocalFile) implements.
 * Nothing calls through it, so it declares no members.
 */
package hec.io;

public interface HecFile {
}
