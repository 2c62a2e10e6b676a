package com.drarorel.dossier.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.ShownScreens;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.SearchRecordActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivityTest;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The walk from the start by touch on a phone of 360 by 740 dp, with native graphics: each control
 * that the walk looks at or touches must have a size, lie on the screen and take the touch (a touch
 * at its middle presses it, not a view above it). Prints each screen's views with their place and
 * size; with -Dwalk.pictures=DIR it also saves a picture of each screen there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, qualifiers = "w360dp-h740dp",
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @Test
    public void walkFromTheStartByTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loading = Robolectric.buildActivity(MainLoadingActivity.class, launch).setup().get();

        View consent = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        look(consent, "consent", R.id.user_agreement, R.id.privacy_policy, R.id.disagree);
        Activity guide = touch(loading, consent, R.id.agree, ViewPagerActivity.class);

        look(guide.getWindow().getDecorView(), "guide", R.id.guide_view_pager);
        // the guide's last page holds the way in
        View root = guide.getWindow().getDecorView();
        for (int page = 0; page < 2; page++) {
            swipeLeft(find(root, R.id.guide_view_pager));
        }
        look(root, "guide-last");
        String enter = app.getString(R.string.guide_enter);
        Activity access = touch(guide, root, find(root, v -> v instanceof TextView
                && enter.contentEquals(((TextView) v).getText())), AccessControlActivity.class);

        look(access.getWindow().getDecorView(), "access-control", R.id.access_control_sign_up);
        MainTabActivity tabs = (MainTabActivity) touch(access, access.getWindow().getDecorView(),
                R.id.access_control_try_mode, MainTabActivity.class);
        int[] tabIds = {R.id.tab_medical_record, R.id.tab_follow_up, R.id.tab_agent,
                R.id.tab_discussion_circle, R.id.tab_usercenter};
        View decor = tabs.getWindow().getDecorView();
        for (int tab : tabIds) {
            touch(decor, find(decor, tab));
            look(decor, app.getResources().getResourceEntryName(tab), tab, R.id.main_tab_frame);
        }

        touch(decor, find(decor, R.id.tab_medical_record));
        look(decor, "records", R.id.header_title, R.id.tags_button, R.id.add_record_button, R.id.camera_button);
        Activity search = touch(tabs, decor, R.id.search_bar, SearchRecordActivity.class);
        look(search.getWindow().getDecorView(), "record-search", R.id.search_top_bar_editText,
                R.id.search_top_bar_cancel);
        // the guest's sample record, from the list
        View row = (View) find(decor, R.id.item_patient_name).getParent();
        Activity record = touch(tabs, decor, row, MedicalRecordDetailActivity.class);
        look(record.getWindow().getDecorView(), "record", R.id.top_bar, R.id.patient_info_layout, R.id.add_note);

        // a guest's way into the follow-up tab ends at the sign-in question
        touch(decor, find(decor, R.id.tab_follow_up));
        look(decor, "follow-up", R.id.search_bar, R.id.group_send_message);
        touch(decor, find(decor, R.id.followup_add_patient));
        Dialog question = ShadowDialog.getLatestDialog();
        look(question.getWindow().getDecorView(), "sign-in-question", R.id.alert_right_button);
        touch(question.getWindow().getDecorView(), find(question.getWindow().getDecorView(), R.id.alert_left_button));
        assertFalse(question.isShowing());

        touch(decor, find(decor, R.id.tab_usercenter));
        look(decor, "me", R.id.usercenter_unlogin_main_btn_login, R.id.usercenter_unlogin_main_btn_register,
                R.id.iv_message);
    }

    /** Touches the control of this id on the screen and returns the screen it starts. */
    private static Activity touch(Activity from, View root, int id, Class<? extends Activity> next) throws Exception {
        return touch(from, root, find(root, id), next);
    }

    private static Activity touch(Activity from, View root, View control, Class<? extends Activity> next)
            throws Exception {
        touch(root, control);
        Intent started = MainLoadingActivityTest.next(from);
        assertEquals(next.getName(), started.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(next, started).setup().get();
        ShownScreens.idle();
        return opened;
    }

    /** A finger down at the control's middle must press it (nothing covers it), then up clicks it. */
    private static void touch(View root, View control) throws Exception {
        onScreen(root, control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getTapTimeout() + 20, TimeUnit.MILLISECONDS);
        assertTrue(name(control) + " is not reached by a touch", pressed(control));
        long up = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        ShownScreens.idle();
    }

    private static void swipeLeft(View pager) throws Exception {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        View root = pager.getRootView();
        float y = at[1] + pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float from = at[0] + pager.getWidth() * 0.9f;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from - pager.getWidth() * 0.08f * step, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                from - pager.getWidth() * 0.8f, y, 0));
        // the pager scrolls on as it is drawn, frame by frame, till a page lies flush
        for (int i = 0; i < 100 && pager.getScrollX() % pager.getWidth() != 0; i++) {
            frame(root);
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        ShownScreens.idle();
    }

    private static Bitmap frame(View root) {
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        return picture;
    }

    private static boolean pressed(View control) {
        for (View v = control; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isPressed()) {
                return true;
            }
        }
        return false;
    }

    /** Prints the screen's views, saves its picture if asked, and checks the controls of these ids. */
    private static void look(View root, String screen, int... ids) throws Exception {
        ShownScreens.idle();
        System.out.println("screen " + screen);
        print(root, "  ");
        String pictures = System.getProperty("walk.pictures");
        if (pictures != null) {
            Bitmap picture = frame(root);
            new File(pictures).mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(pictures, screen + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        for (int id : ids) {
            onScreen(root, find(root, id));
        }
    }

    /** The control is shown, has a size and lies within the screen. */
    private static void onScreen(View root, View control) {
        assertTrue("a control of " + root + " is missing", control != null);
        assertTrue(name(control) + " is not shown", control.isShown());
        assertTrue(name(control) + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name(control) + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= root.getWidth() && at[1] + control.getHeight() <= root.getHeight());
    }

    /** The shown view of this id (tabs that are not shown hold views of the same ids). */
    private static View find(View root, int id) {
        return find(root, v -> v.getId() == id);
    }

    private static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View v, String indent) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        System.out.println(indent + name(v) + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
                + " " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View v) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException unnamed) {
                id = "#" + v.getId();
            }
        }
        return v.getClass().getSimpleName() + id;
    }
}
