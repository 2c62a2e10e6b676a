/*
 * Stand-in for the speech-recognition SDK's dialog listener (vendor jar, not served).
 */
package cn.gardario.basic;

import cn.gardario.common.USCError;

public interface USCRecognizerDialogListener {
	void onResult(String text, boolean isLast);

	void onEnd(USCError error);
}
