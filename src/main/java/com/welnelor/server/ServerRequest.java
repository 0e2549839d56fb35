package com.welnelor.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one JSON request to the server in the background and hands the reply body to the
 * callback on the UI thread. The callback never gets null: a failed call gives "", and a session
 * the server rejects (HTTP 422 on a request that carries the access token) gives the
 * unprocess_entity text. Other replies, errors included, are passed on unchanged.
 */
public class ServerRequest extends AsyncTask<Void, Void, String> {

    /**
     * The Java system property that points every request at another server, e.g.
     * "http://127.0.0.1:8123"; the path and query of the URL stay.
     */
    public static final String SERVER_URL_PROPERTY = "server.url";

    protected Context context;
    private String url;
    private ServerType.ServerRequestType method;
    private JSONObject body;
    private IServerRequest callback;
    private boolean showProgress;
    private boolean sendToken;
    /**
     * The dialog shown while the request runs; a Get* class may hand in the caller's own.
     */
    ProgressDialog progressDialog;

    /**
     * @param showProgress shows a progress dialog while the request runs
     * @param sendToken    sends the stored access token (the request needs a login)
     */
    public ServerRequest(Context context, String url, ServerType.ServerRequestType method, JSONObject body,
                         IServerRequest callback, boolean showProgress, boolean sendToken) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.body = body;
        this.callback = callback;
        this.showProgress = showProgress;
        this.sendToken = sendToken;
    }

    /**
     * The URL with its scheme and host replaced by the server.url setting when that is set.
     */
    public static String resolveUrl(String url) {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null || base.trim().isEmpty()) return url;
        base = base.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return base + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    @Override
    protected void onPreExecute() {
        if (!showProgress) return;
        if (progressDialog == null && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        try {
            if (progressDialog != null) progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            String token = sendToken ? Utils.getAccessToken(context) : "";
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null && method != ServerType.ServerRequestType.GET) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code == 422 && sendToken) {
                return context.getString(R.string.unprocess_entity);
            }
            String reply = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 200 && code < 300) {
                try {
                    onSuccess(reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Runs in the background with a successful reply before the callback is told; the Get* classes
     * store the data here.
     */
    protected void onSuccess(String reply) throws Exception {
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) callback.onReceived(result);
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
