/*
 * Resolves groups inside an HDF5 file by path and reads the root group's "Projection" attribute.
 * The three group methods share one way of building a path: each name in the array is appended to
 * the start group's full name, with a "/" added only when the path does not already end in one.
 * For example, start "/" with {"a","b"} gives "/a/b", and start "/x" gives "/x/a/b". Every
 * exception is printed rather than thrown, so callers see a null, a false or an empty string
 * instead.
 */
package hms.fileutil;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Hdf5Helper {
    /**
     * Returns the named Group below the start group if it exists.
     * Otherwise creates it.
     */
    public static Group getOrCreateGroup(FileFormat file, Group startGroup, String[] groups) {
        
        // Stays null when the array is empty, so no group is returned in that case.
        Group group = null;
        Group parentGroup = startGroup;
        StringBuilder fullName = new StringBuilder(startGroup.getFullName());
        String seperator = "/";
        try {
            
            for (String next : groups) {
                if (fullName.lastIndexOf(seperator) < fullName.length() - 1) {
                    fullName.append(seperator);
                }
                fullName.append(next);
                // Each level is looked up by its full path and created under the previous level
                // only when missing, so existing groups are reused and only the missing tail of
                // the path is created.
                group = (Group) file.get(fullName.toString());
                if (group==null) {
                    group = file.createGroup(next,parentGroup);
                }
                // On an exception part way through, the last group reached or created so far is
                // returned.
                parentGroup = group;
            }
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return group;
    }
    
    /**
     * Deletes the named group below the start group if it exists.
     */
    public static void deleteGroup(FileFormat file, Group startGroup, String[] groups) {

        Group group = null;
        StringBuilder fullName = new StringBuilder(startGroup.getFullName());
        String seperator = "/";
        try {

            for (String next : groups) {
                if (fullName.lastIndexOf(seperator) < fullName.length() - 1) {
                    fullName.append(seperator);
                }
                fullName.append(next);
            
            }
            // Only the last group of the path is deleted; the groups above it are left in place.
            group = (Group) file.get(fullName.toString());
            if (group != null) {
                file.delete(group);
            }
            

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Checks whether the named group below the start group exists.
     */
    public static Boolean groupExists(FileFormat file, Group startGroup, String[] groups) {

        Group group = null;
        StringBuilder fullName = new StringBuilder(startGroup.getFullName());
        String seperator = "/";
        try {

            for (String next : groups) {
                if (fullName.lastIndexOf(seperator) < fullName.length() - 1) {
                    fullName.append(seperator);
                }
                fullName.append(next);
            
            }
            // With an empty array this checks the start group's own path. An exception also ends
            // in false.
            group = (Group) file.get(fullName.toString());
            if (group != null) {
                return true;
            }
            

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
       
    /**
     * Returns the projection packed in the file
     * by traversing the root group
     */
    public static String readProjection(String filename) {
        // Returned unchanged when the HDF5 format is unavailable, when reading fails, or when no
        // non-empty "Projection" value is found.
        String projection = "";
        
        FileFormat fileFormat = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        if (fileFormat == null) {
            ErrorProcessor.notifyError(17952, new Object[] {filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        else {
           FileFormat myHdf5=null;
           try {
               Group root=null;
               myHdf5 = fileFormat.createInstance(filename, FileFormat.READ);
               myHdf5.open();
               
               root = (Group) myHdf5.get("/");
               List metaList = root.getMetadata();
               
               for (Object nextObj:metaList) {
                   Attribute nextAtt = (Attribute) nextObj;
                   // The name is matched ignoring case, and the first attribute with a non-empty
                   // first string wins.
                   if (nextAtt.getName().equalsIgnoreCase("Projection")) {
                       String[] vals = (String[]) nextAtt.getValue();
                       if (!vals[0].isEmpty()) {
                           projection = vals[0];
                           break;
                       }
                       
                   }
               }
           }
           catch (Exception e) {
               System.out.println("An exception occurred while reading data from HDF5 file: "+ filename);
               e.printStackTrace();
           }
           finally {
               // The file is opened read-only and closed here whether or not reading succeeded.
               try {if (myHdf5!=null)myHdf5.close(); }catch (Exception e) {Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); } // This exception can be ignored.
           }
        }
        
         return projection;
    }
}
