/*
 * Feeds SRT text to FormatSRT.parseFile and checks that captions come out ordered by start time
 * with times in milliseconds and their lines joined, and that a malformed time line raises
 * FatalParsingException.
 */
package com.quadeno.zalo.zmediaplayer.subtitle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FormatSRTTest {

    private static TimedTextObject parse(String srt) throws Exception {
        return new FormatSRT().parseFile("test.srt", new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsCaptionsInStartOrder() throws Exception {
        // The input has a byte order mark, CRLF endings, indexes out of order, text after a time,
        // a dot as the millisecond separator and two captions starting at 1000 ms; the expected
        // list keeps both 1000 ms captions, reads 00:01:02,500 as 62500 and joins two text lines
        // with <br />.
        TimedTextObject tto = parse("\uFEFF2\r\n00:01:02,500 --> 00:01:03,000\r\n<i>Two</i>\r\nlines\r\n\r\n"
                + "1\n00:00:01,000 --> 00:00:02,000 X1:0\nOne\n\n3\n00:00:01,000 --> 01:00:00.000\nSame start\n");
        List<String> read = new ArrayList<>();
        for (Caption caption : tto.captions.values()) {
            read.add(caption.start.mseconds + "-" + caption.end.mseconds + " " + caption.content);
        }
        assertEquals("[1000-2000 One, 1000-3600000 Same start, 62500-63000 <i>Two</i><br />lines]", read.toString());
    }

    @Test(expected = FatalParsingException.class)
    public void rejectsABadTimeLine() throws Exception {
        // The start time has no milliseconds, which must fail the whole parse.
        parse("1\n00:00:01 --> 00:00:02,000\nOne\n");
    }
}
