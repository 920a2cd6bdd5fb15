/*
 * Checks that M3U8Util.parse turns playlist text and its URL into one VideoPartDao.Part for each
 * #EXTINF entry, and that it throws IOException on input it cannot use.
 */
package lu.jalvinor.phone.download;

import org.junit.Test;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import lu.jalvinor.phone.db.VideoPartDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class M3U8UtilTest {

    @Test
    public void eachExtinfNamesOneSegmentResolvedAgainstThePlaylist() throws Exception {
        // The text mixes \n and \r\n, a blank line, tags that name no segment and an #EXTINF
        // without a comma. It has relative, root-relative and absolute URIs, so the three
        // resolution cases and the dropping of the playlist's query are all covered.
        List<VideoPartDao.Part> parts = M3U8Util.parse("#EXTM3U\n#EXT-X-TARGETDURATION:10\r\n"
                + "#EXTINF:9.5,first\nseg0.ts\n\n#EXT-X-DISCONTINUITY\n#EXTINF:4,\n/other/seg1.ts\n"
                + "#EXTINF:2.25\nhttp://cdn.test/seg2.ts\n#EXT-X-ENDLIST\n",
                new URL("http://host.test/video/hls/index.m3u8?vid=1"));
        assertEquals(3, parts.size());
        assertEquals("http://host.test/video/hls/seg0.ts", parts.get(0).url);
        assertEquals("http://host.test/other/seg1.ts", parts.get(1).url);
        assertEquals("http://cdn.test/seg2.ts", parts.get(2).url);
        assertEquals(9.5, parts.get(0).duration, 0);
        assertEquals(4, parts.get(1).duration, 0);
        assertEquals(2.25, parts.get(2).duration, 0);
        assertEquals(2, parts.get(2).index);
        // A parsed part has no size yet; parse leaves it at -1.
        assertEquals(-1, parts.get(2).size);
    }

    @Test
    public void notAPlaylistABadDurationOrNoSegmentIsRefused() throws Exception {
        URL base = new URL("http://host.test/a.m3u8");
        // A missing #EXTM3U header, a duration that is not a number, a playlist with no segment
        // and empty text must each throw IOException.
        for (String text : new String[]{"<html>not found</html>", "#EXTM3U\n#EXTINF:ten,\nseg.ts\n",
                "#EXTM3U\n#EXT-X-ENDLIST\n", ""}) {
            try {
                M3U8Util.parse(text, base);
                fail(text);
            } catch (IOException expected) {
            }
        }
    }
}
