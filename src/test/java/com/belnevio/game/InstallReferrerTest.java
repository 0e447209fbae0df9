/*
 * Plays the Play Store's part so BaseApp's install-referrer read can run. The vending package is
 * installed and its referrer service is registered under the bind action. Binding to it yields an
 * in-process service whose call returns the chosen referrer. The read is started by hand and
 * awaited through a BaseApp log entry. The tests then check what was stored in SpUtils and what
 * getAppInfo reports.
 */
package com.belnevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.melsalia.cscframework.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Play Store side is played here: com.android.vending installed, its referrer service bound.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    private void playStoreAnswers(String referrer) throws Exception {
        // Resets shared static state, including the cached SpUtils field.
        GameTestSupport.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        pm.installPackage(vending);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        // Binding with this intent connects to the object below; its c call answers a Bundle whose
        // install_referrer is the given string.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
        ((App) app).initReferrerData(); // what App.onCreate runs on every start
        // idleUntil gives up after 10 s without failing, so a missing log shows up only as failed
        // assertions after it.
        GameTestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("BaseApp").isEmpty()); // the referrer was read
    }

    @Test
    public void referrerIsStoredAndReportedByGetAppInfo() throws Exception {
        playStoreAnswers("utm_source=google&utm_medium=cpc&utm_term=&anid=admob");
        // The full referrer string is kept; the empty utm_term is not stored as its own key.
        assertEquals("utm_source=google&utm_medium=cpc&utm_term=&anid=admob", SpUtils.getString("install_referrer", null));
        assertNull(SpUtils.getString("install_utm_term", null));

        // start runs newProcess again, yet the stored values are still read: utm_source becomes
        // channel and utm_term is absent.
        JSONObject info = new GameTestSupport().start().call("getAppInfo", "{}").getJSONObject("info");
        assertEquals("google", info.getString("channel"));
        assertEquals("cpc", info.getString("utm_medium"));
        assertEquals("admob", info.getString("anid"));
        assertFalse(info.has("utm_term"));
    }

    @Test
    public void emptyReferrerStoresNothing() throws Exception {
        playStoreAnswers("");
        // An empty referrer leaves both the raw string and its parts unstored.
        assertNull(SpUtils.getString("install_referrer", null));
        assertNull(SpUtils.getString("install_utm_source", null));
    }
}
