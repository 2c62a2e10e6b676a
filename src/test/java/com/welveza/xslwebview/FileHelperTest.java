package com.welveza.xslwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welveza.xslwebview.util.FileHelper;
import com.welveza.xslwebview.util.URLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Test
    public void communityScriptIsServedFromTheLocalAssetCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileHelper.write(new ByteArrayInputStream("var local = 1;".getBytes("UTF-8")),
                FileHelper.getAssetDirPath(context) + "/js/app.js");
        String url = "https://" + URLHelper.QUAN_WELVEZA_COM + "/js/app.js";

        try (InputStream in = FileHelper.openLocalAsset(context, url)) {
            assertEquals("var local = 1;", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        assertNull(FileHelper.openLocalAsset(context, "https://" + URLHelper.QUAN_WELVEZA_COM + "/js/none.js"));
    }
}
