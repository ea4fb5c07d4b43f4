package hms.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import hms.util.DataTimeUtil;

/**
 * Converts an XML report into an HTML file through an XSL stylesheet.
 */
public class HtmlTransformer
{
	/**
	 *  This method uses an xsl stylesheet to transform an xml report file to
	 *  an html report file.
	 *  
	 *  @param inPath    Fully qualified path to the source xml file.
	 *  @param stylePath Full qualified path to the stylesheet file.
	 *  @param outPath   Fully qualify path to the output file.
	 *  @param overwrite True if the existing html file should be overwritten, 
	 *  	false otherwise.
	 *  @return static integer error code.  Zero is returned for success.
	 */
	public static int transformToHtml(String inPath, String stylePath, 
			String outPath, boolean overwrite)
	{
		// Quick input error checks
		File inFile = new File(inPath);
		// Return codes: -1 unreadable input, -2 unreadable stylesheet, -3 empty output path, -4
		// existing output without overwrite, -6 stylesheet cannot be compiled, -7 output cannot be
		// created, -8 transform failure, -9 close failure.
		if ( ! inFile.canRead() ) 
			return -1;
		File xslFile = new File(stylePath);
		if ( ! xslFile.canRead() ) return -2;
		if ( outPath == null || outPath.length() < 1 ){
			return -3;
		}
		
		// Clobber existing files?
		if ( ! outPath.toLowerCase().endsWith("html") ){
			// Only the "html" suffix is tested, so a path ending in "htm" is rebuilt with the html
			// extension.
			String dir = DataTimeUtil.getDirectory(outPath);
			String name = DataTimeUtil.getBaseName(outPath);
			name = DataTimeUtil.addExtension(name,"html");
			outPath = DataTimeUtil.joinPath(dir, name);
		}
		File outFile = new File(outPath);
		if ( outFile.exists() && ! overwrite ){
			return -4; // Cant clobber
		}

		// Build the transformation source
		if ( outPath == null || outPath.length() < 1 ) return -5;
		TransformerFactory factory = TransformerFactory.newInstance();
		StreamSource stylesheet = new StreamSource(new File(stylePath));
		Transformer transformer = null; 
		try {
			transformer = factory.newTransformer(stylesheet);
			// Keeps an XML declaration from preceding the HTML output.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		}
		catch (TransformerConfigurationException e) 
		{ 
			return -6;
		}
		StreamSource source = new StreamSource(new File(inPath));
		FileOutputStream outStream = null;
		try {
			// The output file is created, or truncated if present, before the transform runs. A
			// failed transform therefore leaves an empty or partial file.
			outStream = new FileOutputStream(new File(outPath));
		}
		catch (FileNotFoundException e){ return -7; }				
		if ( transformer != null && outStream != null ){
			StreamResult result = new StreamResult(outStream);
			
			try {
				transformer.transform( source, result );
				outStream.close();
			} 
			catch (TransformerException e) 
			{
				try { outStream.close(); } catch (IOException ce) { }
				return -8;
			} 
			catch (IOException e) 
			{
				return -9;
			}
		}
		
		return 0;
	}
}
