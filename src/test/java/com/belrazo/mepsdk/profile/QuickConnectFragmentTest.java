package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.mepsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Quick connect shows the invite QR code and link made from a server token. */
@RunWith(RobolectricTestRunner.class)
public class QuickConnectFragmentTest extends OnStandInServer.AliceLoggedIn {

    @Before
    public void useDefaultProvider() {
        AppEnvironment.getInstance().setProvider(new b.f.b.DefaultProvider());
    }

    @Test
    public void inviteQrCodeAndLinkAreShown() throws Exception {
        org.robolectric.android.controller.ActivityController<android.support.v7.app.AppCompatActivity> controller =
                Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        final FragmentActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QuickConnectFragment()).commitNow();
        assertTrue("the expected state did not show", StandInServer.idleUntil(
                () -> ((android.widget.ImageView) activity.findViewById(R.id.quick_connect_qr_code_image)).getDrawable() != null));
        assertTrue("the expected state did not show", StandInServer.idleUntil(
                () -> ((TextView) activity.findViewById(R.id.quick_connect_link_text)).getText().toString().contains("/groupjoin?action=invite&token=")));
    }
}
