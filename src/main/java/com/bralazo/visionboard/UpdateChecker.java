/*
 * Checks Firebase Remote Config for a forced update and reports it through a listener. Nothing
 * here fetches values; checkForUpdate reads whatever Remote Config currently has active. When
 * force_update_required is true, a package mismatch is reported first, through onWrongPackage, and
 * only then is the version compared, with any difference reported through onUpdateAvailable. With
 * no listener set, the check runs but reports nothing.
 */
package com.bralazo.visionboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class UpdateChecker {
    private static final String LOG_TAG = "f";
    private Context context;
    private UpdateListener listener;

    public static class UpdateBuilder {
        private Context context;
        private UpdateListener listener;

        public UpdateBuilder(Context context) {
            this.context = context;
        }

        public UpdateBuilder setListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public UpdateChecker build() {
            return new UpdateChecker(this.context, this.listener);
        }

        /**
         * Builds the checker and runs one check at once, on the calling thread.
         */
        public UpdateChecker buildAndCheck() {
            UpdateChecker uc = build();
            uc.checkForUpdate();
            return uc;
        }
    }

    public interface UpdateListener {
        void onUpdateAvailable(String packageName);

        void onWrongPackage(String packageName);
    }

    public UpdateChecker(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static UpdateBuilder builder(Context context) {
        return new UpdateBuilder(context);
    }

    private String getVersionName(Context context) {
        String strVersionName = "";
        try {
            strVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Letters and hyphens are stripped, so 1.2.3-beta becomes 1.2.3 and 2.0-rc1 becomes
            // 2.01.
            return strVersionName.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_TAG, e.getMessage());
            return strVersionName;
        }
    }

    public void checkForUpdate() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig.getBoolean("force_update_required")) {
            String currentVersion = remoteConfig.getString("force_update_current_version");
            String appVersion = getVersionName(this.context);
            String updatePackage = remoteConfig.getString("force_update_package");
            // A package mismatch takes precedence and skips the version check.
            if (!TextUtils.equals(updatePackage, this.context.getPackageName()) && this.listener != null) {
                this.listener.onWrongPackage(updatePackage);
            } else if (!TextUtils.equals(currentVersion, appVersion) && this.listener != null) {
                this.listener.onUpdateAvailable(updatePackage);
            }
        }
    }
}
