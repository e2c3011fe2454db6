/*
 * Tests M3u8Parser.parseMediaList on master playlists. Each variant becomes a MediaDownloadable
 * whose url is its PROGRESSIVE-URI, not the stream line below it. Only the first variant of each
 * height is kept, so "720@60" and "720" give one entry, the first. The type is taken from the file
 * name's extension, whether or not a '#' fragment follows.
 */
package com.fenrelor.snapdownloader.app.utils;

import static org.junit.Assert.assertEquals;

import com.fenrelor.snapdownloader.app.ui.browser.model.MediaDownloadable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M3u8ParserTest {

    @Test
    public void oneEntryPerQualityWithItsProgressiveUrl() {
        String m3u8 = "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:NAME=\"720@60\",PROGRESSIVE-URI=\"http://h/v720.mp4#cell=a\"\nhttp://h/720.m3u8\n"
                + "#EXT-X-STREAM-INF:NAME=\"720\",PROGRESSIVE-URI=\"http://h/other.mp4#cell=a\"\nhttp://h/720b.m3u8\n"
                + "#EXT-X-STREAM-INF:NAME=\"380\",PROGRESSIVE-URI=\"http://h/v380.mp4#cell=a\"\nhttp://h/380.m3u8\n"
                + "#EXT-X-ENDLIST\n";

        List<MediaDownloadable> list = M3u8Parser.parseMediaList(m3u8);

        // Three variants over two heights give two entries: the 720@60 one, then 380; the second
        // 720 is dropped.
        assertEquals(2, list.size());
        // The fragment stays part of the url.
        assertEquals("http://h/v720.mp4#cell=a", list.get(0).url);
        assertEquals(MediaDownloadable.Quality.fromHeight(720), list.get(0).quality);
        assertEquals("http://h/v380.mp4#cell=a", list.get(1).url);
    }

    // J19: the type of a Dailymotion quality is its file's extension, on a dotted host with or
    // without the '#' fragment.
    @Test
    public void typeIsTheFileNamesExtension() {
        String m3u8 = "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:NAME=\"720\",PROGRESSIVE-URI=\"https://proxy-1.dmcdn.net/sec(x1)/v720.mp4#cell=a\"\nhttps://proxy-1.dmcdn.net/720.m3u8\n"
                + "#EXT-X-STREAM-INF:NAME=\"380\",PROGRESSIVE-URI=\"https://proxy-1.dmcdn.net/sec(x1)/v380.mp4\"\nhttps://proxy-1.dmcdn.net/380.m3u8\n";

        List<MediaDownloadable> list = M3u8Parser.parseMediaList(m3u8);

        assertEquals("mp4", list.get(0).type);
        assertEquals("mp4", list.get(1).type);
    }
}
