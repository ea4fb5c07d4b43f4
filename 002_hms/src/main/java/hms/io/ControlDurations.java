/*
 * Maps a fixed set of eighteen durations in minutes, from 1 up to 1440, to message texts looked up
 * through Messages, and maps those texts back to minutes. Both methods use the same keys in the
 * same order, so a label from toLabel converts back to its duration with fromLabel as long as the
 * message texts differ from one another.
 */
package hms.io;

import hms.Messages;

/**
 * Holds only static methods with no fields, so calls share no state and each call looks the
 * message texts up again.
 */
public class ControlDurations 
{
	/**
	 * Returns the label for a duration in minutes, or "Unknown" when
	 * the duration has no label.
	 * @param duration Duration in minutes.
	 * @return The label.
	 */
	public static String toLabel(int duration)
	{
		// The fallback is a literal and is not looked up through Messages; any value not in the
		// list, such as 0, a negative number or 45, returns it.
		String label = "Unknown";
		// Hour labels are keyed by minutes, so 60 gives the Control_1hr text and 1440 the
		// Control_24hr text.
		if (duration == 1)
			label = Messages.getString("Control_1min");
		else if (duration == 2)
			label = Messages.getString("Control_2min");
		else if (duration == 3)
			label = Messages.getString("Control_3min");
		else if (duration == 4)
			label = Messages.getString("Control_4min");
		else if (duration == 5)
			label = Messages.getString("Control_5min");
		else if (duration == 6)
			label = Messages.getString("Control_6min");
		else if (duration == 10)
			label = Messages.getString("Control_10min");
		else if (duration == 15)
			label = Messages.getString("Control_15min");
		else if (duration == 20)
			label = Messages.getString("Control_20min");
		else if (duration == 30)
			label = Messages.getString("Control_30min");
		else if (duration == 60)
			label = Messages.getString("Control_1hr");
		else if (duration == 120)
			label = Messages.getString("Control_2hr");
		else if (duration == 180)
			label = Messages.getString("Control_3hr");
		else if (duration == 240)
			label = Messages.getString("Control_4hr");
		else if (duration == 360)
			label = Messages.getString("Control_6hr");
		else if (duration == 480)
			label = Messages.getString("Control_8hr");
		else if (duration == 720)
			label = Messages.getString("Control_12hr");
		else if (duration == 1440)
			label = Messages.getString("Control_24hr");
		return label;
	}

	/**
	 * Returns the duration in minutes for a label, or -9999 when
	 * the label is null or not known.
	 * @param label The label.
	 * @return Duration in minutes.
	 */
	public static int fromLabel(String label) 
	{
		// -9999 is a sentinel, not a real duration, and callers must test for it; the "Unknown"
		// text from toLabel also maps here unless some message has the same text.
		int duration = -9999;
		// Skipping null keeps compareTo from being called on a null label.
		if (label != null)
		{
			// compareTo returning 0 means an exact, case-sensitive match, and the first key that
			// matches wins if two messages share the same text.
			if (label.compareTo(Messages.getString("Control_1min")) == 0)
				duration = 1;
			else if (label.compareTo(Messages.getString("Control_2min")) == 0)
				duration = 2;
			else if (label.compareTo(Messages.getString("Control_3min")) == 0)
				duration = 3;
			else if (label.compareTo(Messages.getString("Control_4min")) == 0)
				duration = 4;
			else if (label.compareTo(Messages.getString("Control_5min")) == 0)
				duration = 5;
			else if (label.compareTo(Messages.getString("Control_6min")) == 0)
				duration = 6;
			else if (label.compareTo(Messages.getString("Control_10min")) == 0)
				duration = 10;
			else if (label.compareTo(Messages.getString("Control_15min")) == 0)
				duration = 15;
			else if (label.compareTo(Messages.getString("Control_20min")) == 0)
				duration = 20;
			else if (label.compareTo(Messages.getString("Control_30min")) == 0)
				duration = 30;
			else if (label.compareTo(Messages.getString("Control_1hr")) == 0)
				duration = 60;
			else if (label.compareTo(Messages.getString("Control_2hr")) == 0)
				duration = 120;
			else if (label.compareTo(Messages.getString("Control_3hr")) == 0)
				duration = 180;
			else if (label.compareTo(Messages.getString("Control_4hr")) == 0)
				duration = 240;
			else if (label.compareTo(Messages.getString("Control_6hr")) == 0)
				duration = 360;
			else if (label.compareTo(Messages.getString("Control_8hr")) == 0)
				duration = 480;
			else if (label.compareTo(Messages.getString("Control_12hr")) == 0)
				duration = 720;
			else if (label.compareTo(Messages.getString("Control_24hr")) == 0)
				duration = 1440;
		}
		return duration;
	}

}
