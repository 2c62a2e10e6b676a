/*
 * Shows a dialog built from entries in the parameter map, writes BUTTON_OK or BUTTON_CANCEL under
 * BUTTON in that same map, then hands the map to the completion listener. The dialog is created
 * inside a runnable posted to TaskMan's handler, so doAction returns before the user answers.
 * DIALOG_BUTTON_MODE chooses between one and two buttons.
 */
package com.welveza.ralphlib.plugin;

import android.content.Context;

import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.view.SuperDialog;

import java.util.Map;

public class ShowDialogPlugin implements onRalphPlugin {

    /**
     * Keys read from or written to the parameter map, and the values that BUTTON and
     * DIALOG_BUTTON_MODE can hold.
     */
    public static final String PLUGIN = "ShowDialogPlugin";
    public static final String BUTTON = "button";
    public static final String BUTTON_OK = "button_ok";
    public static final String BUTTON_CANCEL = "button_cancel";
    public static final String CONTEXT = "context";
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String DIALOG_CONTENT = "dialog_content";
    public static final String DIALOG_BUTTON_TEXT_OK = "dialog_button_text_ok";
    public static final String DIALOG_BUTTON_TEXT_CANCEL = "dialog_button_text_cancel";
    public static final String DIALOG_BUTTON_MODE = "dialog_button_mode";
    public static final String DIALOG_BUTTON_MODE_TWO = "dialog_button_mode_two";
    public static final String DIALOG_BUTTON_MODE_ONE = "dialog_button_mode_one";

    @Override
    public void doAction(final Map<String, Object> map, final onPluginCompleteListener onPluginCompleteListener) {
        final Context context = (Context) map.get(CONTEXT);
        // Without a context no dialog can be built, so the result is reported at once, on the
        // calling thread, as a cancel.
        if (context == null) {
            map.put(BUTTON, BUTTON_CANCEL);
            onPluginCompleteListener.onComplete(map);
            return;
        }
        TaskMan.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SuperDialog dialog = new SuperDialog(context);
                if (map.get(DIALOG_TITLE) != null) {
                    dialog.setTitle((String) map.get(DIALOG_TITLE));
                }
                if (map.get(DIALOG_CONTENT) != null) {
                    dialog.setContent((String) map.get(DIALOG_CONTENT));
                }
                if (DIALOG_BUTTON_MODE_TWO.equals(map.get(DIALOG_BUTTON_MODE))) {
                    dialog.setButtonTexts((String) map.get(DIALOG_BUTTON_TEXT_OK), (String) map.get(DIALOG_BUTTON_TEXT_CANCEL));
                } else {
                    dialog.setButtonTexts((String) map.get(DIALOG_BUTTON_TEXT_OK));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                }
                dialog.setListener(new SuperDialog.onDialogClickListener() {
                    @Override
                    public void click(boolean isLeft, int id) {
                        // Only two-button mode treats id 1 as cancel: mode two with id 1 stores
                        // button_cancel, while id 0, or any id in one-button mode, stores
                        // button_ok.
                        if (DIALOG_BUTTON_MODE_TWO.equals(map.get(DIALOG_BUTTON_MODE)) && id == 1) {
                            map.put(BUTTON, BUTTON_CANCEL);
                        } else {
                            map.put(BUTTON, BUTTON_OK);
                        }
                        onPluginCompleteListener.onComplete(map);
                    }
                });
                dialog.show();
            }
        });
    }
}
