package com.obleren.xDesign.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.obleren.xDesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopBarViewTest {

    @Test
    public void titleAndClicksReachTheListenerOnlyWhenShown() {
        TopBarView bar = new TopBarView(Robolectric.setupActivity(Activity.class));
        List<String> clicks = new ArrayList<>();
        bar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            public void leftClick() { clicks.add("left"); }
            public void rightClick() { clicks.add("right"); }
        });
        bar.setTitle("Profile");
        assertEquals("Profile", bar.getTitle().getText().toString());

        bar.getRightTextView().performClick();   // hidden: not reported
        bar.setRightText("Edit");
        bar.setRightVisible(true);
        bar.getRightTextView().performClick();
        bar.getLeftLayout().performClick();

        assertEquals(View.VISIBLE, bar.getRightTextView().getVisibility());
        assertEquals(List.of("right", "left"), clicks);
    }
}
