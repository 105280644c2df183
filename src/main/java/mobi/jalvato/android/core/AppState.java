/*
 * Singleton holding the app's definition and running its HTTP requests. load fetches the
 * definition JSON, apply turns it into fields and lists the image paths it names, and loadImages
 * downloads them one after another before calling handleAction(2, true). Each request is an
 * AsyncTask whose reply reaches its RequestHandler on the main thread; running points at the
 * latest one, and abort cancels only that one. Fields read before load finishes hold the values of
 * an empty definition.
 */
package mobi.jalvato.android.core;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.jalvato.android.app.UMainActivity;
import mobi.jalvato.android.app.UpdateAppDialogFragment;
import mobi.jalvato.android.u788525.R;
import mobi.jalvato.android.util.BitmapUtils;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's definition, loaded from the server with every image it names, and the requests that
 * run in the background. One request at a time is the running one, which abort cancels.
 */
public class AppState {
    private static final String TAG = "AppState";
    /**
     * Created lazily by getInstance; a later load replaces its state.
     */
    private static AppState instance = null;

    /**
     * The activity given to load, which gets the progress and handleAction calls and is the one
     * close finishes by default.
     */
    private UMainActivity activity = null;
    private String serverUrl = "";
    private Integer appId = null;
    private File cacheDir = null;
    private String updateUrl = "";
    /**
     * The latest request sent; it is cleared when that request ends.
     */
    private Request running = null;

    private String splashPath;
    private String headerImagePath;
    private boolean gridMode;
    private String pushUrl;
    private MenuFeatures features;
    private CellStyle cellText;
    private CellStyle cellStyle;
    private List<MenuItem> items;

    private AppState () {
        // An empty definition gives every field a non-null value: paths are "", the item list is
        // empty and pushUrl is serverUrl alone.
        apply(new JSONObject());
    }

    /**
     * synchronized so two threads can't each create an instance.
     */
    public static synchronized AppState getInstance () {
        if (instance == null)
            instance = new AppState();
        return instance;
    }

    /**
     * Loads <server_url>apps/<app_id>, then each image it names into the cache dir, reporting
     * (done, total) to the activity's progress dialog, and ends with handleAction(2, ok).
     */
    public void load (final UMainActivity activity) {
        this.activity = activity;
        serverUrl = activity.getString(R.string.server_url);
        appId = activity.getResources().getInteger(R.integer.app_id);
        cacheDir = activity.getCacheDir();
        // Reset first, so a reload starts from defaults.
        updateUrl = "";
        apply(new JSONObject());
        // Request id 0, a GET whose body is kept as text; any exception while parsing or applying
        // it reports handleAction(2, false).
        sendRequest(0, serverUrl + "apps/" + appId, null, 1, new RequestHandler() {
            @Override
            public void onResponse (int id, String response) {
                try {
                    loadImages(apply(new JSONObject(response)), 0);
                } catch (Exception e) {
                    Log.w(TAG, "definition not loaded", e);
                    activity.handleAction(2, false);
                }
            }
        }, null);
    }

    private void loadImages (final List<String> images, final int done) {
        // The definition counts as one unit: with 3 images, the first call shows 1 of 4, and the
        // call with done 3 shows 4 of 4 and reports success.
        activity.updateProgress(done + 1, images.size() + 1, false);
        if (done == images.size()) {
            activity.handleAction(2, true);
            return;
        }
        String image = images.get(done);
        // The request id is the image's index, and the file goes to the cache path apply already
        // stored. The next image follows whatever this reply is, so a failed download doesn't stop
        // the chain.
        sendRequest(done, serverUrl + image, localPath(image, null), 1, new RequestHandler() {
            @Override
            public void onResponse (int id, String response) {
                loadImages(images, done + 1);
            }
        }, null);
    }

