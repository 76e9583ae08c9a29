/*
 * Parses each VAST document with the JDK DOM parser into one shared VASTModel in a loop: it reads
 * the first Ad, and if that Ad names a VASTAdTagURI, fetches the URL synchronously and parses the
 * result next. When the chain ends, the picker chooses one file among all the MediaFiles gathered,
 * and the result is a VASTPlayer code. Every failure returns early, and getModel() then holds
 * whatever was read so far.
 */
package com.quadeno.zalo.zmediaplayer.ads.processor;

import com.quadeno.zalo.zmediaplayer.ads.model.TRACKING_EVENTS_TYPE;
import com.quadeno.zalo.zmediaplayer.ads.model.VASTMediaFile;
import com.quadeno.zalo.zmediaplayer.ads.model.VASTModel;
import com.quadeno.zalo.zmediaplayer.ads.player.VASTPlayer;
import com.quadeno.zalo.zmediaplayer.ads.util.VASTLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the first Ad of a VAST document into a VASTModel. A Wrapper ad is followed to its
 * VASTAdTagURI (at most MAX_WRAPPERS deep); its impressions, error, tracking and click-tracking
 * URLs are merged with those of the InLine ad it leads to. Runs on the caller's thread.
 */
public class VASTProcessor {

    private static final String TAG = "VASTProcessor";
    /**
     * Depth counts documents from 0: up to 5 tag URIs are fetched, and a sixth-level document that
     * still has one yields ERROR_EXCEEDED_WRAPPER_LIMIT.
     */
    private static final int MAX_WRAPPERS = 5;

    private final VASTMediaPicker mediaPicker;
    private VASTModel model;
    /**
     * True when the ad has NonLinear creatives and no linear media file.
     */
    public boolean isNonLinear;

    public VASTProcessor(VASTMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    /**
     * @return VASTPlayer.ERROR_NONE, or the error code that fits.
     */
    public int process(String xmlData) {
        model = new VASTModel();
        boolean nonLinear = false;
        for (int depth = 0; ; depth++) {
            Element ad;
            try {
                // Trimmed first, because whitespace before an XML declaration is a parse error.
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(xmlData.trim().getBytes("UTF-8"))).getDocumentElement();
                // getElementsByTagName searches all descendants, so this is the first Ad in
                // document order; any others are ignored.
                ad = (Element) root.getElementsByTagName("Ad").item(0);
                if (!"VAST".equals(root.getTagName()) || ad == null) {
                    return VASTPlayer.ERROR_SCHEMA_VALIDATION;
                }
            } catch (Exception e) {
                VASTLog.e(TAG, e.getMessage(), e);
                return VASTPlayer.ERROR_XML_PARSE;
            }
            // Adds to the same model every round, so wrapper URLs come before the inner ad's.
            readAd(ad);
            // Or-ed across levels: a NonLinear in any wrapper counts.
            nonLinear |= ad.getElementsByTagName("NonLinear").getLength() > 0;
            String tagUri = text(ad, "VASTAdTagURI");
            if (tagUri == null) {
                break;
            }
            if (depth == MAX_WRAPPERS) {
                return VASTPlayer.ERROR_EXCEEDED_WRAPPER_LIMIT;
            }
            // A blocking fetch on the caller's thread; on Android that must not be the main
            // thread. The \A delimiter makes the whole stream one token, and an empty body throws
            // and yields ERROR_XML_OPEN_OR_READ.
            try (InputStream in = new URL(tagUri).openStream()) {
                xmlData = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (Exception e) {
                VASTLog.e(TAG, e.getMessage(), e);
                return VASTPlayer.ERROR_XML_OPEN_OR_READ;
            }
        }
        VASTMediaFile mediaFile = mediaPicker.pickVideo(model.getMediaFiles());
        if (mediaFile == null) {
            // True only if some level had a NonLinear and no MediaFile was found anywhere; files
            // that exist but were all rejected by the picker leave it false.
            isNonLinear = nonLinear && model.getMediaFiles().isEmpty();
            return VASTPlayer.ERROR_POST_VALIDATION;
        }
        model.setPickedMediaFileURL(mediaFile.getValue());
        return VASTPlayer.ERROR_NONE;
    }

    public VASTModel getModel() {
        return model;
    }

    private void readAd(Element ad) {
        addTexts(ad, "Impression", model.getImpressions());
        addTexts(ad, "Error", model.getErrorUrl());
        addTexts(ad, "ClickTracking", model.getVideoClicks().getClickTracking());
        // Overwritten only when present, so a wrapper's click-through survives an inner ad that
        // lacks one.
        if (text(ad, "ClickThrough") != null) {
            model.getVideoClicks().setClickThrough(text(ad, "ClickThrough"));
        }
        if (text(ad, "Duration") != null) {
            model.setDuration(text(ad, "Duration"));
        }
        // Only the first Linear supplies skipoffset and the tracking events.
        Element linear = (Element) ad.getElementsByTagName("Linear").item(0);
        if (linear != null && linear.hasAttribute("skipoffset")) {
            model.setSkipOffset(linear.getAttribute("skipoffset"));
        }
        NodeList tracking = linear == null ? null : linear.getElementsByTagName("Tracking");
        for (int i = 0; tracking != null && i < tracking.getLength(); i++) {
            Element element = (Element) tracking.item(i);
            String event = element.getAttribute("event");
            try {
                // valueOf throws for names outside the enum, such as progress, mute or an empty
                // attribute; those events are logged and skipped.
                TRACKING_EVENTS_TYPE type = TRACKING_EVENTS_TYPE.valueOf("closeLinear".equals(event) ? "close" : event);
                if (!model.getTrackingUrls().containsKey(type)) {
                    model.getTrackingUrls().put(type, new ArrayList<String>());
                }
                model.getTrackingUrls().get(type).add(element.getTextContent().trim());
            } catch (IllegalArgumentException e) {
                VASTLog.d(TAG, "tracking event not used: " + event);
            }
        }
        // The MediaFiles of every level go into one list for the picker.
        NodeList files = ad.getElementsByTagName("MediaFile");
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            model.getMediaFiles().add(new VASTMediaFile(file.getTextContent().trim(), file.getAttribute("type"),
                    toInt(file.getAttribute("width")), toInt(file.getAttribute("height"))));
        }
    }

    /**
     * First match in document order, trimmed: null only when the tag is absent, and an empty
     * string when it is present but blank.
     */
    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static void addTexts(Element parent, String tag, List<String> urls) {
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String url = nodes.item(i).getTextContent().trim();
            if (!url.isEmpty()) {
                urls.add(url);
            }
        }
    }

    /**
     * A missing attribute comes back from getAttribute as an empty string, which fails to parse
     * and gives 0; " 640 " gives 640.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
