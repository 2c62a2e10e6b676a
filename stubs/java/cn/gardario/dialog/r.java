/*
 * Stand-in for the speech-recognition SDK's recording-dialog listener (vendor jar, obfuscated name,
 * not served): the dialog events of DialogListener.
 */
package cn.gardario.dialog;

public interface r extends DialogListener {
}
