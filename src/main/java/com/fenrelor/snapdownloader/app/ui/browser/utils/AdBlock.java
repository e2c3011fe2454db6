/*
 * Decides whether a URL is an ad, using six static rule sets that a background parse of the
 * bundled hosts.txt asset fills. getInstance creates the shared instance, starts that load while
 * the exact-host block set is empty, and rereads the on/off preference on each call. isAd reduces
 * the URL to its host and checks accept rules before block rules, each as exact host, then
 * substring, then whole-URL regex.
 */
package com.fenrelor.snapdownloader.app.ui.browser.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenrelor.snapdownloader.app.MyApp;
import com.fenrelor.snapdownloader.app.ui.browser.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host-list ad filter with accept and block rules; the rule sets are static and shared by every
 * instance, and concurrent, as pages read them while the background load still adds to them.
 */
public class AdBlock {

    private static final String TAG = "AdBlock";
    private static final String EMPTY = "";
    private static final String COMMENT = "#";
    private static final String SPACE = " ";
    private static final String TAB = "\t";

    /**
     * Rule line markers: {#} and {$} list exact hosts to block or accept, the doubled forms list
     * URL substrings, and the forms ending in ! list regular expressions.
     */
    private static final String BLOCK = "{#}";
    private static final String ACCEPT = "{$}";
    private static final String BLOCK_C = "{##}";
    private static final String ACCEPT_C = "{$$}";
    private static final String BLOCK_R = "{#!}";
    private static final String ACCEPT_R = "{$!}";
    private static final String BLOCKED_DOMAINS_LIST_FILE_NAME = "hosts.txt";
    /**
     * Filled on an executor thread while pages may already query them, hence the concurrent
     * backing maps.
     */
    private static final Set<String> mBlockedDomainsList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Set<String> mBlockedRegularList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Set<String> mBlockedContainList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Set<String> mAcceptDomainsList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Set<String> mAcceptRegularList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Set<String> mAcceptContainList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static AdBlock mInstance;
    /**
     * Static, so the value read by the latest getInstance call applies to every caller.
     */
    private static boolean mBlockAds = true;

    public static String getDomainName(String url) throws URISyntaxException {
        int index = url.indexOf('/', 8);
        if (index != -1) url = url.substring(0, index);
        URI uri = new URI(url);
        String domain = uri.getHost();
        if (domain == null ) return url;
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    public static AdBlock getInstance() {
        if (mInstance == null) {
            mInstance = new AdBlock();
            // The sets outlive the instance, so rules already in memory are not reloaded.
            if (mBlockedDomainsList.isEmpty()) {
                loadHostsFile(MyApp.getAppContext());
            }
        }
        mBlockAds = PreferenceManager.getInstance().getAdBlockEnabled();
        return mInstance;
    }

    public boolean isAd(String url) {
        // An unparseable URL counts as not an ad.
        if (!mBlockAds || url == null) return false;
        String host;
        try {
            host = getDomainName(url);
        } catch (URISyntaxException e) {
            return false;
        }

        // Checked first so an accept match overrides any block match on the same URL.
        if (isAcceptable(host, url)) return false;
        if (isBlockable(host, url)) return true;

        return false;
    }

    private boolean isAcceptable(String host, String url) {
        if (mAcceptDomainsList.contains(host)) {
            return true;
        }
        for (String key:mAcceptContainList){
            if (url.contains(key))
                return true;
        }
        // String.matches needs the pattern to cover the whole URL, not just part of it.
        for (String key:mAcceptRegularList){
            if (url.matches(key))
                return true;
        }
        return false;
    }

    private boolean isBlockable(String host, String url) {
        if (mBlockedDomainsList.contains(host)) {
            return true;
        }
        for (String key:mBlockedContainList){
            if (url.contains(key))
                return true;
        }
        for (String key:mBlockedRegularList){
            if (url.matches(key))
                return true;
        }
        return false;
    }

    enum Action {
        Block, Accept, BlockRegular, AcceptRegular, BlockContain, AcceptContain
    }

    /**
     * getInstance returns before parsing finishes, so isAd may answer false for rules not yet
     * loaded; an IOException leaves the sets as filled so far.
     */
    private static void loadHostsFile(final Context context) {
        MyApp.getCachedExecutor().execute(new Runnable() { public final void run() {
            AssetManager assets = context.getAssets();
            try {
                    parse(new BufferedReader(new InputStreamReader(assets.open(BLOCKED_DOMAINS_LIST_FILE_NAME))));
            } catch (IOException e) { }
            }
        });
    }

    /**
     * getBytes uses the platform default charset.
     */
    private void loadHostsFile(final String hosts) {
        MyApp.getCachedExecutor().execute(new Runnable() { public final void run() {
            parse(new BufferedReader(new InputStreamReader( new ByteArrayInputStream(hosts.getBytes()))));
            }
        });
    }

    // Strips the rule prefix, tabs and trailing comment, then adds each space-separated entry to the target set.
    private static void parse(Action action, String line, Set<String> target) {
        String prefix;
        if (action == Action.Accept) {
            prefix = ACCEPT;
        } else  if (action == Action.Block) {
            prefix = BLOCK;
        } else  if (action == Action.AcceptContain) {
            prefix = ACCEPT_C;
        } else  if (action == Action.BlockContain) {
            prefix = BLOCK_C;
        } else  if (action == Action.AcceptRegular) {
            prefix = ACCEPT_R;
        } else  if (action == Action.BlockRegular) {
            prefix = BLOCK_R;
        } else {
            prefix = EMPTY;
        }
        // The marker is removed before the comment cut because every block marker contains '#'.
        // For "{#} a.com  b.com # note" this leaves "a.com  b.com" after the trim.
        line = line.replace(prefix, EMPTY).replace(TAB, EMPTY);
        // Any later '#' ends the rule text, so no rule can contain that character.
        int index = line.indexOf(COMMENT);
        if (index >= 0) {
            line = line.substring(0, index);
        }
        line = line.trim();
        if (!line.isEmpty() && !line.equals(prefix)) {
            // Each space-separated token becomes its own entry; trimming after each cut absorbs
            // runs of spaces, so the example above adds "a.com" and then "b.com".
            while (line.contains(SPACE)) {
                index = line.indexOf(SPACE);
                target.add(line.substring(0, index).trim());
                line = line.substring(index, line.length()).trim();
            }
            target.add(line.trim());
        }
    }

    private static void parse(BufferedReader reader) {
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                // Markers begin with '{', so only true comment lines are skipped here; lines
                // without a known marker, such as plain hosts entries, are ignored.
                if (!line.isEmpty() && !line.startsWith(COMMENT)) {
                    if (line.startsWith(BLOCK)) {
                        parse(Action.Block, line, mBlockedDomainsList);
                    } else if (line.startsWith(ACCEPT)) {
                        parse(Action.Accept, line, mAcceptDomainsList);
                    } else if (line.startsWith(BLOCK_C)) {
                        parse(Action.BlockContain, line, mBlockedContainList);
                    } else if (line.startsWith(ACCEPT_C)) {
                        parse(Action.AcceptContain, line, mAcceptContainList);
                    } else if (line.startsWith(BLOCK_R)) {
                        parse(Action.BlockRegular, line, mBlockedRegularList);
                    } else if (line.startsWith(ACCEPT_R)) {
                        parse(Action.AcceptRegular, line, mAcceptRegularList);
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            // Runs whether reading reaches end of stream or stops on an IOException.
            Utils.close(reader);
        }
    }
}
