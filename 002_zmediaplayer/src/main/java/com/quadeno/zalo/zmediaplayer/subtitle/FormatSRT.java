/*
 * Reads SubRip text into a TimedTextObject and writes one back out as SubRip. parseFile fills the
 * captions keyed by start time, and toFile walks them in key order.
 */
package com.quadeno.zalo.zmediaplayer.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * SubRip (.srt): blocks split by blank lines, each an optional number, a "start --> end" line and
 * the text, whose lines are joined with "<br />".
 */
public class FormatSRT implements TimedTextFileFormat {

    @Override
    public TimedTextObject parseFile(String timedTextFileName, InputStream fIs) throws IOException, FatalParsingException {
        TimedTextObject tto = new TimedTextObject();
        BufferedReader reader = new BufferedReader(new InputStreamReader(fIs, "UTF-8"));
        Caption caption = null;
        String line;
        while ((line = reader.readLine()) != null) {
            // Strips a byte order mark, which would otherwise spoil the first line.
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty()) {
                // A blank line closes the caption, so the number line of the next block finds no
                // caption and is skipped.
                caption = null;
            } else if (line.contains("-->")) {
                String[] times = line.split("-->");
                try {
                    caption = new Caption();
                    caption.start = new Time(times[0]);
                    // Only the first word after the arrow is the end time, so any settings after
                    // it are dropped. A missing end or a bad number becomes a
                    // FatalParsingException.
                    caption.end = new Time(times[1].trim().split(" ")[0]);
                } catch (RuntimeException e) {
                    throw new FatalParsingException(timedTextFileName + ": bad time line: " + line);
                }
                int key = caption.start.mseconds;
                // A caption whose start time is taken gets the next free millisecond as its key,
                // so both are kept: two at 1000 end up at 1000 and 1001.
                while (tto.captions.containsKey(key)) {
                    key++;
                }
                tto.captions.put(key, caption);
            } else if (caption != null) {
                caption.content = caption.content.isEmpty() ? line : caption.content + "<br />" + line;
            }
        }
        return tto;
    }

    @Override
    public Object toFile(TimedTextObject tto) {
        StringBuilder file = new StringBuilder();
        int index = 1;
        for (Caption caption : tto.captions.values()) {
            // Blocks are renumbered from 1 in start order, and the break tags turn back into line
            // breaks.
            file.append(index++).append('\n').append(time(caption.start)).append(" --> ").append(time(caption.end))
                    .append('\n').append(caption.content.replace("<br />", "\n")).append("\n\n");
        }
        return file.toString();
    }

    private static String time(Time time) {
        int ms = time.mseconds;
        // Example: 3723004 ms gives 01:02:03,004.
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
