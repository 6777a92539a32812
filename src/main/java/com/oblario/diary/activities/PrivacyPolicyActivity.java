/*
 * Shows a privacy policy made of a title, a link line and a body, each rendered as HTML with
 * clickable web links. On start, a background task checks connectivity. When online, it downloads
 * the policy XML into app-private storage through a side file and then parses whatever saved copy
 * exists; when offline, it parses only the saved copy. The parsed texts live in the activity's
 * fields, written on the worker thread and read in onPostExecute on the main thread. When no
 * complete set of three texts is available, the bundled string resources are shown instead, and
 * the progress overlay is hidden either way.
 */
package com.oblario.diary.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tpc.diamond.lock.secret.diary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PrivacyPolicyActivity extends Activity {
    private TextView titleView, linkView, bodyView;
    /**
     * Name of the saved copy in getFilesDir(); it is also appended to the download folder URL, so
     * the server file and the local file share one name.
     */
    private String fileName = "privacy_policy_online.xml";
    /**
     * Filled by parseLocalFile on the worker thread; each stays null when its tag is missing or
     * parsing fails, and onPostExecute treats any null as no usable downloaded policy.
     */
    private String titleText, linkText, bodyText;
    private RelativeLayout progressHolder;

    private boolean fileExists() {
        File file = new File(getFilesDir(), fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when a connectivity service exists and reports an active, connected network; a
     * null service or no active network gives false, so the task reads only the saved file.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return isConnected;
    }

    /**
     * Each string is rendered as HTML, using compact mode on API 24 and later and the
     * single-argument call below that, so the first plain setText on the title is overwritten at
     * once. Linkify then turns plain web addresses in the link and body into spans, and
     * LinkMovementMethod makes those spans react to taps. Any exception is only printed, leaving
     * whatever text was already set.
     */
    @SuppressLint("NewApi")
    private void showPolicyText(String title, String link, String body) {
        try {
            titleView.setText(title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
                linkView.setText(Html.fromHtml(link, Html.FROM_HTML_MODE_COMPACT));
                bodyView.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
            } else {
                titleView.setText(Html.fromHtml(title));
                linkView.setText(Html.fromHtml(link));
                bodyView.setText(Html.fromHtml(body));
            }
            Linkify.addLinks(linkView, Linkify.WEB_URLS);
            Linkify.addLinks(bodyView, Linkify.WEB_URLS);
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when no downloaded policy is complete; the bundled resource names match the XML tag
     * names parsed below.
     */
    private void showDefaultPolicy() {
        showPolicyText(getString(R.string.privacy_policy_tittle_text), getString(R.string.privacy_policy_link_text),
                getString(R.string.privacy_policy_body_text));
    }

    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressHolder.setVisibility(View.VISIBLE);
        } else {
            progressHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        titleView = (TextView) findViewById(R.id.pp_title_tv);
        bodyView = (TextView) findViewById(R.id.pp_body_tv);
        linkView = (TextView) findViewById(R.id.pp_link_tv);
        progressHolder = (RelativeLayout) findViewById(R.id.progress_bar_holder);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The task fills these views when it finishes, so they must be found before it starts;
        // onPreExecute runs right away on this thread and shows the progress holder.
        new PolicyDownloadTask().execute();
    }


    /**
     * download actual xml policy file
     * and save  it, then parse the saved file if it exists;
     * without network and without a saved file
     * show default privacy policy
     */

    class PolicyDownloadTask extends AsyncTask<Void, Void, String> {
        /**
         * Both flags are captured once on the main thread in onPreExecute, so doInBackground and
         * onPostExecute act on the same answer even if connectivity changes meanwhile.
         */
        private boolean networkAvailable = false;
        private boolean fileExisted = false;
        /**
         * Kept as fields so the finally block in doInBackground can close whichever of them was
         * opened before a failure.
         */
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;

        /**
         * A missing tag gives null and an empty one gives "".
         */
        private String getElementText(String tag, Element el) {
            // Only the first matching descendant and only its first child node are read, so any
            // text after a nested element inside the tag is dropped.
            Node tagNode = el.getElementsByTagName(tag).item(0);
            if (tagNode == null)
                return null;
            return tagNode.getChildNodes().getLength() == 0 ? "" : tagNode.getChildNodes().item(0).getNodeValue();
        }

        private void parseLocalFile() {


            // With no saved copy nothing is assigned, and the texts stay as they were.
            if (fileExists()) {
                Log.v("PRIVACY_POLICY_TAG", "file exists, parse it ");

                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(getFilesDir() + "/" + fileName);
                    DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document document = documentBuilder.parse(fileInputStream);
                    // normalize merges adjacent text nodes, so the first child of each tag holds
                    // its whole text run for getElementText.
                    document.getDocumentElement().normalize();
                    // The document's own children are the single root element plus any top-level
                    // comments or processing instructions; only the element is searched, so the
                    // three texts come from descendants of the root.
                    NodeList nodeList = document.getChildNodes();
                    Log.v("PRIVACY_POLICY_TAG", "nodeList = " + nodeList.getLength());
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Element.ELEMENT_NODE) {
                            Element element = (Element) node;
                            titleText = getElementText("privacy_policy_tittle_text", element);
                            linkText = getElementText("privacy_policy_link_text", element);
                            bodyText = getElementText("privacy_policy_body_text", element);

                        }
                    }
                } catch (FileNotFoundException e) {
                    // Each failure is only logged; texts not yet assigned stay null, and
                    // onPostExecute then shows the bundled policy.
                    Log.e("PRIVACY_POLICY_TAG", e.getMessage());
                } catch (ParserConfigurationException e) {
                    Log.e("PRIVACY_POLICY_TAG", e.getMessage());
                } catch (SAXException e) {
                    Log.e("PRIVACY_POLICY_TAG", e.getMessage());
                } catch (IOException e) {
                    Log.e("PRIVACY_POLICY_TAG", e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e("PRIVACY_POLICY_TAG", e.getMessage());
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.v("PRIVACY_POLICY_TAG", "doInBackground");
            // Online, the download runs and parsing always follows from the finally block whatever
            // the download's outcome; offline, only the saved copy is parsed.
            if (networkAvailable) {
                try {
                    // download the file
                    // The policy's folder is a setting (system property), so a run or test can point it
                    // at this machine; the content server is the default.
                    URL url = new URL(System.getProperty("diary.privacy.url",
                            "http://content-host.example/content/keyboards/privacy_policy/") + fileName);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // The finally block still runs before this message is returned, so an
                        // earlier saved copy, if any, is parsed and shown.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    inputStream = connection.getInputStream();
                    // Written to a side file first, so a broken download leaves the saved policy
                    // as it was.
                    outputStream = new FileOutputStream(getFilesDir() + "/" + fileName + ".part");
                    // Copies in 4096-byte chunks; read returns -1 at end of stream and may fill
                    // less than the buffer, so only count bytes are written each time.
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        // stop when the task is cancelled
                        if (isCancelled()) {
                            inputStream.close();
                            // Returning here skips the rename, so a cancelled download never
                            // replaces the saved policy.
                            return null;
                        }
                        else {
                            outputStream.write(data, 0, count);
                        }
                    }
                    // The stream is closed before the rename so the whole body is on disk when the
                    // side file takes the saved name.
                    outputStream.close();
                    new File(getFilesDir(), fileName + ".part").renameTo(new File(getFilesDir(), fileName));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Log.v("PRIVACY_POLICY_TAG", "finally close streams ");
                    try {
                        if (outputStream != null)
                            outputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException ignored) {
                        ignored.printStackTrace();
                    }

                    if (connection != null)
                        connection.disconnect();
                    // Parsing sits in finally so the saved copy, new or old, is read after every
                    // outcome: success, exception, cancellation or a non-200 reply.
                    parseLocalFile();
                }

            } else {
                parseLocalFile();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Texts a failed download or parse left unset show the built-in policy.
            if (((fileExisted) || (networkAvailable)) && titleText != null && linkText != null && bodyText != null) {
                showPolicyText(titleText, linkText, bodyText);
            } else {
                showDefaultPolicy();
            }
            // Hidden on both paths, after the text has been set.
            setProgressVisible(false);
            Log.v("PRIVACY_POLICY_TAG", "onPostExecute file exists: " + fileExists());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the overlay shows and both checks
            // are taken before any download starts.
            setProgressVisible(true);
            networkAvailable = isNetworkAvailable();
            fileExisted = fileExists();
            Log.v("PRIVACY_POLICY_TAG", "onPreExecute file exists: " + fileExists());
        }
    }
}
