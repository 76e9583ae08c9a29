package com.quadeno.zalo.zmediaplayer.subtitle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Definition required to parse a subtitle/timed text file
 *
 */
public interface TimedTextFileFormat {

    /**
     * Parses a timed text file
     * @param timedTextFileName the timed text file name
     * @param fIs input stream so assets and resources can be used too.
     * @throws IOException
     * @throws FatalParsingException
     */
    public abstract TimedTextObject parseFile(String timedTextFileName,
                                              InputStream fIs)
                                                    throws IOException,
                                                    FatalParsingException;

    /**
     * Converts a Timed Text Object to the file format. It returns
     * an object, but what it returns depends on the actual format.
     */
    public abstract Object toFile(TimedTextObject tto);
}
