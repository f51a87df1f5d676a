// Stand-in (Robolectric shadow): split installs are Play's on-device service; here HostSplitInstallManager serves them.
package featuredelivery.host;

import android.content.Context;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SplitInstallManagerFactory.class)
public class ShadowSplitInstallManagerFactory {
  @Implementation
  protected static SplitInstallManager create(Context context) {
    return new HostSplitInstallManager(context);
  }
}
