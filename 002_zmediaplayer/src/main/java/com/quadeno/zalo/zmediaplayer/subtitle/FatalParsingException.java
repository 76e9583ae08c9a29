/*
 * Checked exception that FormatSRT throws when a time line cannot be read.
 */
package com.quadeno.zalo.zmediaplayer.subtitle;

/**
 * Thrown when a timed text file can't be parsed.
 */
public class FatalParsingException extends Exception {

    public FatalParsingException(String message) {
        super(message);
    }
}
