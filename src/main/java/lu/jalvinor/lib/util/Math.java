package lu.jalvinor.lib.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number helpers. Callers write the full name, as the class name hides java.lang.Math.
 */
public class Math {

	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/**
	 * Formats a byte count as B, KB, MB or GB, e.g. "512B", "1.5KB", "23.46MB".
	 */
	public static String formatDataSize(long size) {
		DecimalFormat format = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
		if (size < KB) {
			return size + "B";
		} else if (size < MB) {
			return format.format((double) size / KB) + "KB";
		} else if (size < GB) {
			return format.format((double) size / MB) + "MB";
		} else {
			return format.format((double) size / GB) + "GB";
		}
	}
}
