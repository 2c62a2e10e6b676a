package com.obleren.commonservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.obleren.commonservice.module.UploadCredentialBody;
import com.obleren.commonservice.network.HttpResponseListOperator;
import com.welveza.cloud.domain.UploadCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;

import rx.Observable;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommonMediaCenterToolTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        // the manifest names no versionName yet; the client sends it as the appVersion header
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Waits for the first item or error, delivered on the main looper. */
    private static Object await(Observable<UploadCredentials> observable) throws InterruptedException {
        Object[] out = new Object[1];
        observable.subscribe(item -> out[0] = item, error -> out[0] = error);
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return out[0];
    }

    @Test
    public void credentialsNameWhereEachFileGoesAndBadRequestsFail() throws Exception {
        UploadCredentialBody single = new UploadCredentialBody();
        single.setScene("followup.message.file");
        single.setFileName("scan.jpg");
        UploadCredentials one = (UploadCredentials) await(CommonMediaCenterTool.getUploadCredential(app, single));
        assertTrue(one.getFilePath().startsWith("followup.message.file/"));
        assertTrue(one.getFilePath().endsWith("/scan.jpg"));
        Map<String, ?> issued = server.store("oss-credentials");
        assertTrue(issued.containsKey(one.getChannel().getToken()));
        assertEquals(1800, one.getChannel().getExpiredTime() - one.getChannel().getStartTime());

        UploadCredentialBody batch = new UploadCredentialBody();
        batch.setScene("avatar");
        batch.setFileNames(Arrays.asList("a.png", "b.png"));
        UploadCredentials many = (UploadCredentials) await(CommonMediaCenterTool.getUploadCredentials(app, batch));
        assertEquals(2, many.getFileInfo().size());
        assertEquals("b.png", many.getFileInfo().get(1).getFileName());
        assertTrue(many.getFileInfo().get(1).getFileUrl().endsWith("/files/" + many.getFileInfo().get(1).getFilePath()));

        UploadCredentialBody noName = new UploadCredentialBody();
        noName.setScene("avatar");
        Object refused = await(CommonMediaCenterTool.getUploadCredential(app, noName));
        assertEquals(HttpResponseListOperator.XslRequestFailedWithReasonException.class, refused.getClass());
        assertEquals("scene and fileName are required", ((Throwable) refused).getMessage());
    }
}
