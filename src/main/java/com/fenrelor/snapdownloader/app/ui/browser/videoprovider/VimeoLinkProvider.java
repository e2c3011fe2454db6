package com.fenrelor.snapdownloader.app.ui.browser.videoprovider;

import com.fenrelor.snapdownloader.app.ui.browser.model.HttpGetter;
import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoLinkProvider extends ILinkProvider {
    private static final String VIDEO_LINK_PREFIX = "https://player.vimeo.com/video/";

    public VimeoLinkProvider(OnMoviesGotListener listener) {
        super(listener);
    }

    @Override
    ArrayList<MediaDownloadable> getDownloadUrl(String url) {
        ArrayList<MediaDownloadable> result = new ArrayList<>();
        // A missing request, files or progressive key throws JSONException. The method then
        // returns the empty list created above.
        try {
            JSONObject jsonObject = HttpGetter.toJson(getRemoteContent(url));
            JSONObject jsonRequest = jsonObject.getJSONObject("request");
            JSONObject jsonFiles = jsonRequest.getJSONObject("files");
            JSONArray jsonProgressive = jsonFiles.getJSONArray("progressive");
            result = getFormatStreams(jsonProgressive);
            if (result != null && result.size() > 0) {
                Collections.sort(result, new Comparator<MediaDownloadable>() {
                    @Override
                    public int compare(MediaDownloadable o1, MediaDownloadable o2) {
                        // o2 is compared against o1, so a higher getComparableInt sorts first.
                        return Integer.valueOf(o2.quality.getComparableInt()).compareTo(o1.quality.getComparableInt());
                    }
                });
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void startParse(String[] links, String domain) {
        String[] realLinks = new String[links.length];

        for (int i = 0; i < links.length; i++) {
            String linkVideo = links[i];
            try {
                // A link with no digits makes getId throw ParseException, and that link is passed
                // on unchanged.
                linkVideo = VIDEO_LINK_PREFIX + getId(linkVideo) + "/config";
            } catch (ParseException e) {
                e.printStackTrace();
            }
            realLinks[i] = linkVideo;
        }
        super.startParse(realLinks, domain);
    }

    private String getId(String linkVideo) throws ParseException {
        String sReg = "((http://|https://){0,1}vimeo.com/(m/){0,1}){0,1}(\\d+)[^0-9]*";
        Matcher matcher = Pattern.compile(sReg).matcher(linkVideo);
        if (matcher.find()) {
            return matcher.group(4);
        } else
            throw new ParseException(linkVideo, -1);
    }

    private ArrayList<MediaDownloadable> getFormatStreams(JSONArray progressive) {
        ArrayList<MediaDownloadable> list = new ArrayList<>();
        if (progressive.length() > 0) {
            for (int i = 0; i < progressive.length(); i++) {
                try {
                    JSONObject entry = progressive.getJSONObject(i);
                    // Entries whose mime does not contain video/mp4 are skipped. An entry missing
                    // height or url is dropped on its own without stopping the loop.
                    if (entry.has("mime") && entry.getString("mime").contains("video/mp4")) {
                        String height = entry.getString("height");
                        list.add(new MediaDownloadable(entry.getString("url"), entry.getString("mime"), MediaDownloadable.Quality.fromHeight(height), true));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static long getIdBeforeLastSlash(String url) {
        long ret = 0;
        try {
            int lastSlash2 = 0;
            int lastSlash1 = 0;
            for (int i = url.length() - 1; i > 0 && (lastSlash1 <= 0 || lastSlash2 <= 0); i--) {
                if (url.charAt(i) == '/') {
                    if (lastSlash2 == 0) {
                        lastSlash2 = i;
                    } else {
                        lastSlash1 = i;
                    }
                }
            }
            String sub = url.substring(lastSlash1 + 1, lastSlash2);
            ret = Long.parseLong(sub);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static long getIdFromPageUrl(String url) {
        long ret = 0;
        try {
            // If the text after PAGE_LINK_PREFIX is not a plain number, parseLong throws and 0 is
            // returned.
            String sub = HttpGetter.matchString(url, PAGE_LINK_PREFIX, "");
            ret = Long.parseLong(sub);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private static final String PAGE_LINK_PREFIX = "https://vimeo.com/";

}
