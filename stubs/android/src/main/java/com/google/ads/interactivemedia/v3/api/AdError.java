// Stand-in for the IMA SDK (Google's ad service, not served here).
package com.google.ads.interactivemedia.v3.api;

/**
 * Holds a message only; IMA's AdError also carries an error type and code.
 */
public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
