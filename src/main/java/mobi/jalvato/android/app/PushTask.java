/*
 * Sends a push token to AppState's push URL in the background and logs the reply on the main
 * thread. doInBackground hands its parameters to sendPushToken, which takes the token from the
 * first element and posts it with the platform and app id. The result text, either the reply body
 * or an error message, reaches logPushResult through onPostExecute.
 */
package mobi.jalvato.android.app;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mobi.jalvato.android.core.AppState;
import mobi.jalvato.android.util.BitmapUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class PushTask extends AsyncTask {
    final UMainActivity activity;

    PushTask (UMainActivity activity) {
        super ();
        this.activity = activity;
    }

    protected String sendPushToken (String... params) {
        String token = params [0];
        String resultString;

        List<NameValuePair> nvp = new ArrayList<> (3);
        try {
            nvp.add (new BasicNameValuePair("token", token));
            nvp.add (new BasicNameValuePair("platform", "gcm"));
            nvp.add (new BasicNameValuePair("app_id", AppState.getInstance().getAppId().toString()));
            // A null reply becomes an error string, and any exception is caught below, so the task
            // returns a string in every case.
            byte[] result = BitmapUtils.request(AppState.getInstance().getPushUrl(), nvp, "PUSH");
            if (result != null) {
                // The reply bytes are decoded with the platform default charset.
                resultString = new String(result);
            } else {
                resultString = "Error: service not available";
            }
        } catch (Exception ex) {
            resultString = "Error :" + ex.getMessage ();
            Log.w("PUSH", ex);
        }
        return resultString;
    }

    protected void logPushResult (String result) {
        Log.i("PUSH", "Send Push ID result: " + result);
    }

    @Override
    protected Object doInBackground (Object[] params) {
        // The parameters are cast to String[] and passed on unchanged.
        return sendPushToken ((String []) params);
    }

    @Override
    protected void onPostExecute (final Object result) {
        logPushResult ((String) result);
    }
}
