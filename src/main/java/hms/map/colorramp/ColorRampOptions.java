package hms.map.colorramp;

/**
 * What the color ramp dialog lets the user change: the range of the ramp and its opacity (the
 * scheme and the scale are kept from the ramp file).
 */
public class ColorRampOptions {

    private static final ColorRampOptions INSTANCE = new ColorRampOptions(true);

    private final boolean opacityEditable;

    ColorRampOptions(boolean opacityEditable) {
        this.opacityEditable = opacityEditable;
    }

    public static ColorRampOptions getInstance() {
        return INSTANCE;
    }

    /** The options of the dialog opened from the animation settings. */
    public static ColorRampOptions getDialogOptions() {
        return INSTANCE;
    }

    public boolean isOpacityEditable() {
        return opacityEditable;
    }
}
