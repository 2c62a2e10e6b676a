package com.obleren.xDesign.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest {

    @Test
    public void tappedRowReportsItsPositionAndCloses() {
        int[] chosen = {-1};
        BottomDialog dialog = new BottomDialog(Robolectric.setupActivity(Activity.class))
                .setDataSource(Arrays.asList("Re-upload", "Delete"))
                .setClick(position -> chosen[0] = position);
        dialog.show();

        ViewGroup sheet = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup rows = (ViewGroup) sheet.getChildAt(0);
        // rows and dividers alternate
        TextView delete = (TextView) rows.getChildAt(2);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();

        assertEquals(1, chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
