package hms;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * The program's icons by key (for example "EX_Basin", "Calculate_24"). An icon is the image
 * {@code hms/icons/<key>.png} (or .gif) on the class path; when there is none, a blank
 * (transparent) icon of the size the key asks for (its trailing "_16", "_24" ...; 16 pixels when
 * it names none) stands in for it. The parts call the lookup as {@link #getIcon} and {@link #get}.
 */
public final class IconResources {

    private static final int DEFAULT_SIZE = 16;
    private static final Pattern SIZE = Pattern.compile("_(\\d{1,3})$");
    private static final Map<String, ImageIcon> ICONS = new ConcurrentHashMap<>();

    private IconResources() {
    }

    /** The icon for the key. */
    public static ImageIcon getIcon(String key) {
        return ICONS.computeIfAbsent(String.valueOf(key), IconResources::load);
    }

    /** The same lookup as {@link #getIcon}. */
    public static ImageIcon get(String key) {
        return getIcon(key);
    }

    private static ImageIcon load(String key) {
        for (String ext : new String[] {".png", ".gif"}) {
            URL url = IconResources.class.getResource("/hms/icons/" + key + ext);
            if (url != null) {
                return new ImageIcon(url);
            }
        }
        int size = DEFAULT_SIZE;
        Matcher m = SIZE.matcher(key);
        if (m.find()) {
            size = Math.max(1, Integer.parseInt(m.group(1)));
        }
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }
}
