package hms.io;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import hms.util.PropertyEntry;
import hms.util.DataTimeUtil;

/**
 * This class reads *.basin files and writes them as xml.
 */
public class SchematicXmlWriter
{

	/**
	 * Read a simulation .basin file and write it as XML. If the output path does not
	 * end with "xml", the xml extension is applied to it. This method assumes the file
	 * record has 
	 * 		{key-name=key-value} 
	 * format. Currently the only key is the "name" attribute which goes with the main schematic
	 * element.
	 *  
	 *  @param inPath    Fully qualified path to the source basin file.
	 *  @param outPath   Fully qualify path to the output xml file.
	 *  @param overwrite True if the existing XML file should be overwritten, false otherwise.
	 *  @return static integer error code.  Zero is returned for success.
	 */
	public static int writeBasinXml(String inPath, String outPath, boolean overwrite)
	{
		// Quick input error checks
		File inFile = new File(inPath);
		// Return codes: -1 unreadable input, -2 empty output path, -3 existing output without
		// overwrite, -4 input cannot be opened, -5 output cannot be created or written. 0 is also returned
		// when the input has no Basin record, and then nothing is written.
		if ( ! inFile.canRead() ) return -1;
		if ( outPath == null || outPath.length() < 1 ){
			return -2;
		}
		
		// Clobber existing files?
		if ( ! outPath.toLowerCase().endsWith("xml") ){
			// Only the suffix "xml" is tested, in any case. So "a.XML" and "myxml" keep their
			// names, and other paths are rebuilt from directory and base name with the xml
			// extension.
			String dir = DataTimeUtil.getDirectory(outPath);
			String name = DataTimeUtil.getBaseName(outPath);
			name = DataTimeUtil.addExtension(name,"xml");
			outPath = DataTimeUtil.joinPath(dir, name);
		}
		File outFile = new File(outPath);
		// The existence test uses the adjusted path, so the file with the added extension is the
		// one protected.
		if ( outFile.exists() && ! overwrite ){
			return -3; // Cant clobber
		}
		
		// Open the input
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(inFile));
		}
		catch (FileNotFoundException e){ 
			return -4; 
		}

		// Read the input and build parameters and records
		// for each basin file record.
		List data = new ArrayList();
		Element basinE = null;
		Document doc = null;
		// Every child element takes its parent's namespace, so the whole document shares this
		// default namespace.
		Namespace ns = Namespace.getNamespace("", "http://www.watershed.example/software/modeling");
		if ( reader != null ){
			int nPieces = DataTimeUtil.readRecord(reader, data, false, true);
			while ( nPieces > 0 ){
				PropertyEntry parms = (PropertyEntry)data.get(0);
				if ( parms.processed ){
					continue;
				}
				// Each Basin record starts a new root and document, so only the last Basin in the
				// file is written. Records before the first Basin are dropped because basinE is
				// still null.
				if ( parms.name.equalsIgnoreCase("Basin") ){
					// First basin is the root element
					basinE = new Element("basin",ns);
					doc = new Document(basinE);
					basinE.setAttribute("name", parms.value);
					parms.processed = true;
					
					// The following records go into the header element
					Element headerE = new Element("header",ns);
					basinE.addContent( headerE );
					// Entries after the Basin key in the same record go under header, until an End
					// entry closes it.
					addChildElements(data, headerE);
				} 
				else if ( basinE != null ){
					// Not beginning but we think we have one.
					addChildElements(data, basinE);	
				}
				nPieces = DataTimeUtil.readRecord(reader, data, false, true);
			}
			try {
				reader.close();
			}
			catch ( IOException e ) {}
		}
		
		// Write the xml file
		if ( doc != null ){
			BufferedOutputStream bos = null;
			FileOutputStream fos = null;
			try {
				outFile = new File(outPath);
				fos = new FileOutputStream(outFile);
			} catch (FileNotFoundException e) {
				return -5;	
			}
			bos = new BufferedOutputStream (fos);
			if ( bos != null ){
				XMLOutputter outputter = new XMLOutputter();
				Format fmt = Format.getPrettyFormat();
				// The declaration is omitted, so the file starts directly with the basin element.
				fmt.setOmitDeclaration(true);
				outputter.setFormat(fmt);
				try {
					outputter.output( doc, bos );
				}
				catch (IOException e){
					return -5;
				} finally {
					try{bos.close();}
					catch( IOException e ){ return -5; }
				}
			}
		}
		
		return 0; 
	}

	/**
	 * Build the children elements given parameter records. The first
	 * element may be a record containing the children element data. 
	 * If that is the case, then add a child element with this data
	 * and add its children.
	 * 
	 * @param data Component parameters
	 * @param parent The parent of the children being added.
	 */
	private static void addChildElements(List data, Element parent){
		Element child = null;
		
		// If the first element is a new child element then we need to 
		// add it to the parent.
		PropertyEntry parms = (PropertyEntry)data.get(0);
		// An unprocessed leading component keyword becomes a child with a name attribute and takes
		// the following entries. BasinSchematicProperties becomes a child without a name
		// attribute.
		if ( !parms.processed ){
			if ( parms.name.equalsIgnoreCase("Diversion")
				|| parms.name.equalsIgnoreCase("Junction")
				|| parms.name.equalsIgnoreCase("Reach")
				|| parms.name.equalsIgnoreCase("Reservoir")
				|| parms.name.equalsIgnoreCase("Sink")
				|| parms.name.equalsIgnoreCase("Source")
				|| parms.name.equalsIgnoreCase("Subbasin") ){
				child = new Element(parms.name, parent.getNamespace());
				child.setAttribute("name", parms.value);
				parent.addContent( child );
				parms.processed = true;
				addChildElements(data, child);	
			}
			else if ( parms.name.equalsIgnoreCase("BasinSchematicProperties") ){
				// Element without a name.
				child = new Element(parms.name, parent.getNamespace());
				parent.addContent( child );
				parms.processed = true;
				addChildElements(data, child);	
			}
		}
		
		// Entries already marked processed by a deeper recursion are skipped, so each entry is
		// placed in at most one element.
		for (int i = 0; i < data.size(); i++){
			parms = (PropertyEntry)data.get(i);
			if ( parms.processed ) continue;
			
			// If we hit an "End" record then we are done adding children
			if (parms.name.toLowerCase().startsWith("end")) {
				parms.processed = true;
				return;
			}
			
			// The parms may be be some subelement or just some text
			if ( parms.name.equalsIgnoreCase("Diverter") 
				|| parms.name.equalsIgnoreCase("Route")
				|| parms.name.equalsIgnoreCase("Canopy")
				|| parms.name.equalsIgnoreCase("Surface")
				|| parms.name.equalsIgnoreCase("LossRate")
				|| parms.name.equalsIgnoreCase("Transform")
				|| parms.name.equalsIgnoreCase("Baseflow") 
				){
				
				// Never allow these to be nested
				String parentName = parent.getName();
				// Returning leaves the entry unprocessed, so the caller's loop places it as a
				// sibling of the current method element.
				if ( parentName.equalsIgnoreCase("Canopy")
						|| parentName.equalsIgnoreCase("Surface")
						|| parentName.equalsIgnoreCase("LossRate")
						|| parentName.equalsIgnoreCase("Transform")
						|| parentName.equalsIgnoreCase("Baseflow") ){
					return;
				}
				// These elements have a method attribute
				child = new Element(parms.name, parent.getNamespace());
				child.setAttribute("method", parms.value);
				parent.addContent( child );
				parms.processed = true;
				addChildElements(data, child);	
			}
			else if ( parms.name.equalsIgnoreCase("Conduit") 
					|| parms.name.equalsIgnoreCase("Spillway")
					|| parms.name.equalsIgnoreCase("DamTop")
					|| parms.name.equalsIgnoreCase("Pump")
					|| parms.name.equalsIgnoreCase("DamBreach")
					|| parms.name.equalsIgnoreCase("SpillwayGate")
					|| parms.name.equalsIgnoreCase("GateControl") ){
				// These elements have a type attribute and children of their own
				child = new Element(parms.name, parent.getNamespace());
				child.setAttribute("type", parms.value);
				parent.addContent( child );
				parms.processed = true;
				addChildElements(data, child);	
			}
			else {
				// All subelements are text
				child = new Element(parms.name, parent.getNamespace());
				// Any other key becomes a text-only leaf. Its name must be a valid XML element
				// name, or JDOM throws.
				child.setText( parms.value );
				parent.addContent( child );
				parms.processed = true;
			}
		}
	}
}
