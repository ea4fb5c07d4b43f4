package hms.map.color;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The color ramp files of the spatial results animation: one XML file per project and variable
 * holding the ramp's scheme, scale, range and opacity. builder writes such a file, fromFile reads
 * one (its values, where present, over those given), and the cache keeps the color scales loaded
 * from files by path. The instance (getInstance) holds the scales chosen in the ramp dialog by
 * name.
 */
public class ColorRamp {

    private static final Logger LOGGER = Logger.getLogger(ColorRamp.class.getName());

    private static final String LINEAR = "Linear";

    private static final ColorRamp INSTANCE = new ColorRamp();

    private static final Cache CACHE = new Cache();

    private final Map<String, ColorScale> managers = new ConcurrentHashMap<>();

    public static ColorRamp getInstance() {
        return INSTANCE;
    }

    public static Cache getCache() {
        return CACHE;
    }

    /** A ramp to write to the file at path. */
    public static Builder builder(String name, String path) {
        return new Builder(name, path);
    }

    /** A ramp read from the file at path; values missing from the file come from the builder. */
    public static Builder fromFile(String name, String path) {
        Builder builder = new Builder(name, path);
        if (path != null && Files.exists(Paths.get(path))) {
            Properties values = read(path);
            builder.scheme = values.getProperty("scheme", builder.scheme);
            builder.scale = values.getProperty("scale", builder.scale);
            builder.minimum = Double.parseDouble(values.getProperty("minimum", "0"));
            builder.maximum = Double.parseDouble(values.getProperty("maximum", "1"));
            builder.opacity = Double.parseDouble(values.getProperty("opacity", "1"));
            builder.fromFile = true;
        }
        return builder;
    }

    /** The color scale chosen under that name, or the one of the ramp file of that path. */
    public ColorScale getColorManager(String name) {
        ColorScale chosen = managers.get(name);
        return chosen != null ? chosen : CACHE.load(name);
    }

    public void setColorManager(String name, ColorScale scale) {
        managers.put(name, scale);
    }

    private static Properties read(String path) {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            values.loadFromXML(in);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to read color ramp " + path, ex);
        }
        return values;
    }

    /** The color scales read from ramp files, by file path. */
    public static class Cache {

        private final Map<String, ColorScale> scales = new ConcurrentHashMap<>();

        /** Reads the ramp file again and keeps its scale. */
        public ColorScale load(String path) {
            ColorScale scale = fromFile(Paths.get(path).getFileName().toString(), path).build();
            scales.put(path, scale);
            return scale;
        }

        public ColorScale get(String path) {
            ColorScale scale = scales.get(path);
            return scale != null ? scale : load(path);
        }
    }

    public static class Builder {

        private final String name;

        private final String path;

        private String scheme = "";

        private String scale = LINEAR;

        private double minimum = 0;

        private double maximum = 1;

        private double opacity = 1;

        private boolean fromFile;

        Builder(String name, String path) {
            this.name = name;
            this.path = path;
        }

        /** The color scheme, unless the ramp file names one. */
        public Builder scheme(String scheme) {
            if (!fromFile) {
                this.scheme = scheme;
            }
            return this;
        }

        /** The scale, unless the ramp file names one. */
        public Builder scale(String scale) {
            if (!fromFile) {
                this.scale = scale;
            }
            return this;
        }

        public Builder minimum(double minimum) {
            this.minimum = minimum;
            return this;
        }

        public Builder maximum(double maximum) {
            this.maximum = maximum;
            return this;
        }

        public Builder opacity(double opacity) {
            this.opacity = opacity;
            return this;
        }

        public Builder alpha(double alpha) {
            return opacity(alpha);
        }

        /**
         * A "Linear" scale spreads over the range it is drawn with; a named scale keeps the range
         * of the ramp, open at both ends.
         */
        public ColorScale build() {
            boolean linear = LINEAR.equals(scale);
            ColorScale.Scale s = new ColorScale.Scale(scale,
                    linear ? ColorManagerType.RELATIVE : ColorManagerType.ABSOLUTE,
                    minimum, maximum, !linear, !linear);
            return new ColorScale(name, scheme, s, opacity);
        }

        /** Writes the ramp file. */
        public void save() {
            Properties values = new Properties();
            values.setProperty("name", name);
            values.setProperty("scheme", scheme);
            values.setProperty("scale", scale);
            values.setProperty("minimum", Double.toString(minimum));
            values.setProperty("maximum", Double.toString(maximum));
            values.setProperty("opacity", Double.toString(opacity));
            try (OutputStream out = new FileOutputStream(path)) {
                values.storeToXML(out, null);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Unable to save color ramp " + path, ex);
            }
        }
    }
}
