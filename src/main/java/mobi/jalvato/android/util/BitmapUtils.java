/*
 * Decodes image files from disk, optionally scaled, and makes HTTP requests that return the whole
 * body as bytes. request blocks the calling thread until the body is read. Every failure, from a
 * non-200 status to an I/O error, ends in null with a warning logged under the caller's tag.
 */
package mobi.jalvato.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Loads image files and fetches from the server.
 */
public class BitmapUtils {

    /**
     * Null when the file does not decode.
     */
    public static Bitmap loadBitmap (String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The file scaled to width x height; mode 2 keeps its aspect ratio inside that box.
     */
    public static Bitmap loadBitmap (String path, int width, int height, int mode) {
        Bitmap bmp = loadBitmap(path);
        // A missing file or a zero-sized bitmap is returned as is, which also keeps the divisions
        // below from dividing by zero.
        if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0)
            return bmp;
        if (mode == 2) {
            // Fits the image inside the box: 400x200 into 300x300 gives a scale of min(0.75, 1.5)
            // = 0.75, so 300x150. Any other mode stretches to exactly width x height.
            float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
            width = Math.round(bmp.getWidth() * scale);
            height = Math.round(bmp.getHeight() * scale);
        }
        // Each side is clamped to at least 1 because createScaledBitmap rejects a zero size. For
        // example, a 1000x1 image fitted to 100x100 rounds to 100x0, which the clamp makes 100x1.
        return Bitmap.createScaledBitmap(bmp, Math.max(width, 1), Math.max(height, 1), true);
    }

    /**
     * GETs the url, or POSTs params to it as a form when there are any.
     *
     * @return the body, or null on failure, which is logged under tag
     */
    public static byte[] request (String url, List<NameValuePair> params, String tag) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // An empty list still sends a POST with an empty body; only null keeps the request a
            // GET.
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair param : params) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 counts as failure, including other 2xx codes such as 204.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(tag, url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            return body.toByteArray();
        } catch (IOException e) {
            Log.w(tag, url, e);
            return null;
        }
    }
}
