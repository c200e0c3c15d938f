package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class FileUtil {
	/**
	 * Reads a resource from "/res/" + name, as `BaseCanvas.loadImage` does, whole.
	 */
	public static byte[] readResource(BaseCanvas canvas, String name) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			InputStream in = canvas.getClass().getResourceAsStream("/res/" + name);
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				data.write(buffer, 0, n);
			}
			in.close();
		} catch (Exception e) {
		}
		return data.toByteArray();
	}

	/**
	 * Splits text at any of the delimiter characters. Empty pieces are dropped, so "\r\n" line
	 * ends and blank lines give no empty line.
	 */
	public static String[] split(String text, String delimiters) {
		Vector pieces = new Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || delimiters.indexOf(text.charAt(i)) != -1) {
				if (i > start) {
					pieces.addElement(text.substring(start, i));
				}
				start = i + 1;
			}
		}
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	/**
	 * Asks the phone to open the address; a refusal is ignored.
	 */
	public static void openUrl(MIDlet midlet, String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
		}
	}
}
