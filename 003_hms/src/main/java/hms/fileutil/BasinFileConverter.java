package hms.fileutil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

/**
 * This is a utility class intended for converting a legacy hms basin file into the
 * new xml format.
 */
public class BasinFileConverter {

    /**
     * Convert a legacy format basin file into an xml format basin file.
     * 
     * Only a subset of the commands are included in the conversion.  The subset
     * of commands covers the objects like subbasin, reach, 
     * junction, reservoir, source, etc. and the basin schematic properties.
     * 
     * @param sourceName Full path of the file to be converted.
     * @param destination Full path of the location to store the converted file.
     * @param overWriteExisting This allows the calling method to indicate whether
     *                          to overwrite an existing file with the same name or not.
     * @return Returns a code indicating the status of the conversion process.
     */
    public static int convertBasinFile(String sourceName, String destination, boolean overWriteExisting ) {
        
        // The method reaches its end with 0 even when no "Basin" record was found, and with -6
        // when writing the document failed. The early returns are: -1 unreadable source, -2 empty
        // destination, -3 existing file with overwrite off, -4 source not opened, -5 destination
        // not opened.
        int status = 0;
        
        // Validate source
        File sourceFile = new File(sourceName);
        if (!sourceFile.canRead()) {
            return -1;
        }
        
        // Validate destination
        boolean overwrite = overWriteExisting;
        if (destination == null || destination.length() < 1) {
            return -2;
        }
        
        // This matches only the trailing characters, ignoring case, so a name ending in "xml" with
        // no dot also passes unchanged.
        if (!destination.toLowerCase().endsWith("xml")) {
            String baseName = DataTimeUtil.joinPath(DataTimeUtil.getDirectory(destination), DataTimeUtil.getBaseName(destination));
            String extension = DataTimeUtil.getExtension(destination);
            destination = DataTimeUtil.withExtension(baseName, DataTimeUtil.appendExtension(extension, "xml"));
        }
        
        // The existence test runs after the rename, so the overwrite rule applies to the path
        // actually written.
        File destinationFile = new File(destination);
        if (destinationFile.exists()) {
            if (overwrite == false) {
                return -3;
            }
        }
       
        // Begin conversion
        BufferedReader reader = null;
        XMLOutputter xmlOutputter = null;
        BufferedOutputStream bos = null; 
        Document jdomDoc = null;
       
        try {
            reader = new BufferedReader(new FileReader(sourceFile));
        } catch (FileNotFoundException e) {
            return -4;
        }
        
        // The prefix is empty, so this is a default namespace. Children are created with their
        // parent's namespace so they serialize unprefixed, with no xmlns="" of their own.
        Namespace namespace = Namespace.getNamespace("", "http://www.hydrology.example/software/basin-model");
        if (reader != null) {         
            PropertyEntry rec = null;
            Element rootElement = null;
            List<PropertyEntry>records = new ArrayList<>();
            // The loop runs while readBlock reports a positive count. The first record in the list
            // is treated as the block's head.
            int n = DataTimeUtil.readBlock(reader, records, false, true); 
            while (n > 0) { // read the file block by block
                rec = records.get(0);
                // The used flag is what keeps records claimed by an earlier block, or by a
                // recursive call, from being emitted twice.
                if (rec.used) { // this one has already been used
                    continue;
                }
                // A "Basin" block creates the root and the document. Blocks read before it are
                // dropped by the null check below. A second "Basin" block replaces both, so only
                // the last basin is written.
                if (rec.name.equalsIgnoreCase("Basin")) {
                    rootElement = new Element("basin", namespace);
                    jdomDoc = new Document(rootElement);
                    rootElement.setAttribute("name", rec.value);
                    rec.used = true;
                    // The remaining records of the Basin block go under "header", not directly
                    // under the root.
                    Element mainElement = new Element("header", namespace);
                    rootElement.addContent(mainElement);
                    addBasinElements(records, mainElement);
                }
                else {
                    // Add to parent element  
                    if (rootElement != null) {    
                        addBasinElements(records, rootElement);   
                    }
                }
                n = DataTimeUtil.readBlock(reader, records, false, true);
            }
            try {
                reader.close();
            } catch (IOException e) {
               Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); // This exception can be ignored.
            }
        }
        
