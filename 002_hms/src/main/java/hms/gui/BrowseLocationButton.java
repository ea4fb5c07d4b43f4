/*
 * Stores and recalls a remembered browse directory for one button, kept in a properties file under
 * the user's home ".hms" folder. The file name comes from the namespace and key, so each button
 * has its own file. Saving and loading both use the single "browse_location" entry. I/O failures
 * are logged at INFO level and never thrown to the caller.
 */
package hms.gui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

public class BrowseLocationButton extends JButton {
  private final String prefsKey;

  private static final Logger LOGGER =
    Logger.getLogger(BrowseLocationButton.class.getName());

  public BrowseLocationButton(String namespace, String key) {
    // With namespace "gis" and key "export" the file is ~/.hms/gis.export.properties.
    this.prefsKey = namespace + "." + key;
  }

  public void saveBrowseLocation(File location) {
    Path outPath = Paths.get(System.getProperty("user.home") +
      File.separator + ".hms" + File.separator + this.prefsKey + ".properties");

    // Only the ".hms" folder itself is created, not missing parents; a failure is logged and the
    // write below is still attempted.
    if (Files.notExists(outPath.getParent())) {
      // Create the settings directory.
      try {
        Files.createDirectory(outPath.getParent());
      } catch (IOException ioe) {
        LOGGER.log(Level.INFO, ioe.toString());
      }
    }

    // CREATE with TRUNCATE_EXISTING replaces any earlier contents instead of appending to them.
    try (OutputStream out = Files.newOutputStream(outPath, StandardOpenOption.CREATE,
        StandardOpenOption.TRUNCATE_EXISTING)) {
      Properties properties = new Properties();
      properties.setProperty("browse_location", location.getPath());

      // Store the properties.
      properties.store(out, null);
    } catch (IOException ioe) {
      LOGGER.log(Level.INFO, ioe.toString());
    }
  }

  public File loadBrowseLocation() {
    final String configPath = System.getProperty("user.home") +
      File.separator + ".hms" + File.separator + this.prefsKey + ".properties";

    Path inPath = Paths.get(configPath);
    if (Files.exists(inPath)) {
      try (InputStream in = Files.newInputStream(inPath)) {
        Properties properties = new Properties();
        properties.load(in);

        String location = properties.getProperty("browse_location");

        // Null comes back both when the entry is absent and, below, when the stored path no longer
        // exists on disk.
        if (location == null) return null;

        if (Files.exists(Paths.get(location))) return new File(location);
      } catch (IOException ioe) {
        LOGGER.log(Level.INFO, ioe.toString());
      }
    }

    return null;
  }
}
