package com.obleren.xDesign.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.obleren.xDesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementAndPrivacyPolicyDialogTest {

    @Test
    public void documentsOpenWhileOpenAndAgreeCloses() {
        List<String> calls = new ArrayList<>();
        UserAgreementAndPrivacyPolicyDialog dialog =
                new UserAgreementAndPrivacyPolicyDialog(Robolectric.setupActivity(Activity.class));
        dialog.setCallback(new UserAgreementAndPrivacyPolicyDialog.UserAgreementAndPrivacyPolicyCallback() {
            public void userAgreement() { calls.add("agreement"); }
            public void privacyPolicy() { calls.add("privacy"); }
            public void agree() { calls.add("agree"); }
            public void disAgree() { calls.add("disagree"); }
        });
        dialog.show();

        dialog.findViewById(R.id.privacy_policy).performClick();
        assertEquals(true, dialog.isShowing());
        dialog.findViewById(R.id.agree).performClick();

        assertEquals(List.of("privacy", "agree"), calls);
        assertFalse(dialog.isShowing());
    }
}
