package hms.model.forecast;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the property files in a project's forecast folder (ModelRegistry.collectDssFileNames reads
 * each one for its InputDSSFileName entries): the plain files there, leaving out sub-folders and
 * the DSS files themselves.
 */
public class ForecastFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.isFile() && !file.getName().toLowerCase().endsWith(".dss");
	}
}
