/*
 * Publishes the application in the static mInstance and, at startup, asks the Play install
 * referrer service for the install referrer. The reply arrives asynchronously in a listener. The
 * listener stores the raw referrer and selected campaign parameters through SpUtils, then closes
 * the connection.
 */
package com.melsalia.cscframework;

import android.app.Application;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.melsalia.cscframework.utils.LogUtil;
import com.melsalia.cscframework.utils.SpUtils;

public class BaseApp extends MultiDexApplication {
    /**
     * Set first thing in onCreate; UpdateAppActivity reads the package name through it.
     */
    public static Application mInstance;
    private final String TAG = "BaseApp";
    private InstallReferrerClient mReferrerClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        initReferrerData();
    }

    public void initReferrerData() {
        // A new client is built on each call and replaces the field, and the listener reads the
        // referrer through that field.
        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = mReferrerClient.getInstallReferrer();
                            String installReferrer = response.getInstallReferrer();
                            long referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
                            long installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();
                            boolean isClickGoogleInstant = response.getGooglePlayInstantParam();
                            LogUtil.d(TAG, "InstallReferrer:" + installReferrer);
                            // An empty referrer writes nothing, so values stored earlier stay.
                            if(!TextUtils.isEmpty(installReferrer)){
                                SpUtils.putString("install_referrer", installReferrer);
                                // The referrer is a bare query string, so a scheme and host are
                                // prefixed to let Uri parse it. For example,
                                // "utm_source=google&utm_medium=cpc" yields utm_source "google"
                                // and utm_medium "cpc", while utm_term and anid come back null.
                                Uri url = Uri.parse("play://install?"+installReferrer);
                                String utm_source = url.getQueryParameter("utm_source");
                                String utm_medium = url.getQueryParameter("utm_medium");
                                String utm_term = url.getQueryParameter("utm_term");
                                String anid = url.getQueryParameter("anid");

                                // Each parameter is stored only when present and non-empty, so a
                                // missing one leaves any value already saved under its key
                                // untouched.
                                if(!TextUtils.isEmpty(utm_source)){
                                    SpUtils.putString("install_utm_source", utm_source);
                                }
                                if(!TextUtils.isEmpty(utm_medium)){
                                    SpUtils.putString("install_utm_medium", utm_medium);
                                }
                                if(!TextUtils.isEmpty(utm_term)){
                                    SpUtils.putString("install_utm_term", utm_term);
                                }
                                if(!TextUtils.isEmpty(anid)){
                                    SpUtils.putString("install_anid", anid);
                                }
                            }
                        } catch (RemoteException e) {
                            // If reading the details fails, the error is printed and nothing is
                            // stored; the connection is still closed below.
                            e.printStackTrace();
                        }

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
                // Runs after every response code, including the unsupported and unavailable ones,
                // which store nothing.
                mReferrerClient.endConnection();
            }

            // A lost connection is ignored and not retried.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

}
