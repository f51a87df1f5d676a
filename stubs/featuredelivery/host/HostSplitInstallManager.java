// Stand-in: split installs with no Play Store on this host: only the splits the app already has count as installed,
// and every request for another one fails as the device's service would without the store.
package featuredelivery.host;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.IntentSenderForResultStarter;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class HostSplitInstallManager implements SplitInstallManager {
  private final Context context;
  /**
   * Listeners are stored but never called, since no session starts here; the Play Core manager
   * sends them each session's state updates.
   */
  private final Set<SplitInstallStateUpdatedListener> listeners = new CopyOnWriteArraySet<>();

  public HostSplitInstallManager(Context context) {
    this.context = context.getApplicationContext();
  }

  private static <T> Task<T> noStore() {
    return Tasks.forException(new SplitInstallException(SplitInstallErrorCode.PLAY_STORE_NOT_FOUND));
  }

  @Override
  public Set<String> getInstalledModules() {
    String[] splits = context.getApplicationInfo().splitNames;
    return splits == null ? Collections.emptySet() : new HashSet<>(Arrays.asList(splits));
  }

  @Override
  public Set<String> getInstalledLanguages() {
    // Always empty here, whatever language splits the app has; the Play Core manager reports the
    // installed ones.
    return Collections.emptySet();
  }

  @Override
  public Task<Integer> startInstall(SplitInstallRequest request) {
    if (request.getLanguages().isEmpty() && getInstalledModules().containsAll(request.getModuleNames())) {
      return Tasks.forResult(0);
    }
    return noStore();
  }

  @Override
  public Task<Void> deferredInstall(List<String> moduleNames) {
    // Succeeds only when every module is already installed; the Play Core manager instead queues
    // missing modules for a later background install.
    return getInstalledModules().containsAll(moduleNames) ? Tasks.forResult(null) : noStore();
  }

  @Override
  public Task<Void> deferredUninstall(List<String> moduleNames) {
    return noStore();
  }

  @Override
  public Task<Void> deferredLanguageInstall(List<Locale> languages) {
    return noStore();
  }

  @Override
  public Task<Void> deferredLanguageUninstall(List<Locale> languages) {
    return noStore();
  }

  @Override
  public Task<Void> cancelInstall(int sessionId) {
    return Tasks.forException(new SplitInstallException(SplitInstallErrorCode.SESSION_NOT_FOUND));
  }

  @Override
  public Task<SplitInstallSessionState> getSessionState(int sessionId) {
    return Tasks.forException(new SplitInstallException(SplitInstallErrorCode.SESSION_NOT_FOUND));
  }

  @Override
  public Task<List<SplitInstallSessionState>> getSessionStates() {
    return Tasks.forResult(Collections.emptyList());
  }

  @Override
  public void registerListener(SplitInstallStateUpdatedListener listener) {
    listeners.add(listener);
  }

  @Override
  public void unregisterListener(SplitInstallStateUpdatedListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void zza(SplitInstallStateUpdatedListener listener) {
    listeners.add(listener);
  }

  @Override
  public void zzb(SplitInstallStateUpdatedListener listener) {
    listeners.remove(listener);
  }

  @Override
  public boolean startConfirmationDialogForResult(SplitInstallSessionState state, ActivityResultLauncher<IntentSenderRequest> launcher) {
    return false;
  }

  @Override
  public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
    return false;
  }

  @Override
  public boolean startConfirmationDialogForResult(SplitInstallSessionState state, IntentSenderForResultStarter starter, int requestCode) {
    return false;
  }
}
