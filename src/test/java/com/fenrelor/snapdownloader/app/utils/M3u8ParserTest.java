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

        assertEquals(2, list.size());
        assertEquals("http://h/v720.mp4#cell=a", list.get(0).url);
        assertEquals(MediaDownloadable.Quality.fromHeight(720), list.get(0).quality);
        assertEquals("http://h/v380.mp4#cell=a", list.get(1).url);
    }
}