        // Write Document to disk
        if (jdomDoc!=null) {
            try {
                
                File newFile = new File(destination);
                FileOutputStream os= new FileOutputStream(newFile);
           
                bos = new BufferedOutputStream(os);
            } catch (FileNotFoundException e) {
               // An unwritable destination, such as a missing directory, gives -5, and the
               // document is discarded.
               return -5;
            }

            if (bos!=null) {
                xmlOutputter = new XMLOutputter();
                Format format = Format.getPrettyFormat();
                // The output starts directly with the root element, with no XML declaration line.
                format.setOmitDeclaration(true);
                xmlOutputter.setFormat(format);
                try {
                   // A write failure is logged and the caller receives status -6.
                   xmlOutputter.output(jdomDoc, bos);
                } catch (IOException e) {
                   Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
                   status = -6;
                }
                finally { // make sure we close the file. This will flush the buffers anyway
                    try {
                        bos.close();
                    } catch (IOException e) {
                        Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); // This exception can be ignored.
                    }
                }
           }
        }

        return status;
    }

    /**
     * The method commands of a subbasin's erosion and second plane (canopy, surface, loss), a reach's
     * channel loss and sediment, a reservoir's sediment.
     */
    private static final List<String> METHODS = List.of("erosion", "canopy2", "surface2", "lossrate2", "channelloss",
            "routesediment", "sedimentmethod");

    /**
     * The keyword as an XML element name: characters no XML name may hold ("Manning's n") are left
     * out, and one that no name may start with ("2D Connection Name") is preceded by "_".
     */
    private static String xmlName(String keyword) {
        return keyword.replaceAll("[^\\w.-]", "").replaceFirst("^(?=[\\d.-])", "_");
    }

    /** An "End ..." record that closes a level: one with no value ("End Diameter: 0.008" is a value). */
    private static boolean closes(PropertyEntry record) {
        return record.name.toLowerCase().startsWith("end") && record.value.isEmpty();
    }

    /**
     * Whether a closing "End ..." record after the i-th record that is not yet used closes it (ends
     * with its name), before the block's own "End:" or the End of the level it stands in (a
     * structure's "Conduit Outlet" is closed by neither); the blocks nested in it close first.
     */
    private static boolean closedLater(List<PropertyEntry> records, int i, String level) {
        String name = records.get(i).name.toLowerCase();
        for (int j = i + 1; j < records.size(); j++) {
            String end = records.get(j).name.toLowerCase();
            if (!records.get(j).used && closes(records.get(j))) {
                if (end.length() <= 3 || xmlName(end.substring(3).trim()).equalsIgnoreCase(level)) {
                    return false;
                }
                if (name.endsWith(end.substring(3).trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Add the next level of elements to a level and mark them as used in the group of 
     * records for processing.
     */
    private static void addBasinElements(List<PropertyEntry> parmRecords, Element mainElement) {
        
        // This walks the flat record list recursively. Each call adds the unused records as
        // children of mainElement until it meets an "End..." record, or until a method command
        // arrives inside a method element. Consumed records are flagged used so outer levels skip
        // them.
        PropertyEntry rec = null;
        Element element = null;
        // A node or schematic head record becomes the container, and the recursive call collects
        // the records that follow as its children.
        rec = parmRecords.get(0);
        // Add this parm record as the main element 
        if (!rec.used) {  
            if (rec.name.equalsIgnoreCase("Diversion") || 
                    rec.name.equalsIgnoreCase("Junction") ||
                    rec.name.equalsIgnoreCase("Reach") ||
                    rec.name.equalsIgnoreCase("Reservoir") ||
                    rec.name.equalsIgnoreCase("Sink") ||
                    rec.name.equalsIgnoreCase("Source") ||
                    rec.name.equalsIgnoreCase("Subbasin") ||
                    rec.name.equalsIgnoreCase("BreakPoint")) {
                element = new Element(rec.name, mainElement.getNamespace());
                element.setAttribute("name", rec.value);
                mainElement.addContent(element);
                rec.used = true;
                addBasinElements(parmRecords, element);
            }
            else if (rec.name.equalsIgnoreCase("BasinSchematicProperties") ||
                    rec.name.equalsIgnoreCase("BasinSpatialProperties")) {
                element = new Element(rec.name, mainElement.getNamespace());
                mainElement.addContent(element);
                rec.used = true;
                addBasinElements(parmRecords, element);
                
            }
        }
      
        // Now go through remainder of block and add elements for these as well.
        int len = parmRecords.size();
        // len is fixed on entry. Recursion only sets used flags and never changes the list size,
        // so the bound stays valid.
        for (int i=0; i<len; i++) {
            rec = parmRecords.get(i);
            if (rec.used) continue;
           
            String name = rec.name; 
            // Any name starting with "end" in any case and with no value closes this level. It is
            // marked used so the enclosing level does not stop on it too.
            if (closes(rec)) {
                rec.used = true;
                break;
            }
            
              // Node types
            //   Diversion, Junction, Reach, Reservoir, Sink, Source, Subbasin
            
            // Element types with sub elements
            //   Diverter, Route, Canopy, Surface, LossRate, Transform, Baseflow, Erosion,
            //   ChannelLoss, RouteSediment, SedimentMethod, Conduit, Spillway, DamTop,
            //   DamBreach, SpillwayGate, Pump, GateControl, and a command closed by its own End
            
            // All other commands become elements without sub elements.
            
            if (name.equalsIgnoreCase("Diverter") ||
                   name.equalsIgnoreCase("Route") ||
                   name.equalsIgnoreCase("Canopy") ||
                   name.equalsIgnoreCase("Surface") ||
                   name.equalsIgnoreCase("LossRate") ||
                   name.equalsIgnoreCase("Transform") ||
                   name.equalsIgnoreCase("Baseflow") ||
                   METHODS.contains(name.toLowerCase())) {
                
                String currentName = mainElement.getName();
                // A method command is not nested inside another method element;
                // hand it back to the calling level.
                if ((currentName.equalsIgnoreCase("Canopy")) ||
                        (currentName.equalsIgnoreCase("Surface")) ||
                        (currentName.equalsIgnoreCase("LossRate")) ||
                        (currentName.equalsIgnoreCase("Transform")) ||
                        (currentName.equalsIgnoreCase("Route")) ||
                        METHODS.contains(currentName.toLowerCase()) ||
                                   (currentName.equalsIgnoreCase("Baseflow"))) {
                    // The record is left unused so the caller's loop adds it as a sibling. For
                    // example, "Surface" arriving inside "Canopy" becomes a second child of the
                    // subbasin.
                    return;
                }
                
                element = new Element(rec.name, mainElement.getNamespace());
                String method = rec.value;
                // For method commands the record value goes into a "method" attribute, not into
                // text.
                element.setAttribute("method", method);
                mainElement.addContent(element);
                rec.used = true;
                addBasinElements(parmRecords, element);

            }
            else if (rec.name.equalsIgnoreCase("Conduit") ||
                    rec.name.equalsIgnoreCase("Spillway") ||
                    rec.name.equalsIgnoreCase("DamTop") ||
                    rec.name.equalsIgnoreCase("Pump") ||
                    rec.name.equalsIgnoreCase("DamBreach") ||
                    rec.name.equalsIgnoreCase("SpillwayGate") ||
                    rec.name.equalsIgnoreCase("GateControl")) {
                // These carry a "type" attribute and their own sub elements.
                
                element = new Element(rec.name, mainElement.getNamespace());
                String type = rec.value;
                element.setAttribute("type", type);
                mainElement.addContent(element);
                rec.used = true;
                addBasinElements(parmRecords, element);               
            }
            else if (closedLater(parmRecords, i, mainElement.getName())) {
                // A command closed by its own "End ..." record (Sediment Properties ... End
                // Sediment Properties) holds the records up to it.
                element = new Element(xmlName(rec.name), mainElement.getNamespace());
                if (!rec.value.isEmpty()) {
                    element.setAttribute("type", rec.value);
                }
                mainElement.addContent(element);
                rec.used = true;
                addBasinElements(parmRecords, element);
            }
            else {
                element = new Element(xmlName(rec.name), mainElement.getNamespace());
                // Any other command becomes a leaf whose text is the record value.
                element.setText(rec.value); 
                mainElement.addContent(element);
                rec.used = true;
            }
        }
    }
}
