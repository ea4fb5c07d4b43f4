/*
 * Decides whether a path names an existing HEC-DSS file, first by extension and file checks and
 * then by opening it with the HEC-DSS library.
 */
package hms.dss.migrate;

import hec.heclib.dss.HecDSSFileAccess;

import java.nio.file.Files;
import java.nio.file.Path;

public class DssFileChecker {


  /**
   * Checks to see if the specified path is a DSS file. A DSS file *must* have an extension of ".dss"
   * and the file must exist on the file system. The file is then opened with the HEC-DSS library; if
   * the severe error flag has been set for the file, then it was not an HEC-DSS file.
   *
   * @param fileName the pathname
   * @return true, if the path specifies a DSS file, otherwise false
   */
  public static boolean isValidDssFile(String fileName) {
    // basic check on filename and existence of file
    if (!fileName.toLowerCase().matches(".*\\.dss")) return false;
    var file = Path.of(fileName);
    if (!(Files.isRegularFile(file) && Files.exists(file))) return false;


    // The file is opened and its severe-error flag read; done is called before the flag is acted
    // on, and on failure the flag is cleared before false is returned.
    var access = new HecDSSFileAccess(fileName);
    var severe = access.checkForSevereFileError();
    access.done();
    if (severe) {
      access.clearSevereError();
      return false;
    }
    return true;
  }
}
