/*
 * Shows progress text in a StringItem: appendText adds to the current text, while showStats
 * replaces it with the prefix, both sizes, the compression savings and a load figure.
 */
package unnamed;

import javax.microedition.lcdui.StringItem;

import calrarel.CalraRel;

public final class ProgressLog {
	public ProgressLog(StringItem output, String prefix) {
		this.output = output;
		this.prefix = prefix;
	}

	final void appendText(String s) {
		output.setText(output.getText() + s);
	}

	final void showStats(long compressedSize,
							  long decompressedSize, int load) {

		// A zero uncompressed size skips the update, which avoids dividing by zero.
		if (decompressedSize != 0) {
			// Integer percentage saved; for example 300 compressed of 1000 uncompressed gives 100
			// - 30 = 70, and it turns negative when the compressed size is larger.
			long savings = 100 - (100 * compressedSize) / decompressedSize;
			String s =  prefix + "compressed: " + Settings.formatAmount(compressedSize) + Settings.amountUnit(compressedSize)
				+ "\nuncompressed: " + Settings.formatAmount(decompressedSize) + Settings.amountUnit(decompressedSize)
				+ "\ncompr. ratio: " + savings + "%"
				+ "\nload: " + load;
			output.setText(s);
		}
	}

	public final void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	StringItem output;
	String prefix;

	static {
		CalraRel.classLoaded("ak");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ak");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
