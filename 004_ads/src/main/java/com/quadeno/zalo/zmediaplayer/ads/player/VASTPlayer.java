/*
 * Loads VAST ad responses and reports the outcome to a VASTPlayerListener. Each load method clears
 * the shared model list and checks connectivity, then works on a new background thread (a null
 * input list to the list-based methods reports -1 instead). URLs are downloaded, and text
 * recognised as VAST XML goes to VASTProcessor with a DefaultMediaPicker; each resulting model is
 * appended to arrVastModels. Results go through sendReady or sendError, which post the listener
 * call to the UI thread, so context must be an Activity. The URL methods hand their XML to the
 * data methods, which start a further thread.
 */
package com.quadeno.zalo.zmediaplayer.ads.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quadeno.zalo.zmediaplayer.ads.model.VASTModel;
import com.quadeno.zalo.zmediaplayer.ads.processor.VASTMediaPicker;
import com.quadeno.zalo.zmediaplayer.ads.processor.VASTProcessor;
import com.quadeno.zalo.zmediaplayer.ads.util.DefaultMediaPicker;
import com.quadeno.zalo.zmediaplayer.ads.util.NetworkTools;
import com.quadeno.zalo.zmediaplayer.ads.util.VASTLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class VASTPlayer {

    private static final String TAG = "VASTPlayer";
    public static final String VERSION = "1.3";
    /**
     * Codes passed to vastError; the list-based loaders also send -1, outside this set, for a null
     * input list or when no response yields a model.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_XML_OPEN_OR_READ = 2;
    public static final int ERROR_XML_PARSE = 3;
    public static final int ERROR_SCHEMA_VALIDATION = 4;
    public static final int ERROR_POST_VALIDATION = 5;
    public static final int ERROR_EXCEEDED_WRAPPER_LIMIT = 6;
    public static final int ERROR_VIDEO_PLAYBACK = 7;
    /**
     * Used for connectivity checks and the media picker, and, cast to Activity, to post listener
     * calls to the UI thread.
     */
    private Context context;
    public VASTPlayerListener listener;
    /**
     * Set on the worker thread only by loadVideoWithData from the processor's flag; the
     * multi-response loaders leave it unchanged.
     */
    public boolean isNonLinear;
    /**
     * Cleared at the start of a load and appended to from worker threads; getArrVastModel hands
     * out this same list.
     */
    private ArrayList<VASTModel> arrVastModels;

    public VASTPlayer(Context context, VASTPlayerListener _listener) {
        this.context = context;
        this.listener = _listener;
        arrVastModels = new ArrayList<>();
    }

    /**
     * Accepts a VAST URL or inline VAST XML, told apart by isDataXml. A fetch or read failure
     * reports ERROR_XML_OPEN_OR_READ and stops; otherwise the text goes to loadVideoWithData,
     * which clears the list again and starts a second thread.
     */
    public void loadVideoWithUrl(final String urlOrXmlData) {
        if (arrVastModels != null) {
            arrVastModels.clear();
        }
        if (NetworkTools.connectedToInternet(context)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isDataXml(urlOrXmlData)) {
                        BufferedReader in = null;
                        StringBuffer sb;
                        try {

                            //Open the URL
                            URL url = new URL(urlOrXmlData);
                            in = new BufferedReader
                                    (new InputStreamReader(url.openStream()));

                            //Read the file contents into a <code>StringBuffer</code> 
                            //and then convert it into a String.
                            sb = new StringBuffer();
                            String line;
                            while ((line = in.readLine()) != null) {
                                // readLine strips line endings, so the platform separator is
                                // appended to keep the document's line structure.
                                sb.append(line).append(System.getProperty("line.separator"));
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "error----" + e.getMessage());
                            e.printStackTrace();
                            Log.i(TAG, "send error 3");
                            sendError(ERROR_XML_OPEN_OR_READ);
                            VASTLog.e(TAG, e.getMessage(), e);
                            // Returning here guarantees sb is assigned whenever the code reaches
                            // loadVideoWithData below.
                            return;
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (IOException ex) {

                            }
                        }
                        loadVideoWithData(sb.toString());
                    } else {
                        loadVideoWithData(urlOrXmlData);
                    }
                }
            }).start();
        } else {
            Log.i(TAG, "send error 4");
            sendError(ERROR_NO_NETWORK);
        }
    }

    /**
     * Parses one VAST document on a worker thread and adds at most one model.
     */
    public void loadVideoWithData(final String xmlData) {
        arrVastModels.clear();
        if (NetworkTools.connectedToInternet(context)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fresh picker and processor per call, so no parse state carries over
                    // between loads.
                    VASTMediaPicker mediaPicker = new DefaultMediaPicker(context);
                    VASTProcessor processor = new VASTProcessor(mediaPicker);
                    int error = processor.process(xmlData);
                    isNonLinear = processor.isNonLinear;
                    // A non-linear result counts as ready and its model is added even when process
                    // returned an error code; only linear failures reach vastError.
                    if (error != ERROR_NONE && !processor.isNonLinear) {
                        Log.i(TAG, "send error 1" + error);
                        sendError(error);
                    } else {
                        arrVastModels.add(processor.getModel());
                        sendReady();
                    }
                }
            }).start();

        } else {
            Log.i(TAG, "send error 2");
            sendError(ERROR_NO_NETWORK);
        }

    }

    /**
     * The cast needs context to be an Activity; vastReady then runs later on the UI thread, not on
     * the worker that called this.
     */
    private void sendReady() {
        VASTLog.d(TAG, "sendReady");
        if (listener != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastReady();
                }
            });

        }
    }

    /**
     * The error code is captured as final so the posted Runnable can deliver it on the UI thread.
     */
    private void sendError(final int error) {
        VASTLog.d(TAG, "sendError");
        if (listener != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastError(error);
                }
            });

        }
    }

    /**
     * Only vastReady and vastError are called from this class.
     */
    public static interface VASTPlayerListener {

        public void vastReady();

        public void vastError(int error);

        public void vastClick(String clickThroughUrl);

        public void vastComplete();

        public void vastDismiss();
    }

    /**
     * Returns the live list, which a later load clears and refills.
     */
    public ArrayList<VASTModel> getArrVastModel() {
        return arrVastModels;
    }

    /**
     * Processes each string in turn and keeps the models of those that return ERROR_NONE; failures
     * are skipped without a report. One vastReady follows if any model was kept, otherwise -1.
     * Example: three strings where the second fails give two models and one vastReady.
     */
    public void loadVideoWithDataMultiVast(final ArrayList<String> xmlDatas) {
        if (xmlDatas == null) {
            // A null list is reported before clearing, so models from an earlier load stay in the
            // list.
            sendError(-1);
            return;
        }
        if (arrVastModels != null) {
            arrVastModels.clear();
        }
        if (NetworkTools.connectedToInternet(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String dataVast : xmlDatas) {
                        VASTMediaPicker mediaPicker = new DefaultMediaPicker(context);
                        VASTProcessor processor = new VASTProcessor(mediaPicker);
                        int error = processor.process(dataVast);
                        if (error == ERROR_NONE) {
                            if (arrVastModels != null) {
                                arrVastModels.add(processor.getModel());
                            }
                        }
                    }
                    if (arrVastModels != null && arrVastModels.size() > 0) {
                        sendReady();
                    } else {
                        sendError(-1);
                    }
                }
            }).start();
        } else {
            sendError(ERROR_NO_NETWORK);
        }

    }

    /**
     * Case-insensitive check that the trimmed text contains both an XML declaration marker and a
     * closing VAST tag. Null, a plain URL or VAST text without a declaration returns false, and
     * such text is then opened as a URL.
     */
    private boolean isDataXml(String data) {
        boolean isXml = false;
        if (data != null) {
            data = data.trim();
            data = data.toLowerCase();
            if (data.contains("?xml") && data.contains("</vast>")) {
                isXml = true;
            }
        }

        return isXml;
    }


    /**
     * Resolves each entry to XML text, inline or downloaded, then passes the collected list to
     * loadVideoWithDataMultiVast, which starts another thread.
     */
    public void loadVideoWithMultiVast(final ArrayList<String> urlOrXmlData) {
        if (urlOrXmlData == null) {
            sendError(-1);
            return;
        }
        if (arrVastModels != null) {
            arrVastModels.clear();
        }

        if (NetworkTools.connectedToInternet(context)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> xmlVastDatas = new ArrayList<String>();
                    for (String eleData : urlOrXmlData) {
                        if (isDataXml(eleData)) {
                            xmlVastDatas.add(eleData);
                        } else {
                            BufferedReader in = null;
                            try {

                                //Open the URL
                                URL url = new URL(eleData);
                                in = new BufferedReader
                                        (new InputStreamReader(url.openStream()));

                                //Read the file contents into a <code>StringBuffer</code>
                                //and then convert it into a String.
                                StringBuffer sb = new StringBuffer();
                                String line;
                                while ((line = in.readLine()) != null) {
                                    sb.append(line).append(System.getProperty("line.separator"));
                                }
                                // A downloaded body that does not look like VAST XML is dropped
                                // without any error.
                                if (isDataXml(sb.toString())) {
                                    xmlVastDatas.add(sb.toString());
                                }
                            } catch (Exception e) {
                                // A failed download drops only that entry; failure surfaces only
                                // as -1 when no entry ends up usable.
                                Log.i(TAG, "error----" + e.getMessage());
                                e.printStackTrace();
                                VASTLog.e(TAG, e.getMessage(), e);
                            } finally {
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                } catch (IOException ex) {

                                }
                            }
                        }
                    }
                    // An empty list is still passed on and then leads to sendError(-1).
                    loadVideoWithDataMultiVast(xmlVastDatas);
                }
            }).start();
        } else {
            Log.i(TAG, "send error 4");
            sendError(ERROR_NO_NETWORK);
        }
    }
}
