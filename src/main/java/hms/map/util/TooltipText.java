package hms.map.util;

/**
 * Tooltip text of several lines: the lines are shown one under the other.
 */
public final class TooltipText {

	private TooltipText() {
	}

	public static String format(String[] lines) {
		StringBuilder text = new StringBuilder("<html>");
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				text.append("<br>");
			}
			text.append(lines[i]);
		}
		return text.append("</html>").toString();
	}
}
