/*
 * Static helpers for detecting and inspecting media in a browser. They classify URLs by extension
 * and fetch page bodies and headers through the app's Retrofit API. They also unpack packed
 * JavaScript so that matchString and matchArray can search the result, and they probe a remote
 * file's size with HEAD requests. FORMAT_MAP is filled once at class load and read only by
 * getGVideoQuality. Every network method blocks except the listener overload of getRemoteFileSize,
 * which runs the same redirect-following probe on an AsyncTask. Failures are printed and returned
 * as empty strings, empty maps or -1 rather than thrown.
 */
package com.fenrelor.snapdownloader.app.ui.browser.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import com.google.common.io.Files;
import com.fenrelor.snapdownloader.app.network.API;
import com.fenrelor.snapdownloader.app.ui.browser.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetter {

    private static final String TAG = "HttpGetter";
    /**
     * Keyed by itag. SparseArray.get returns null for an absent key, and getGVideoQuality turns
     * that into "Unknown".
     */
    private static final SparseArray<GoogleVideoFormat> FORMAT_MAP = new SparseArray<>();

    static {
        // Each key repeats the first constructor argument, so a record and its key agree. Putting
        // a key a second time would silently replace the earlier entry.
        FORMAT_MAP.put(17, new GoogleVideoFormat(17, "3gp", 144, GoogleVideoFormat.VCodec.MPEG4, GoogleVideoFormat.ACodec.AAC, 24, false));
        FORMAT_MAP.put(36, new GoogleVideoFormat(36, "3gp", 240, GoogleVideoFormat.VCodec.MPEG4, GoogleVideoFormat.ACodec.AAC, 32, false));
        FORMAT_MAP.put(5, new GoogleVideoFormat(5, "flv", 240, GoogleVideoFormat.VCodec.H263, GoogleVideoFormat.ACodec.MP3, 64, false));
        FORMAT_MAP.put(43, new GoogleVideoFormat(43, "webm", 360, GoogleVideoFormat.VCodec.VP8, GoogleVideoFormat.ACodec.VORBIS, 128, false));
        FORMAT_MAP.put(18, new GoogleVideoFormat(18, "mp4", 360, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.AAC, 96, false));
        FORMAT_MAP.put(22, new GoogleVideoFormat(22, "mp4", 720, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.AAC, 192, false));
        FORMAT_MAP.put(160, new GoogleVideoFormat(160, "mp4", 144, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(133, new GoogleVideoFormat(133, "mp4", 240, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(134, new GoogleVideoFormat(134, "mp4", 360, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(135, new GoogleVideoFormat(135, "mp4", 480, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(136, new GoogleVideoFormat(136, "mp4", 720, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(137, new GoogleVideoFormat(137, "mp4", 1080, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(264, new GoogleVideoFormat(264, "mp4", 1440, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(266, new GoogleVideoFormat(266, "mp4", 2160, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(298, new GoogleVideoFormat(298, "mp4", 720, GoogleVideoFormat.VCodec.H264, 60, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(299, new GoogleVideoFormat(299, "mp4", 1080, GoogleVideoFormat.VCodec.H264, 60, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(140, new GoogleVideoFormat(140, "m4a", GoogleVideoFormat.VCodec.NONE, GoogleVideoFormat.ACodec.AAC, 128, true));
        FORMAT_MAP.put(141, new GoogleVideoFormat(141, "m4a", GoogleVideoFormat.VCodec.NONE, GoogleVideoFormat.ACodec.AAC, 256, true));
        FORMAT_MAP.put(278, new GoogleVideoFormat(278, "webm", 144, GoogleVideoFormat.VCodec.VP9, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(242, new GoogleVideoFormat(242, "webm", 240, GoogleVideoFormat.VCodec.VP9, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(243, new GoogleVideoFormat(243, "webm", 360, GoogleVideoFormat.VCodec.VP9, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(244, new GoogleVideoFormat(244, "webm", 480, GoogleVideoFormat.VCodec.VP9, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(247, new GoogleVideoFormat(247, "webm", 720, GoogleVideoFormat.VCodec.VP9, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(248, new GoogleVideoFormat(248, "webm", 1080, GoogleVideoFormat.VCodec.VP9, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(271, new GoogleVideoFormat(271, "webm", 1440, GoogleVideoFormat.VCodec.VP9, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(313, new GoogleVideoFormat(313, "webm", 2160, GoogleVideoFormat.VCodec.VP9, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(302, new GoogleVideoFormat(302, "webm", 720, GoogleVideoFormat.VCodec.VP9, 60, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(308, new GoogleVideoFormat(308, "webm", 1440, GoogleVideoFormat.VCodec.VP9, 60, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(303, new GoogleVideoFormat(303, "webm", 1080, GoogleVideoFormat.VCodec.VP9, 60, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(315, new GoogleVideoFormat(315, "webm", 2160, GoogleVideoFormat.VCodec.VP9, 60, GoogleVideoFormat.ACodec.NONE, true));
        FORMAT_MAP.put(171, new GoogleVideoFormat(171, "webm", GoogleVideoFormat.VCodec.NONE, GoogleVideoFormat.ACodec.VORBIS, 128, true));
        FORMAT_MAP.put(249, new GoogleVideoFormat(249, "webm", GoogleVideoFormat.VCodec.NONE, GoogleVideoFormat.ACodec.OPUS, 48, true));
        FORMAT_MAP.put(250, new GoogleVideoFormat(250, "webm", GoogleVideoFormat.VCodec.NONE, GoogleVideoFormat.ACodec.OPUS, 64, true));
        FORMAT_MAP.put(251, new GoogleVideoFormat(251, "webm", GoogleVideoFormat.VCodec.NONE, GoogleVideoFormat.ACodec.OPUS, 160, true));
        FORMAT_MAP.put(91, new GoogleVideoFormat(91, "mp4", 144, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.AAC, 48, false, true));
        FORMAT_MAP.put(92, new GoogleVideoFormat(92, "mp4", 240, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.AAC, 48, false, true));
        FORMAT_MAP.put(93, new GoogleVideoFormat(93, "mp4", 360, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.AAC, 128, false, true));
        FORMAT_MAP.put(94, new GoogleVideoFormat(94, "mp4", 480, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.AAC, 128, false, true));
        FORMAT_MAP.put(95, new GoogleVideoFormat(95, "mp4", 720, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.AAC, 256, false, true));
        FORMAT_MAP.put(96, new GoogleVideoFormat(96, "mp4", 1080, GoogleVideoFormat.VCodec.H264, GoogleVideoFormat.ACodec.AAC, 256, false, true));
    }

    public static String checkAvailableDownload(String url) {
        // A playlist URL containing /frag( skips this branch and is classified by extension like
        // any other URL. If it matches no extension, it still falls through to "special".
        if (url.contains("dailymotion.com/sec")
                && url.contains(".m3u8") && url.contains("https://proxy")
                && !url.contains("/frag(")) {
            return "special";
        }
        else if (url.matches(".*\\.3gp.*") || url.matches(".*\\.mp4.*") || url.matches(".*\\.flac.*")
                || url.matches(".*\\.wmv.*") || url.matches(".*\\.mpg.*") || url.matches(".*\\.flv.*")
                || url.matches(".*\\.mkv.*") || url.matches(".*\\.swf.*") || url.matches(".*\\.mov.*")) {
            return "video";
        }
        else if (url.matches(".*\\.mp3.*") || url.matches(".*\\.aac.*") || url.matches(".*\\.wav.*")
                || url.matches(".*\\.m4a.*")) {
            return "audio";
        }
        else {
            return "special";
        }
    }

    /**
     * True only when content holds the exact packer preamble, character for character including
     * the doubled backslashes of its \b pattern, and also a .split('|') call. evalDecode uses this
     * as its gate, so ordinary script is never unpacked.
     */
    public static boolean checkEvalDecode(String content) {
        return content.contains("eval(function(p,a,c,k,e,d){while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);return p}(") &&
                content.contains(".split('|')");
    }

    /**
     * A plain, case-sensitive substring test. ".MP4" does not match, while a URL with ".mp4" only
     * in its query string does.
     */
    public static boolean checkMediaExtension(String url) {
        return url.contains(".mp4")
                || url.contains(".m3u8")
                || url.contains(".flv")
                || url.contains(".avi");
    }

    // Unpacks script packed as eval(function(p,a,c,k,e,d){...}(payload, base, count, 'words'.split('|')))
    public static String evalDecode(String content) {
        // Every early exit below returns this empty string, so callers cannot tell non-packed
        // input from a failed unpack.
        String result = "";
        if (!checkEvalDecode(content)) {
            return result;
        }

        // Takes the packer call's argument list: everything after the preamble up to the first
        // .split('|'). That is the quoted payload, the base, the count and the quoted word list.
        String evalString = matchString(content, "eval(function(p,a,c,k,e,d){while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);return p}(", ".split('|')");
        if (TextUtils.isEmpty(evalString) || !evalString.contains("'")) {
            return result;
        }

        // The greedy (.+) stretches to the last quote that is followed by a comma. Because
        // evalString ends at the word list's closing quote, with no comma after it, that quote is
        // the one closing the payload.
        Matcher matcher = Pattern.compile("'" + "(.+)" + "',").matcher(evalString);
        String args = null;
        String rest = null;

        String payload = "";
        String base = "";
        String count = "";

        if (matcher.find()) {
            payload = matcher.group(1);
            if (TextUtils.isEmpty(payload)) {
                return result;
            }
            // The offset payload.length() + 2 skips the opening quote, the payload and its closing
            // quote. rest therefore starts at the comma before the base.
            rest = TextUtils.substring(evalString, payload.length() + 2, evalString.length());
        }
        else {
            return result;
        }

        // Worked trace: evalString "'0 1',10,2,'a|b'" gives payload "0 1" and rest ",10,2,'a|b'".
        // That leads to args "10,2,'a|b'" and base "10", then rest "2,'a|b'" and count "2", and
        // finally args "'a|b'".
        args = TextUtils.substring(rest, TextUtils.indexOf(rest, ",") + 1, rest.length());
        base = TextUtils.substring(args, 0, TextUtils.indexOf(args, ","));

        rest = TextUtils.substring(args, TextUtils.indexOf(args, ",") + 1, args.length());
        count = TextUtils.substring(rest, 0, TextUtils.indexOf(rest, ","));

        args = TextUtils.substring(rest, TextUtils.indexOf(rest, ",") + 1, rest.length());
        // The greedy match runs from the first quote to the last quote of what remains, giving the
        // word list without its quotes.
        matcher = Pattern.compile("'" + "(.+)" + "'").matcher(args);

        String wordList = "";

        if (matcher.find()) {
            wordList = matcher.group(1);
            if (TextUtils.isEmpty(wordList)) {
                return result;
            }
        }
        else {
            return result;
        }

        String[] words;
        // The pipe is escaped because split takes a regex. Empty words keep their slots, so each
        // index still lines up with the token that stands for it.
        words = wordList.split("\\|");

        try {
            // base is the radix used to spell each index inside the payload. Integer.toString
            // accepts radixes 2 to 36 and uses 10 for any other value.
            int radix = Integer.parseInt(base);
            int index = Integer.parseInt(count);
            // Indices run from count-1 down to 0, as the packer's while(c--) does. A count larger
            // than the word list throws, which is caught below and yields "".
            while (--index >= 0) {
                // Example: with radix 36 and index 11 the token is "b", so every whole-word b in
                // the payload becomes words[11]. The \b anchors stop it from touching the b inside
                // a longer token such as "ab".
                String regex = "\\b" + Integer.toString(index, radix) + "\\b";
                // Empty words leave their token in place, as the packer's if(k[c]) does.
                if (!TextUtils.isEmpty(words[index])) {
                    payload = payload.replaceAll(regex, words[index]);
                }
            }

            // result is set only after the loop finishes, so an exception midway yields "" rather
            // than a half-substituted payload.
            result = payload;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * Blocks on the request, so it must run off the main thread. The whole body is read into one
     * string. Retrofit gives a null body for an unsuccessful response; the resulting exception is
     * caught, so an error page and a failed fetch both return "".
     */
    public static String getContentFromURL(String url) {
        Call<ResponseBody> getter = API.callUrl(url);
        try {
            return getter.execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "";
    }

    /**
     * Same as the one-argument version, with the given header map passed to API.callUrl along with
     * the URL.
     */
    public static String getContentFromURL(String url, Map<String, String> header) {
        Call<ResponseBody> getter = API.callUrl(header, url);
        try {
            return getter.execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "";
    }

    /**
     * Delegates with a new, empty header map.
     */
    public static HeaderBodyResponse getContentWithHeaderFromURL(String url) {
        Map<String, String> header = new HashMap<>();
        return getContentWithHeaderFromURL(url, header);
    }

    /**
     * Blocking. It returns the response headers as a map of name to values alongside the body
     * string, with failures handled as in getContentFromURL.
     */
    public static HeaderBodyResponse getContentWithHeaderFromURL(String url, Map<String, String> header) {
        Call<ResponseBody> getter = API.callUrl(header, url);
        try {
            Response<ResponseBody> response = getter.execute();
            Headers headerRes = response.raw().headers();
            // Names are lower-cased and the TreeMap ignores case, so lookups work with any
            // capitalisation. Repeated headers, such as several Set-Cookie lines, collect into one
            // list in arrival order.
            Map<String, List<String>> resHeader = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            int i = 0;
            for (int j = headerRes.size(); i < j; i++) {
                String name = headerRes.name(i).toLowerCase(Locale.US);
                List<String> list = resHeader.get(name);
                if (list == null) {
                    list = new ArrayList<>(2);
                    resHeader.put(name, list);
                }
                list.add(headerRes.value(i));
            }

            String body = response.body().string();
            return new HeaderBodyResponse(resHeader, body);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the header map is empty and the body is "", so callers receive an object,
        // never null.
        return new HeaderBodyResponse(new HashMap<String, List<String>>(),  "");
    }

    public static String getExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    /**
     * Looks up the itag's format and prints its height. For example, 22 gives "720p", 137 gives
     * "1080p", and an itag not in FORMAT_MAP gives "Unknown".
     */
    public static String getGVideoQuality(final int itag) {
        if (FORMAT_MAP.get(itag) == null) {
            return "Unknown";
        }
        return String.format("%dp", FORMAT_MAP.get(itag).getHeight());
    }

    public static String getMimeType(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
        return extension == null ? "*/*" : extension;
    }

    public static String getMimeType(String url)
    {
        String ret = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(ret) && !url.startsWith("http"))
            ret = Files.getFileExtension(url);
        if (ret != null)
            ret = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ret);
        return ret == null ? "*/*" : ret;
    }

    /**
     * Blocking HEAD probe with 1-second timeouts. It returns the Content-Length of the last
     * response it reached. It returns -1 when url is empty, when that response has no length
     * header, or when the first request fails.
     */
    public static long getRemoteFileSize(String url) {
        long size = -1;
        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection conn = null;
            int hops = 0;
            try {
                do {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setInstanceFollowRedirects(true);
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(1000);
                    conn.setRequestMethod("HEAD");
                    // Reading a header field sends the request. The length is read before the
                    // status is checked, so each hop overwrites size and the final response's
                    // value is what is kept.
                    String length = conn.getHeaderField("Content-Length");
                    size = length == null ? -1 : Long.parseLong(length);
                    int responseCode = conn.getResponseCode();
                    // Any status other than 301, 302 or 303 ends the loop, including error codes,
                    // and keeps the size read from that response.
                    if (responseCode != HttpURLConnection.HTTP_MOVED_PERM
                            && responseCode != HttpURLConnection.HTTP_MOVED_TEMP
                            && responseCode != HttpURLConnection.HTTP_SEE_OTHER) {
                        break;
                    }
                    // Redirects not followed automatically (e.g. across protocols) are followed here
                    String location = conn.getHeaderField("Location");
                    if (location == null) {
                        break;
                    }
                    // Location may be relative, so it is resolved against the URL just requested.
                    // At most 20 redirects are followed, as HttpURLConnection does.
                    conn.disconnect();
                    url = new URL(new URL(url), location).toString();
                } while (++hops < 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each redirect's connection is released before the next; this releases the last.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Runs the same redirect-following probe as the blocking overload, but with 5-second timeouts,
     * on an AsyncTask. A non-null listener receives the size on the main thread. AsyncTask.execute
     * must itself be called from the main thread.
     */
    public static void getRemoteFileSize(final String  url, final OnSizeGotListener listener) {
        AsyncTask<String, Void, Long> task = new AsyncTask<String, Void, Long>() {
            @Override
            protected final Long doInBackground(String... strings) {
                long size = -1;
                if (!TextUtils.isEmpty(url)) {
                    HttpURLConnection conn = null;
                    int hops = 0;
                    // doInBackground reads the captured url rather than its varargs. It copies the
                    // url into target so that redirects can advance it while the final parameter
                    // stays fixed.
                    String target = url;
                    try {
                        do {
                            conn = (HttpURLConnection) new URL(target).openConnection();
                            conn.setInstanceFollowRedirects(true);
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.setRequestMethod("HEAD");
                            String length = conn.getHeaderField("Content-Length");
                            size = length == null ? -1 : Long.parseLong(length);
                            int responseCode = conn.getResponseCode();
                            if (responseCode != HttpURLConnection.HTTP_MOVED_PERM
                                    && responseCode != HttpURLConnection.HTTP_MOVED_TEMP
                                    && responseCode != HttpURLConnection.HTTP_SEE_OTHER) {
                                break;
                            }
                            // Redirects not followed automatically (e.g. across protocols) are followed here
                            String location = conn.getHeaderField("Location");
                            if (location == null) {
                                break;
                            }
                            conn.disconnect();
                            target = new URL(new URL(target), location).toString();
                        } while (++hops < 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return size;
            }

            @Override
            protected final void onPostExecute(Long size) {
                if (listener != null) {
                    listener.onSizeGot(size);
                }
            }
        };
        task.execute(url);
    }

    /**
     * Checks the host that Utils.getDomainName extracts. Because contains() is used, any host
     * holding these strings qualifies, for example m.youtube.com. A null domain gives false.
     */
    public static boolean isYoutubeUrl(String url) {
        String domain = Utils.getDomainName(url);
        return domain != null && (domain.contains("youtube.com") || domain.contains("youtu.be"));
    }

    /**
     * Collects, left to right, each substring between a from marker and the next to marker.
     * Example: "[a][b][c" with from "[" and to "]" gives {"a", "b"}. The third [ has no closing ],
     * so scanning stops. tmp keeps the to marker after each match, so a from that occurs inside to
     * is found again.
     */
    public static String[] matchArray(String content, String from, String to) {
        String[] result = new String[0];
        List<String> resultList = new ArrayList<>();
        String tmp = content;
        int end;
        while (tmp.contains(from)) {
            tmp = tmp.substring(tmp.indexOf(from) + from.length());
            if (!tmp.contains(to)) {
                break;
            }
            end = tmp.indexOf(to);
            resultList.add(tmp.substring(0, end));
            tmp = tmp.substring(end);
        }
        return resultList.toArray(result);
    }

    /**
     * Cuts content after the first from and before the first to that follows it. A null or empty
     * marker means the start or the end of the content. A missing marker returns "". For example,
     * ("x=1;y=2", "y=", ";") gives "" because no ; follows "y=".
     */
    public static String matchString(String content, String from, String to) {
        if (!TextUtils.isEmpty(from)) {
            if (!content.contains(from)) {
                return "";
            } else {
                content = content.substring(content.indexOf(from) + from.length());
            }
        }
        if (!TextUtils.isEmpty(to)) {
            if (!content.contains(to)) {
                return "";
            } else {
                content = content.substring(0, content.indexOf(to));
            }
        }
        return content;
    }

    /**
     * Malformed text yields an empty JSONObject instead of null, so callers cannot tell bad JSON
     * from {}.
     */
    public static JSONObject toJson(String content) {
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Turns Java-style escapes, such as backslash-u sequences or backslash-n, into their
     * characters. If any exception occurs, the input is returned unchanged.
     */
    public static String unicodeDecode(String content) {
        try {
            return org.apache.commons.lang3.StringEscapeUtils.unescapeJava(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Percent-decodes as UTF-8 and turns + into a space, so "a%20b+c" gives "a b c".
     */
    public static String urlDecode(String url) {
        String urlDecoded = url;
        try {
            urlDecoded = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlDecoded;
    }

    /**
     * Encodes with the platform default charset and decodes the bytes as UTF-8. The result differs
     * from the input only where that default charset is not UTF-8.
     */
    public static String utf8Decode(String content) {
        String contentDecoded = content;
        try {
            contentDecoded = new String(content.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return contentDecoded;
    }

    /**
     * Callback for the asynchronous getRemoteFileSize. size is -1 when the length could not be
     * determined.
     */
    public static interface OnSizeGotListener {

        public abstract void onSizeGot(long size);
    }


}
