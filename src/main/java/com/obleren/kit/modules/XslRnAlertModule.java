/*
 * Shows a native alert dialog for React Native JS through the XAlert library and reports the
 * tapped button back to a JS callback. The alert method reads title, message, type, buttons and
 * text fields from the options map, stores button titles and identifiers in instance fields, and
 * then picks one XAlert style from the type and the button count. All of the reading and dialog
 * building runs on the UI queue thread. Each button handler passes an empty string and the tapped
 * button's identifier to the callback, and the input style also passes a value from XAlert.
 */
package com.obleren.kit.modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

public class XslRnAlertModule extends ReactContextBaseJavaModule {

    /**
     * These are the type strings compared against options type, and an absent type falls back to
     * the positive one.
     */
    private static final String XSL_ALERT_TYPE_POSITIVE = "XSLAlertTypePositive";
    private static final String XSL_ALERT_TYPE_DESTRUCTIVE = "XSLAlertTypeDestructive";
    private static final String XSL_ALERT_TYPE_CUSTOM = "XSLAlertTypeCustom";
    private static final String XSL_ALERT_TYPE_INPUT_TEXT = "XSLAlertTypeInputText";
    /**
     * These are instance fields written by every alert call. Only the buttons present in the current
     * options overwrite them.
     */
    String leftIdentifier = null;
    String rightIdentifier = null;
    String leftText = null;
    String rightText = null;


    private ReactApplicationContext reactContext;

    public XslRnAlertModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    private static final String NAME = "XSLRNAlertPlugin";
    /**
     * Text field settings persist across calls like the button fields, and they are set only when
     * the options hold exactly one text field.
     */
    private String placeholder;
    private String defaultText;
    private boolean isRequire;

    @ReactMethod
    public void alert(final ReadableMap options, final Callback callback) {

        // The options and the callback are captured as final for the Runnable, which builds and
        // shows the dialog on the UI queue thread.
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                String title = options.getString("title");
                String message = options.getString("message");
                String type;
                if (options.hasKey("type")) {
                    type = options.getString("type");
                } else {
                    type = XSL_ALERT_TYPE_POSITIVE;
                }
                ReadableArray buttons = null;
                if (options.hasKey("buttons")) {
                    buttons = options.getArray("buttons");
                }
                ReadableArray textFileds = null;
                if (options.hasKey("textFields")) {
                    textFileds = options.getArray("textFields");
                }


                // One button fills only the right slot, so leftIdentifier and leftText keep
                // whatever an earlier call stored. A button count other than one or two changes
                // neither slot.
                if (buttons != null && 1 == buttons.size()) {
                    if (buttons.getMap(0).hasKey("identifier")) {
                        rightIdentifier = buttons.getMap(0).getString("identifier");
                    } else {
                        rightIdentifier = null;
                    }
                    rightText = buttons.getMap(0).getString("title");
                }

                // Two buttons map in order, index 0 to left and index 1 to right. For example,
                // [{title: Cancel, identifier: c}, {title: OK}] gives leftIdentifier c, leftText
                // Cancel, rightIdentifier null and rightText OK. Tapping OK then invokes the
                // callback with an empty string and null.
                if (buttons != null && 2 == buttons.size()) {
                    if (buttons.getMap(0).hasKey("identifier")) {
                        leftIdentifier = buttons.getMap(0).getString("identifier");
                    } else {
                        leftIdentifier = null;
                    }
                    leftText = buttons.getMap(0).getString("title");
                    if (buttons.getMap(1).hasKey("identifier")) {
                        rightIdentifier = buttons.getMap(1).getString("identifier");
                    } else {
                        rightIdentifier = null;
                    }
                    rightText = buttons.getMap(1).getString("title");
                }
                if (textFileds != null && 1 == textFileds.size()) {
                    placeholder = textFileds.getMap(0).getString("placeholder");
                    // defaultText is optional and becomes null when absent, while isRequired is
                    // read with no hasKey check.
                    defaultText=textFileds.getMap(0).hasKey("defaultText") ? textFileds.getMap(0).getString("defaultText") : null;
                    isRequire = textFileds.getMap(0).getBoolean("isRequired");
                }
                // These are copied into locals because the anonymous callbacks need effectively
                // final values. The copy also keeps a later alert call that overwrites the fields
                // from changing what this dialog reports.
                String leftIdentifierFinal = leftIdentifier;
                String rightIdentifierFinal = rightIdentifier;
                XAlert xAlert = null;
                // The positive type uses the hint style for one button and the positive style for
                // two. With no buttons or more than two, xAlert stays null for this type.
                if (XSL_ALERT_TYPE_POSITIVE.equals(type) && buttons != null && 1 == buttons.size()) {
                    xAlert = XAlert.create(getCurrentActivity())
                            .setHinteStyle(title, message, rightText, new XAlertCallback() {
                                @Override
                                public void onLeftButtonClick() {
                                    // With a null callback the tap is simply not reported, and the
                                    // same check guards every handler below.
                                    if (null == callback) {
                                        return;
                                    }
                                    callback.invoke("", leftIdentifierFinal);
                                }

                                @Override
                                public void onRightButtonClick(String... params) {
                                    if (null == callback) {
                                        return;
                                    }
                                    callback.invoke("", rightIdentifierFinal);
                                }
                            });
                }
                if (XSL_ALERT_TYPE_POSITIVE.equals(type) && buttons != null && 2 == buttons.size()) {
                    xAlert = XAlert.create(getCurrentActivity())
                            .setPositiveStyle(title, message, leftText, rightText, new XAlertCallback() {
                                @Override
                                public void onLeftButtonClick() {
                                    if (null == callback) {
                                        return;
                                    }
                                    callback.invoke("", leftIdentifierFinal);
                                }

                                @Override
                                public void onRightButtonClick(String... params) {
                                    if (null == callback) {
                                        return;
                                    }
                                    callback.invoke("", rightIdentifierFinal);
                                }
                            });
                }
                // The destructive and input types do not check the button count, and they pass the
                // left and right text fields as they currently stand.
                if (XSL_ALERT_TYPE_DESTRUCTIVE.equals(type)) {
                    xAlert = XAlert.create(getCurrentActivity())
                            .setDeleteConfirmStyle(title, message, leftText, rightText, new XAlertCallback() {
                                @Override
                                public void onLeftButtonClick() {
                                    if (null == callback) {
                                        return;
                                    }
                                    callback.invoke("", leftIdentifierFinal);
                                }

                                @Override
                                public void onRightButtonClick(String... params) {
                                    if (null == callback) {
                                        return;
                                    }
                                    callback.invoke("", rightIdentifierFinal);
                                }
                            });
                }
                if (XSL_ALERT_TYPE_INPUT_TEXT.equals(type)) {
                    xAlert = XAlert.create(getCurrentActivity())
                            .setInputStyle(title, message, placeholder, defaultText, isRequire,
                                    leftText, rightText, new XAlertCallback() {
                                        @Override
                                        public void onLeftButtonClick() {
                                            if (null == callback) {
                                                return;
                                            }
                                            callback.invoke("", leftIdentifierFinal);
                                        }

                                        @Override
                                        public void onRightButtonClick(String... params) {
                                            if (null == callback) {
                                                return;
                                            }
                                            // The input style also forwards the first value that
                                            // XAlert passes to the right-button handler, as a
                                            // third callback argument.
                                            callback.invoke("", rightIdentifierFinal, params[0]);
                                        }
                                    });
                }


                // Unsupported types or button counts produce no alert
                if (xAlert != null) {
                    xAlert.show();
                }
            }

        });


    }

    @Override
    public String getName() {
        return NAME;
    }


}
