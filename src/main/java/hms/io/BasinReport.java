package hms.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import hms.fileutil.BasinFileConverter;
import hms.util.DataTimeUtil;

/**
 * The basin model report (Tools > Reports > Basin Model): the basin file written as XML by the
 * legacy basin file converter (BasinFileConverter, each method's records nested in its element) beside the report, then turned into the HTML report through the report
 * stylesheet (HtmlTransformer).
 */
public class BasinReport
{
	/** The stylesheet of the HTML report, a resource beside this class. */
	static final String STYLESHEET = "basin-report.xsl";

	/**
	 * Writes the report of the basin file at basinPath: the schematic XML under the report's base
	 * name with the xml extension, and the HTML report at htmlPath (html extension added when it
	 * has none). Returns the HTML file.
	 *
	 * @throws IOException naming the step that failed and its code.
	 */
	public static File write( String basinPath, String htmlPath ) throws IOException
	{
		String dir = DataTimeUtil.getDirectory( htmlPath );
		String xmlPath = DataTimeUtil.joinPath( dir, DataTimeUtil.addExtension( DataTimeUtil.getBaseName( htmlPath ), "xml" ) );
		int code = BasinFileConverter.convertBasinFile( basinPath, xmlPath, true );
		if ( code != 0 )
			throw new IOException( "BasinFileConverter " + code + ": " + basinPath );

		Path style = Files.createTempFile( "basin-report", ".xsl" );
		try ( InputStream in = BasinReport.class.getResourceAsStream( STYLESHEET ) )
		{
			Files.copy( in, style, StandardCopyOption.REPLACE_EXISTING );
			code = HtmlTransformer.transformToHtml( xmlPath, style.toString(), htmlPath, true );
		}
		finally
		{
			Files.deleteIfExists( style );
		}
		if ( code != 0 )
			throw new IOException( "HtmlTransformer " + code + ": " + xmlPath );
		// the transformer adds the html extension the same way
		if ( !htmlPath.toLowerCase().endsWith( "html" ) )
			htmlPath = DataTimeUtil.joinPath( dir, DataTimeUtil.addExtension( DataTimeUtil.getBaseName( htmlPath ), "html" ) );
		return new File( htmlPath );
	}
}
