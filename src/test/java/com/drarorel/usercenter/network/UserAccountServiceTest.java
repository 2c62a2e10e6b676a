package com.drarorel.usercenter.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.drarorel.usercenter.models.captcha.CaptchaType;
import com.drarorel.usercenter.models.captcha.Scene;
import com.drarorel.usercenter.models.register.RegisterInfo;
import com.drarorel.usercenter.network.services.UserAccountService;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.google.gson.JsonObject;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.network.XSLServiceBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.StandInServer;

/** Sign-up and sign-in through the user centre's client against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountServiceTest {
    private StandInServer server;
    private UserAccountService service;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(RuntimeEnvironment.getApplication());
        // built as UserCenterHttpClient.getUserAccountServiceInstance builds it
        service = new XSLServiceBuilder<UserAccountService>().setBaseUrl(PropertyUtils.getUasUrl())
                .setServiceClass(UserAccountService.class).enableLog().build();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void registeredAccountLogsInAndWrongPasswordIsRefused() {
        String mobile = "13800000001";
        service.getCaptcha(Scene.REGISTER, CaptchaType.SMS.toString(), mobile).toBlocking().single();
        RegisterInfo info = new RegisterInfo();
        info.setAccount(mobile);
        info.setPassword("secret-1");
        info.setCode(server.<String>store("captchas").get(Scene.REGISTER + "/" + mobile));
        service.doRegisterWithAutoLogin(info).lift(new UserCenterHttpRequestOperator<String>())
                .toBlocking().single();

        HashMap<String, String> login = new HashMap<>();
        login.put("account", mobile);
        login.put("password", "secret-1");
        String token = service.doLogin(login).lift(new UserCenterHttpRequestOperator<String>())
                .toBlocking().single();
        String userId = server.<JsonObject>store("accounts").get(mobile).get("userId").getAsString();
        assertEquals(userId, server.<String>store("tokens").get(token));

        login.put("password", "other");
        try {
            service.doLogin(login).lift(new UserCenterHttpRequestOperator<String>()).toBlocking().single();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("wrong account or password", e.getMessage());
        }
    }
}
