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

/**
 * A subclass turns one link into media entries. parse() splits the input into links and resolves
 * them on a background task, then reports through the listener.
 */
public abstract class ILinkProvider {
    static final String DEFAULT_MOBILE_USER_AGENT_STRING = StringPool.get(31);
    static final String SEMICOLON = StringPool.get(32);
    private ParserTask task;

    /**
     * A Handler with no arguments binds to the constructing thread's looper. Progress callbacks
     * run on that thread, and construction fails on a thread without a looper.
     */
    private Handler handler = new Handler();
    protected String title = StringPool.get(23);
    protected int duration = 0;

    private OnMoviesGotListener onMoviesGotListener;

    public ILinkProvider(OnMoviesGotListener onMoviesGotListener) {
        this.onMoviesGotListener = onMoviesGotListener;
    }

    /**
     * After cancel, onPostExecute skips onGot. Progress callbacks that were already posted can
     * still run.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    abstract ArrayList<MediaDownloadable> getDownloadUrl(String url);

    /**
     * readLine strips line breaks and lines are joined without a separator, so the body comes back
     * as one line. Any failure returns a fixed fallback string instead of throwing.
     */
    final String getRemoteContent(String str) {
        BufferedReader bufferedReader = null;
        try {
            URLConnection openConnection = new URL(str).openConnection();
            openConnection.setRequestProperty(StringPool.get(25), StringPool.get(26));
            openConnection.setRequestProperty(StringPool.get(27), StringPool.get(28));
            openConnection.setRequestProperty(StringPool.get(29), str);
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

    void onGot(ArrayList<BrowserMediaModel> arrayList, String str, String str2, int i) {
        if (onMoviesGotListener != null) {
            onMoviesGotListener.onGot(arrayList, str, str2, i);
        }
    }

    /**
     * Unlike JSONObject.optString, which returns "", this returns null when the key is missing or
     * holds JSON null.
     */
    final String optString(JSONObject jSONObject, String str) {
        if (jSONObject.isNull(str)) {
            return null;
        }
        return jSONObject.optString(str);
    }

    public boolean parse(String str, String str2, String str3) {
        // The title is replaced even when the input is blank and no task starts.
        title = str2;
        String trim = str.trim();
        if (!TextUtils.isEmpty(trim)) {
            String[] split = trim.split(StringPool.get(24));
            // If the split yields no parts, the whole trimmed input is treated as a single link.
            if (split.length == 0) {
                split = new String[]{trim};
            }
            startParse(split, str3);
            return true;
        }
        return false;
    }

    protected void startParse(String[] strArr, String str) {
        task = new ParserTask(strArr, str);
        task.execute(new Void[0]);
    }

    public interface OnMoviesGotListener {
        void onGot(ArrayList<BrowserMediaModel> arrayList, String str, String str2, int i);

        void onProgress(ArrayList<MediaDownloadable> arrayList, int i, int i2);
    }

    @SuppressLint("StaticFieldLeak")
    public class ParserTask extends AsyncTask<Void, Void, ArrayList<BrowserMediaModel>> {
        final String[] urls;
        String domain;
        public ParserTask(String[] strArr, String str) {
            urls = strArr;
            domain = str;
        }

        @Override
        protected ArrayList<BrowserMediaModel> doInBackground(Void... voidArr) {
            if (urls.length > 0) {
                ArrayList videos1 = new ArrayList<>();
                int i = 0;
                // Links are resolved one at a time in order. If the task is cancelled before the
                // last link is reached, the loop exits and the result is null.
                while (i < urls.length && !isCancelled()) {
                    String str = urls[i];
                    ArrayList<MediaDownloadable> arrayList = getDownloadUrl(str);
                    if (!CollectionUtils.isEmpty(arrayList)) {
                        videos1.addAll(arrayList);
                    }
                    if (i < urls.length - 1) {
                        // Report progress after each link except the last one
                        final int current = i + 1;
                        // "current" counts the links finished so far. With 3 links, the listener
                        // receives (1, 3) and (2, 3), and the final list goes through onGot. It gets
                        // a copy, as this thread goes on adding to videos1.
                        final ArrayList<MediaDownloadable> found = new ArrayList<>(videos1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onMoviesGotListener.onProgress(found, current, urls.length);
                            }
                        });
                        i = current;
                        continue;
                    }
                    ArrayList<BrowserMediaModel> arrayList2 = new ArrayList<>();
                    if (!videos1.isEmpty()) {
                        Iterator it = videos1.iterator();
                        while (it.hasNext()) {
                            MediaDownloadable mediaDownloadable = (MediaDownloadable) it.next();
                            String substring = mediaDownloadable.url;
                            // Entries with a null or empty URL, or matching the excluded pattern,
                            // are dropped.
                            if (substring != null && !TextUtils.isEmpty(substring) && !substring.matches(StringPool.get(19))) {
                                if (substring.contains(StringPool.get(20)) && substring.contains(StringPool.get(21))) {
                                    // The URL is cut only when both markers are present.
                                    substring = substring.substring(0, substring.indexOf(StringPool.get(22)));
                                }
                                arrayList2.add(new BrowserMediaModel(title, substring, mediaDownloadable.quality.toString(), HttpGetter.getExtension(substring), -1L, domain, mediaDownloadable.isVideo));
                            }
                        }
                    }
                    return arrayList2;
                }
            }
            // This is reached only when there are no links or the task was cancelled before the
            // last one, so onGot can receive null.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<BrowserMediaModel> arrayList) {
            if (!isCancelled()) {
                onGot(arrayList, title, domain, duration);
            }
        }
    }
}
