package cn.gardario.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceDialogTest {

    private final List<String> events = new ArrayList<>();

    private View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void networkErrorOffersSettingsAndCancelCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceDialog dialog = new VoiceDialog(activity, new DialogListener() {
            public void onCancel() { events.add("cancel"); }
            public void onInitRecorder() { events.add("init"); }
            public void onSayOver() { events.add("sayOver"); }
            public void onSetting() { events.add("setting"); }
            public void onStart() { events.add("start"); }
        });
        dialog.show();
        dialog.showSpinner("网络连接错误", true);
        View decor = dialog.getWindow().getDecorView();

        find(decor, "网络设置").performClick();
        find(decor, "取消").performClick();

        assertEquals("[start, setting, cancel]", events.toString());
        assertFalse(dialog.isShowing());
    }
}
