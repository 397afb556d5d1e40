package b.f.b;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.common.UiCommon;

/**
 * The second launcher the SDK registers with the navigator at start. It opens no screen of its
 * own.
 */
public class NoOpLauncher implements UiCommon.Launcher {

    @Override
    public void onLaunch(Context context, Bundle params) {
    }
}
