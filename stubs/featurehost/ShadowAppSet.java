// Stand-in (Robolectric shadow): Play services' app set client, answered on this host instead of by the Play services app.
package featurehost;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The id is made once per app and kept; without the Play services app the lookup fails. */
@Implements(AppSet.class)
public class ShadowAppSet {
  @Implementation
  protected static AppSetIdClient getClient(Context context) {
    return () -> {
      try {
        context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
      } catch (PackageManager.NameNotFoundException e) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Play services is not installed")));
      }
      SharedPreferences store = context.getSharedPreferences("app_set_id", Context.MODE_PRIVATE);
      String id = store.getString("id", null);
      if (id == null) {
        id = UUID.randomUUID().toString();
        store.edit().putString("id", id).apply();
      }
      // Always app scope here; the Play services client can also give a developer-scope id shared
      // by one developer's apps.
      return Tasks.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
    };
  }
}
