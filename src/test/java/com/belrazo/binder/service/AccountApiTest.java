package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrazo.binder.model.entity.SsoOptions;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.isdk.protocol.ResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Account jobs through AccountApiImpl against the stand-in server, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends OnStandInServer {
    /** What a callback got: the result, or the error code. */
    static class Outcome<T> implements BaseApi.Callback<T> {
        final AtomicReference<Object[]> got = new AtomicReference<>();

        @Override
        public void onCompleted(T result) {
            got.set(new Object[]{result, null});
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            got.set(new Object[]{null, errorCode});
        }

        Outcome<T> await() throws Exception {
            StandInServer.awaitSet(got);
            return this;
        }

        @SuppressWarnings("unchecked")
        T result() {
            assertNull("error " + got.get()[1], got.get()[1]);
            return (T) got.get()[0];
        }

        Integer errorCode() {
            return (Integer) got.get()[1];
        }
    }

    @Test
    public void passwordRuleIsTheOrgsRule() throws Exception {
        Outcome<ResponseData> rule = new Outcome<>();
        new AccountApiImpl().getPasswordRule2(rule);

        assertEquals(8, rule.await().result().getInt("character"));
        assertEquals(1, rule.result().getInt("digit"));
    }

    @Test
    public void ssoOptionsNameTheSamlProviderAndNoLocalOne() throws Exception {
        Outcome<SsoOptions> sso = new Outcome<>();
        new AccountApiImpl().retrieveSsoOptions(sso);

        SsoOptions options = sso.await().result();
        assertEquals("Stand-in SSO", options.ssoTitle);
        assertEquals("IDP1", options.ssoUrl);
        assertNull(options.localUrl);
    }

    @Test
    public void registeredUserLogsInWithItsPassword() throws Exception {
        AccountApi api = new AccountApiImpl();
        Outcome<Void> registered = new Outcome<>();
        api.registerWithInvitationToken2("dora@example.com", "Dora-pass1", null, "Dora", "Diaz", "UTC", registered);
        registered.await().result();

        Outcome<Void> login = new Outcome<>();
        api.loginWithEmail2("dora@example.com", "Dora-pass1", null, false, login);
        login.await().result();
    }

    @Test
    public void resetLinkForAnUnknownEmailFails() throws Exception {
        Outcome<Void> reset = new Outcome<>();
        new AccountApiImpl().sendPasswordResetLink2("nobody@example.com", reset);

        assertEquals(Integer.valueOf(404), reset.await().errorCode());
    }
}