    /**
     * Takes the definition's values, with its image paths mapped to files in the cache dir, and
     * returns those paths as the definition gives them.
     */
    private List<String> apply (JSONObject definition) {
        List<String> images = new ArrayList<>();
        // localPath lists each non-empty path, so images come in the order splash, header image,
        // then each item's icon and product image.
        splashPath = localPath(definition.optString("splash"), images);
        headerImagePath = localPath(definition.optString("header_image"), images);
        gridMode = definition.optBoolean("grid");
        // Relative to serverUrl, like the image paths and the update url.
        pushUrl = serverUrl + definition.optString("push_url");
        features = new MenuFeatures(definition.optJSONObject("features"));
        JSONObject styles = definition.optJSONObject("styles");
        // The "menu" style becomes cellText and "content" becomes cellStyle; a missing styles
        // object gives both a null source.
        cellText = new CellStyle(styles == null ? null : styles.optJSONObject("menu"));
        cellStyle = new CellStyle(styles == null ? null : styles.optJSONObject("content"));
        items = new ArrayList<>();
        JSONArray list = definition.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            JSONObject product = item.optJSONObject("product");
            // The product texts default to empty and layout to 1.
            items.add(new MenuItem(item.optString("title"), localPath(item.optString("icon"), images),
                    new ProductInfo(product.optString("id"), product.optString("name"), product.optString("price"),
                            localPath(product.optString("image"), images), product.optInt("layout", 1))));
        }
        return images;
    }

    private String localPath (String path, List<String> images) {
        // An empty path stays empty and isn't listed.
        if (path.length() == 0)
            return "";
        if (images != null)
            images.add(path);
        // Slashes become underscores so every image lands flat in the cache dir: "img/a.png"
        // becomes "img_a.png".
        return new File(cacheDir, path.replace('/', '_')).getPath();
    }

    /**
     * Runs the request in the background and hands its reply to handler on the main thread.
     *
     * @param savePath where the body is saved, in which case the reply is this path; null for the body
     * @param method 1 GET, 2 POST with params as a form
     */
    public void sendRequest (int id, String url, String savePath, int method, RequestHandler handler, List<NameValuePair> params) {
        // params are dropped unless method is 2. An earlier request still runs, but abort no
        // longer reaches it.
        running = new Request(id, url, savePath, method == 2 ? params : null, handler);
        running.execute();
    }

    /**
     * Cancels the running request: its handler is not called.
     */
    public void abort () {
        if (running != null)
            running.cancel(true);
        running = null;
    }

    /**
     * Closes the app: the given activity, or the loaded one when null.
     */
    public void close (UMainActivity activity, boolean abort) {
        if (abort)
            abort();
        if (activity == null)
            activity = this.activity;
        if (activity != null)
            activity.finish();
    }

    /**
     * Asks the server for the newest version. One above the app's versionCode stores its file's
     * url, then asks the user first (ask) or starts the update.
     */
    public void requestUpdate (final UMainActivity activity, int id, final boolean ask) {
        sendRequest(id, serverUrl + "apps/" + appId + "/update", null, 1, new RequestHandler() {
            @Override
            public void onResponse (int id, String response) {
                try {
                    JSONObject update = new JSONObject(response);
                    // The server's version is compared with this install's versionCode, and an
                    // equal or lower one does nothing; bad JSON, a null reply or a missing key
                    // ends in the log below.
                    if (update.getInt("version") > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                        // Stored before the dialog or startUpdate, which reads it through
                        // getUpdateUrl.
                        updateUrl = serverUrl + update.getString("url");
                        if (ask)
                            new UpdateAppDialogFragment().show(activity.getSupportFragmentManager(), "u");
                        else
                            activity.startUpdate();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "no update information", e);
                }
            }
        }, null);
    }

    public Integer getAppId () {
        return appId;
    }

    public String getPushUrl () {
        return pushUrl;
    }

    public String getUpdateUrl () {
        return updateUrl;
    }

    public String getSplashPath () {
        return splashPath;
    }

    public String getHeaderImagePath () {
        return headerImagePath;
    }

    public boolean isGridMode () {
        return gridMode;
    }

    public MenuFeatures getFeatures () {
        return features;
    }

    /**
     * The menu's style.
     */
    public CellStyle getCellText () {
        return cellText;
    }

    /**
     * The content's style.
     */
    public CellStyle getCellStyle () {
        return cellStyle;
    }

    public int getItemCount () {
        return items.size();
    }

    public MenuItem getMenuItem (int position) {
        // Throws for a position outside 0 to getItemCount() - 1.
        return items.get(position);
    }

    private class Request extends AsyncTask<Void, Void, String> {
        private final int id;
        private final String url;
        private final String savePath;
        private final List<NameValuePair> params;
        private final RequestHandler handler;

        Request (int id, String url, String savePath, List<NameValuePair> params, RequestHandler handler) {
            this.id = id;
            this.url = url;
            this.savePath = savePath;
            this.params = params;
            this.handler = handler;
        }

        @Override
        protected String doInBackground (Void... none) {
            byte[] body = BitmapUtils.request(url, params, TAG);
            // A null body gives a null reply; otherwise a text request decodes it as UTF-8, and a
            // file request returns savePath once written, or null if writing fails.
            if (body == null || savePath == null)
                return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
            try {
                FileOutputStream out = new FileOutputStream(savePath);
                out.write(body);
                out.close();
                return savePath;
            } catch (IOException e) {
                Log.w(TAG, "not saved: " + savePath, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute (String response) {
            // Clears running only while it still points at this request, so a newer one stays in
            // abort's reach; the handler gets the reply either way, null on failure.
            if (running == this)
                running = null;
            handler.onResponse(id, response);
        }
    }
}
