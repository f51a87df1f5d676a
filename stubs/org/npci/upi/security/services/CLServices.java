// Stand-in: the UPI common library (CL) service; no bank or PSP behind it, so nothing is ever registered or bound.
package org.npci.upi.security.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;

public class CLServices {
    public static int a;

    private static CLServices instance;

    public final String clVersion = "2.1";

    private CLServices() {
    }

    public static synchronized CLServices getClServicesInstance() {
        return instance;
    }

    public static void initService(Context context, ServiceConnectionStatusNotifier notifier) throws Exception {
        final CLServices services;
        synchronized (CLServices.class) {
            if (instance != null) {
                throw new Exception("Service already initiated");
            }
            services = new CLServices();
            instance = services;
        }
        new Handler(Looper.getMainLooper()).post(() -> notifier.serviceConnected(services));
    }

    public static String isDeviceSupported(Context context) {
        boolean rooted = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        JSONObject result = new JSONObject();
        try {
            result.put("isDeviceRooted", String.valueOf(rooted));
            result.put("supportedFeatures", "UPI");
        } catch (Exception ignored) {
        }
        return result.toString();
    }

    public String getChallenge(String type, String deviceId) {
        return "";
    }

    public void getCredential(String keyCode, String keyXmlPayload, String controls, String configuration, String salt,
                              String payInfo, String trust, String languagePref, CLRemoteResultReceiver receiver) {
        Bundle result = new Bundle();
        result.putString("error", "USER_ABORTED");
        receiver.send(0, result);
    }

    public String getBalance(String mobileNumber, String deviceId, String accountReferenceId) {
        return "{}";
    }

    public String getUPILiteBalance(String mobileNumber, String deviceId, String accountReferenceId) {
        return "{}";
    }

    public String isBound(String mobileNumber, String deviceId, String accountReferenceId) {
        return "false";
    }

    public String isUpiLiteBound(String mobileNumber, String deviceId, String accountReferenceId) {
        return "false";
    }

    public boolean isUpiLiteSupported() {
        return false;
    }

    public boolean registerApp(String appName, String mobileNumber, String deviceId, String hmac, String random) {
        return false;
    }

    public boolean registerUPILiteOnboarding(String mobileNumber, String deviceId, String accountReferenceId, String xmlPayload) {
        return false;
    }

    public boolean registerUPILiteState(String mobileNumber, String deviceId, String accountReferenceId, String riskParams) {
        return false;
    }

    public boolean registerVaultOnboarding(String mobileNumber, String deviceId, String accountReferenceId, String xmlPayload) {
        return false;
    }

    public boolean registerState(String mobileNumber, String deviceId, String accountReferenceId, String riskParams) {
        return false;
    }

    public boolean removeBioAuthData(String mobileNumber, String deviceId, String accountReferenceId, String data) {
        return false;
    }

    public boolean unBindDevice(String mobileNumber, String deviceId, String accountReferenceId) {
        return false;
    }
}
