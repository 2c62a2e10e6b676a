package cn.gardario.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.gardario.common.USCError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class USCRecognizerDialogTest {

    private final List<String> results = new ArrayList<>();
    private final List<USCError> ends = new ArrayList<>();

    private USCRecognizerDialog open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        USCRecognizerDialog dialog = new USCRecognizerDialog(activity, "key");
        dialog.setListener(new USCRecognizerDialogListener() {
            @Override
            public void onResult(String text, boolean isLast) {
                results.add(text);
            }

            @Override
            public void onEnd(USCError error) {
                ends.add(error);
            }
        });
        dialog.show();
        return dialog;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sessionGoesFromSpeakPromptToErrorAndRetry() {
        USCRecognizerDialog dialog = open();
        View decor = dialog.recordingDialog.getWindow().getDecorView();
        assertNotNull(find(decor, "请说出内容"));

        dialog.a("头痛三天", false);
        assertEquals("头痛三天", results.get(0));

        ((Button) find(decor, "说完了")).performClick();
        assertEquals(1, ends.size());
        assertEquals("语音识别服务不可用", ends.get(0).getMessage());
        assertNotNull(find(decor, "语音识别服务不可用"));

        ((Button) find(decor, "再说一遍")).performClick();
        assertNotNull(find(decor, "请说出内容"));
        assertEquals("", dialog.recognizedText.toString());
    }

    @Test
    public void endWithoutErrorClosesOnlyWhenTextWasHeard() {
        USCRecognizerDialog dialog = open();
        dialog.a(0);
        assertNull(ends.get(0));
        assertNotNull(find(dialog.recordingDialog.getWindow().getDecorView(), "没有听到声音"));

        ((Button) find(dialog.recordingDialog.getWindow().getDecorView(), "再说一遍")).performClick();
        dialog.a("发热", true);
        dialog.a(0);
        assertFalse(dialog.recordingDialog.isShowing());
        assertTrue(results.contains("发热"));
    }
}
