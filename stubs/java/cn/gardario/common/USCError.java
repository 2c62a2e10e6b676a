/*
 * Stand-in for the speech-recognition SDK's error class (vendor jar, not served): an error code
 * and its message.
 */
package cn.gardario.common;

public class USCError {
	public int code;
	public String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getMessage() {
		return msg;
	}
}
