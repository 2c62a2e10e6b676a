/*
 * Holds pixel sizes, layout weights and animation timing for the voice dialog, each with a
 * built-in default. loadConfig opens an asset, undoes a position-dependent XOR with decodeStream,
 * parses key=value lines and overrides the fields whose keys appear. Fields that loadConfig does
 * not read keep their defaults.
 */
package cn.gardario.dialog;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DialogConfig {
	int padding = 10;
	int titleHeight = 90;
	int bodyHeight = 220;
	int footerHeight = 90;
	int height = 430;
	int width = 560;
	int marginHorizontal = 10;
	int marginVertical = 10;
	int spinnerDuration = 800;
	float titleWeight = 0.2f;
	float middleWeight = 0.6f;
	float bottomWeight = 0.2f;
	float fadeRatio = 0.5f;
	float scaleRatio = 0.5f;
	float dimRatio = 0.5f;
	int volumeFrame = 10;

	/**
	 * Shared rule with getIntValue: only a present key replaces the default, and a value that does
	 * not parse throws NumberFormatException from valueOf.
	 */
	private static float getFloatValue(final Map<String, String> properties,
			final String key, final float defaultValue) {
		float propValue = defaultValue;
		if (properties.containsKey(key)) {
			propValue = Float.valueOf(properties.get(key));
		}
		return propValue;
	}

	private static int getIntValue(final Map<String, String> properties,
			final String key, final int defaultValue) {
		int propValue = defaultValue;
		if (properties.containsKey(key)) {
			propValue = Integer.valueOf(properties.get(key));
		}
		return propValue;
	}

	/**
	 * Matches full paths within a listing of the parent directory: for "cfg/a.cfg" it lists "cfg"
	 * and looks for "cfg/a.cfg". An IOException counts as not existing.
	 */
	public static boolean assetExists(AssetManager assets, String assetPath) {
		File f = new File(assetPath);
		String parent = f.getParent();
		boolean bExisted = false;
		try {
			for (String one : assets.list(parent)) {
				if ((parent + File.separator + one).equals(assetPath)) {
					bExisted = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			bExisted = false;
		}
		return bExisted;
	}

	public InputStream decodeStream(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[10240];
		int len = 0;
		while ((len = is.read(buf, 0, buf.length)) >= 0) {
			out.write(buf, 0, len);
		}
		byte[] cfgBuff = out.toByteArray();
		// Byte i is XORed with (i + 1) cut to a byte, so the key repeats every 256 bytes: index 0
		// uses 1 and index 255 uses 0.
		for (int i = 0; i < cfgBuff.length; ++i) {
			cfgBuff[i] ^= (byte) (i + 1);
		}
		return new ByteArrayInputStream(cfgBuff);
	}

	/**
	 * Compound assignment truncates back to int, so a ratio of 0.5 turns height 430 into 215.
	 */
	protected void scale(float ratio) {
		height *= ratio;
		width *= ratio;
		padding *= ratio;
	}

	public boolean loadConfig(final AssetManager assets,
			final String configPath) {
		Map<String, String> properties = new HashMap<String, String>();
		try {
			InputStream raw = assets.open(configPath);
			InputStream is;
			try {
				is = decodeStream(raw);
			} finally {
				raw.close();
			}
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				// Lines that do not split into exactly two parts are skipped. Examples are lines
				// without '=', "a=b=c", and "a=", whose empty trailing part split drops.
				String[] temp = line.trim().split("=");
				if (temp.length == 2) {
					properties.put(temp[0].trim(), temp[1].trim());
				}
			}
			bufferedReader.close();
			is.close();

			padding = getIntValue(properties, "padding", padding);
			volumeFrame = getIntValue(properties, "volume_frame", volumeFrame);

			titleWeight = getFloatValue(properties, "title_weight",
					titleWeight);
			middleWeight = getFloatValue(properties, "middle_weight",
					middleWeight);
			bottomWeight = getFloatValue(properties, "buttom_weight",
					bottomWeight);

			spinnerDuration = getIntValue(properties, "spinner_duration",
					spinnerDuration);
			height = getIntValue(properties, "height", height);
			// After an IOException, fields keep their defaults, because every assignment follows
			// parsing, and the result is still true.
			width = getIntValue(properties, "width", width);
		} catch (IOException e) {
		}
		return true;
	}
}
