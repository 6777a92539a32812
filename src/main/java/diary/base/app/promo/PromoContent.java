package diary.base.app.promo;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The "More apps" list. load() downloads it (a JSON array of objects with "name", "icon",
 * "link" and "description") and fills the four lists, one entry per app in the same order.
 * Its address is the system property diary.promo.url, so a run or test can point it at this
 * machine; the app's own content server is the default.
 */
public class PromoContent {

    public static final String DEFAULT_URL = "http://content-host.example/content/promo/more_apps.json";

    public ArrayList<String> appNames;
    public ArrayList<String> appIcons;
    public ArrayList<String> appLinks;
    public ArrayList<String> appDescriptions;

    private Context context;

    public PromoContent(Context context) {
        this.context = context;
    }

    public void load() throws IOException, JSONException {
        URL url = new URL(System.getProperty("diary.promo.url", DEFAULT_URL));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            byte[] data = new byte[4096];
            int count;
            while ((count = in.read(data)) != -1) {
                text.write(data, 0, count);
            }
            in.close();
        } finally {
            connection.disconnect();
        }

        JSONArray apps = new JSONArray(text.toString("UTF-8"));
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> icons = new ArrayList<>();
        ArrayList<String> links = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            names.add(app.getString("name"));
            icons.add(app.optString("icon"));
            links.add(app.getString("link"));
            descriptions.add(app.optString("description"));
        }
        appNames = names;
        appIcons = icons;
        appLinks = links;
        appDescriptions = descriptions;
    }
}
