/*
 * Formats a millisecond duration as m:ss, or as h:mm:ss once it reaches an hour, dropping any
 * partial second.
 */
package app.time;

public final class TimeFormatter {
	
	private final boolean hoursShown;

	public TimeFormatter() {
		hoursShown = false;
	}
	
	public final String format(long millis) {
		final int seconds = (int)(millis / 1000);
		final int minutes = seconds / 60;
		final int remaining = seconds % 60;
		String s = String.valueOf(remaining);
		if (s.length() == 1) {
			s = "0" + s;
		}
		
		if (minutes < 60) {
			return String.valueOf(minutes) + ":" + s;
		}

		// Example: 3,725,000 ms gives 3725 s and 62 min, so 1 h and 2 min, printed as 1:02:05.
		final int hours = minutes / 60;
		final int remainingMinutes = minutes % 60;
		String rm = String.valueOf(remainingMinutes);
		if (rm.length() == 1) {
			rm = "0" + rm;
		}
			
		return String.valueOf(hours) + ":" + rm + ":" + s;
	}
	
}
