/*
 * Startup screen that starts a crash-reporting session, opens the database for writing, enables
 * Firebase messaging auto-init and, after at least SPLASH_TIME (2000 ms), sets "cust_off" in the
 * default preferences and opens HomeActivity. doStart compares the time now with the time recorded
 * in onCreate; while too little has passed, a worker thread sleeps and calls doStart again. A
 * version check is also here: getCurrentVersion reads the installed version name and runs
 * GetLatestVersion, which reads the stored latest version. compareVersionNames then decides
 * whether to show the update dialog or continue startup.
 */
package com.welnelor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelor.Constants;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Model.Company;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.DbHelper;
import com.welnelor.orderpropane.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.splunk.mint.Mint;

import java.util.Date;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    private final int SPLASH_TIME = 2000;
    private SharedPreferences sPref;
    private InternetConnection iConnect;
    private SharedPreferences.Editor sEdit;
    private DbHelper dbHelper;
    long currentTime = 0;
    String latestVersion, currentVersion;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(getApplication(), Constants.SPLUNK_API_KEY);
        // Database open failures are only printed, and startup continues.
        try {
            dbHelper = DbHelper.getInstance(this);
            dbHelper.openToWrite();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The start time that doStart measures the 2000 ms wait against.
        currentTime = new Date().getTime();
        iConnect = new InternetConnection(this);
        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        sEdit = sPref.edit();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        doStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void doStart() {
        // On the first call the elapsed time is near 0, so the thread branch runs; after its 2000
        // ms sleep the second call sees a little over 2000 and proceeds, because the test is
        // strictly greater.
        if (new Date().getTime() - currentTime > SPLASH_TIME) {
            Utils.print("111111");
            sEdit.putBoolean("cust_off", true);
            // commit writes synchronously, so the flag is stored before HomeActivity starts.
            sEdit.commit();
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        } else {
            // The repeat call runs on this worker thread, and finally makes it run even if the
            // sleep is interrupted.
            new Thread() {
                public void run() {
                    try {
                        Utils.print("222222");
                        sleep(SPLASH_TIME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        doStart();
                    }
                }
            }.start();
        }
    }

    private void getCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            Log.e("force", "=pInfo=>" + pInfo);

            currentVersion = pInfo.versionName;
            Log.e("force", "=currentVersion=>" + currentVersion);
            // A NameNotFoundException skips the version check and goes to doStart directly.
            new SplashActivity.GetLatestVersion().execute();
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("force", "=force crash1=>" + e1.getMessage());
            doStart();
        }
    }

    // Reads the latest app version from the stored company details.
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The returned object stays empty; the real result is written to the latestVersion
            // field for onPostExecute to read.
            final JSONObject jsonObject = new JSONObject();

            try {
                Company company = new CompanyDao(SplashActivity.this).getCompanyDetails();
                latestVersion = company.getAndroidLatestVersion();
                Log.e("force", "=latestVersion=>" + latestVersion);

            } catch (Exception e) {
                Log.e("force", "=force crash2=>" + e.getMessage());
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // A missing, "null" or empty latest version opens HomeActivity at once, without the
            // splash wait.
            if (latestVersion != null && !latestVersion.equalsIgnoreCase("null")
                    && latestVersion.length() > 0) {
                // -1 means the installed version is older, so the update dialog shows unless the
                // activity is finishing; an equal or newer version continues through doStart.
                if (compareVersionNames(currentVersion, latestVersion) == -1) {
                    if (!SplashActivity.this.isFinishing())
                        showUpdateDialog();
                } else
                    doStart();
            } else {
                Log.e("force", "=force crash3=>");
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
            super.onPostExecute(jsonObject);
        }
    }

    //this is a dialog which takes the user to play store if they want to update the app.
    private void showUpdateDialog() {

        final Dialog dialog = new Dialog(SplashActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancellable, so back does not close it; the yes button opens the store page and then
        // dismisses.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView text_dialog_heading = (TextView) dialog.findViewById(R.id.text_dialog_heading);
        TextView text_dialog_message = (TextView) dialog.findViewById(R.id.text_dialog_message);

        text_dialog_heading.setText(getString(R.string.update_title));
        text_dialog_message.setText(getString(R.string.update_app));

        Button yes = (Button) dialog.findViewById(R.id.btn_dialog);
        Button no = (Button) dialog.findViewById(R.id.btn_dialog_skip);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.propaneorders")));
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Compares dot-separated numeric parts up to the shorter length, and the first difference
     * decides: "1.2" against "1.10" gives -1 because 2 < 10. If all shared parts match, the longer
     * name is greater, so "1.2" against "1.2.1" gives -1. A part that is not an integer, such as
     * "2-beta", makes Integer.valueOf throw NumberFormatException.
     */
    public int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;
        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");

        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);

        for (int i = 0; i < maxIndex; i++) {
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);

            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }

        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            res = (oldNumbers.length > newNumbers.length) ? 1 : -1;
        }
        return res;
    }
}
