package com.drarorel.usercenter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Invite-code answers as the credit and invite screens read them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterResponseUtilTest {
    @Test
    public void readsResultInviteCodeAndErrors() {
        String ok = "{\"result\":true,\"obj\":{\"inviteCode\":\"AB12\"}}";
        assertTrue(RegisterResponseUtil.repIsOk(ok));
        assertEquals("AB12", RegisterResponseUtil.getJsonData(ok));

        String failed = "{\"result\":false,\"errorCode\":\"E7\",\"reason\":\"used\"}";
        assertFalse(RegisterResponseUtil.repIsOk(failed));
        assertEquals("", RegisterResponseUtil.getJsonData(failed));
        assertArrayEquals(new String[]{"E7", "used"}, RegisterResponseUtil.getErrorInfo(failed));
        assertNull(RegisterResponseUtil.getErrorInfo("not json"));
    }
}
