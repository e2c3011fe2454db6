/*
 * Base for providers that turn page or media URLs into downloadable media models off the main
 * thread. parse splits the input into links and starts a ParserTask. The task calls the subclass's
 * getDownloadUrl for each link in order and posts progress through a Handler for all but the last.
 * It then filters the gathered entries and converts them into BrowserMediaModel objects.
 * onPostExecute hands that list to the OnMoviesGotListener, with the title and duration that
 * getDownloadUrl may have set, unless the task was cancelled.
 */
package com.fenrelor.snapdownloader.app.ui.browser.videoprovider;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import lib.strings.pool.StringPool;

import com.fenrelor.snapdownloader.app.utils.CollectionUtils;
import com.fenrelor.snapdownloader.app.ui.browser.model.BrowserMediaModel;
import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;
import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;
import com.fenrelor.snapdownloader.app.ui.browser.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class ILinkProvider {
    static final String DEFAULT_MOBILE_USER_AGENT_STRING = StringPool.get(31);
    static final String SEMICOLON = StringPool.get(32);
    private ParserTask task;

    /**
     * Handler() binds to the Looper of the thread that constructs the provider and throws if that
     * thread has none. Progress callbacks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by parse, may be overwritten by getDownloadUrl on the worker thread, and is read again
     * in onPostExecute.
     */
    protected String title = StringPool.get(23);
    protected int duration = 0;

    private OnMoviesGotListener onMoviesGotListener;

    public ILinkProvider(OnMoviesGotListener onMoviesGotListener) {
        this.onMoviesGotListener = onMoviesGotListener;
    }

    /**
     * Only the latest task is held, since startParse replaces it. cancel(true) may interrupt a
     * running download, stops the loop before the next link and skips onPostExecute.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    abstract ArrayList<MediaDownloadable> getDownloadUrl(String url);

    /**
     * Reads the whole response with three request headers, the third being the URL itself. Lines
     * are joined without their line breaks. On any error it closes the reader and returns a fixed
     * pooled string instead of throwing.
     */
    final String getRemoteContent(String url) {
        BufferedReader bufferedReader = null;
        try {
            URLConnection openConnection = new URL(url).openConnection();
            openConnection.setRequestProperty(StringPool.get(25), StringPool.get(26));
            openConnection.setRequestProperty(StringPool.get(27), StringPool.get(28));
            openConnection.setRequestProperty(StringPool.get(29), url);
            bufferedReader = new BufferedReader(new InputStreamReader(openConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    sb.append(readLine);
                } else {
                    bufferedReader.close();
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.close(bufferedReader);
            return StringPool.get(30);
        }
    }

    void onGot(ArrayList<BrowserMediaModel> models, String title, String domain, int duration) {
        if (onMoviesGotListener != null) {
            onMoviesGotListener.onGot(models, title, domain, duration);
        }
    }

    /**
     * JSONObject.isNull is true both for an absent key and a JSON null, so both give null here.
     * Any other value comes back as a string.
     */
    final String optString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * Stores the title for the task, trims the input, splits it on a pooled separator and starts
     * the task. Blank input returns false and starts nothing.
     */
    public boolean parse(String url, String title, String domain) {
        this.title = title;
        String trim = url.trim();
        if (!TextUtils.isEmpty(trim)) {
            String[] split = trim.split(StringPool.get(24));
            // String.split yields an empty array when the input is made only of separator matches.
            // In that case the trimmed input becomes the single link.
            if (split.length == 0) {
                split = new String[]{trim};
            }
            startParse(split, domain);
            return true;
        }
        return false;
    }

    protected void startParse(String[] urls, String domain) {
        task = new ParserTask(urls, domain);
        task.execute(new Void[0]);
    }

    public interface OnMoviesGotListener {
        void onGot(ArrayList<BrowserMediaModel> models, String title, String domain, int duration);

        /**
         * Runs on the Handler's thread with a snapshot of the entries found so far, the number of
         * links finished and the total.
         */
        void onProgress(ArrayList<MediaDownloadable> found, int done, int total);
    }

    @SuppressLint("StaticFieldLeak")
    public class ParserTask extends AsyncTask<Void, Void, ArrayList<BrowserMediaModel>> {
        final String[] urls;
        String domain;
        public ParserTask(String[] urls, String domain) {
            this.urls = urls;
            this.domain = domain;
        }

        @Override
        protected ArrayList<BrowserMediaModel> doInBackground(Void... voidArr) {
            // An empty urls array returns null, and onGot passes that null to the listener.
            if (urls.length > 0) {
                ArrayList<MediaDownloadable> collected = new ArrayList<>();
                int i = 0;
                // isCancelled is checked before each link. A cancelled run leaves the loop and
                // returns null.
                while (i < urls.length && !isCancelled()) {
                    String url = urls[i];
                    ArrayList<MediaDownloadable> media = getDownloadUrl(url);
                    // A link that yields nothing adds no entries but still counts toward progress.
                    if (!CollectionUtils.isEmpty(media)) {
                        collected.addAll(media);
                    }
                    if (i < urls.length - 1) {
                        // Report progress after each link except the last one
                        final int current = i + 1;
                        // "current" counts the links finished so far. With 3 links, the listener
                        // receives (1, 3) and (2, 3), and the final list goes through onGot. It gets
                        // a copy, as this thread goes on adding to collected.
                        final ArrayList<MediaDownloadable> found = new ArrayList<>(collected);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onMoviesGotListener.onProgress(found, current, urls.length);
                            }
                        });
                        // Advancing by hand and continuing keeps the model-building block below
                        // for the final link only.
                        i = current;
                        continue;
                    }
                    ArrayList<BrowserMediaModel> models = new ArrayList<>();
                    if (!collected.isEmpty()) {
                        Iterator<MediaDownloadable> it = collected.iterator();
                        while (it.hasNext()) {
                            MediaDownloadable mediaDownloadable = it.next();
                            String link = mediaDownloadable.url;
                            // Entries whose link is null, empty or matches a pooled pattern are
                            // dropped. Links containing two pooled markers are cut at the first
                            // index of a third.
                            if (link != null && !TextUtils.isEmpty(link) && !link.matches(StringPool.get(19))) {
                                if (link.contains(StringPool.get(20)) && link.contains(StringPool.get(21))) {
                                    link = link.substring(0, link.indexOf(StringPool.get(22)));
                                }
                                models.add(new BrowserMediaModel(title, link, mediaDownloadable.quality.toString(), HttpGetter.getExtension(link), -1L, domain, mediaDownloadable.isVideo));
                            }
                        }
                    }
                    return models;
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<BrowserMediaModel> models) {
            // A cancel that arrives after doInBackground has finished still suppresses onGot here.
            if (!isCancelled()) {
                onGot(models, title, domain, duration);
            }
        }
    }
}
