/*
 * Serves classpath resources under media/ over a local MockWebServer and answers simple byte-range
 * requests with 206 partial content. waitFor advances Robolectric's paused main looper in small
 * virtual steps until a condition holds or real time runs out. registerCodecs adds fake H.264 and
 * AAC decoders to Robolectric's codec list and clears ExoPlayer's decoder cache, so code that
 * looks up decoders finds them. addDecoder does the registration for one MIME type.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Test helper: serves src/test/resources/media (clip.mp4, hls/index.m3u8 and its segments) from this
 * machine, with byte ranges, and drives Robolectric's clock until a condition holds.
 */
public class MediaServer {

    /**
     * Only "bytes=FROM-" and "bytes=FROM-TO" match; suffix ranges such as "bytes=-500" and
     * multi-range headers fall through to a full 200 response.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** A started server; GET /media/NAME answers the resource media/NAME, anything else 404. */
    public static MockWebServer start() throws IOException {
        return start(0);
    }

    /** The same, on the given port (0: any free port). */
    public static MockWebServer start(int port) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query string is dropped, so "/media/clip.mp4?x=1" serves the same resource.
                String path = request.getPath().replaceAll("\\?.*", "");
                // Dropping the leading slash turns "/media/hls/index.m3u8" into the classpath name
                // "media/hls/index.m3u8"; paths outside /media/ get null and so a 404.
                byte[] body = path.startsWith("/media/") ? read(path.substring(1)) : null;
                if (body == null) {
                    return new MockResponse().setResponseCode(404);
                }
                String range = request.getHeader("Range");
                Matcher m = range == null ? null : RANGE.matcher(range);
                if (m == null || !m.matches()) {
                    return new MockResponse().setBody(new Buffer().write(body));
                }
                int from = Integer.parseInt(m.group(1));
                // An open end or an end past the data is clamped to the last byte. For example,
                // with a 50000-byte body, "bytes=10000-" gives to = 49999, Content-Range "bytes
                // 10000-49999/50000" and a 40000-byte body.
                int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + body.length)
                        .setBody(new Buffer().write(body, from, to - from + 1));
            }
        });
        // Port 0 lets the system pick a free port; callers build URLs with server.url.
        server.start(port);
        return server;
    }

    /**
     * Returns null when the resource is absent, which the dispatcher turns into a 404. IO failures
     * become unchecked, so lambdas and dispatchers need no throws clause.
     */
    public static byte[] read(String resource) {
        try (InputStream in = MediaServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            Buffer buffer = new Buffer();
            buffer.readFrom(in);
            return buffer.readByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and Robolectric's clock until the condition holds; false after timeoutMs of real time. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The timeout counts real time, while each round advances the looper by 20 ms of virtual
        // time, so virtual time can run well ahead of the wall clock. Callers pass a condition
        // that is always false to simply run the looper for a fixed span.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            // The short sleep gives server and loader threads time to deliver results before the
            // next round.
            Thread.sleep(2);
        }
        return false;
    }

    /**
     * Robolectric has no media codecs: registers an H.264 and an AAC decoder for this test (call it
     * before creating a player, e.g. in @Before). Video frames pass through; each AAC frame gives
     * 1024 frames of silent PCM, so the audio clock follows the media time.
     */
    public static void registerCodecs() {
        // Baseline, main and high profiles at level 5.2 are advertised, so a profile and level
        // check accepts common H.264 streams.
        CodecProfileLevel[] avcLevels = new CodecProfileLevel[3];
        int[] profiles = {CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh};
        for (int i = 0; i < profiles.length; i++) {
            avcLevels[i] = new CodecProfileLevel();
            avcLevels[i].profile = profiles[i];
            avcLevels[i].level = CodecProfileLevel.AVCLevel52;
        }
        addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, avcLevels, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }
        });
        addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, null, new ShadowMediaCodec.CodecConfig.Codec() {
            private int channels = 1;

            @Override
            public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                // The channel count is kept from configuration to size each output buffer.
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Marks the whole input as consumed.
                in.position(in.limit());
                // 1024 samples of 2 bytes per channel: stereo gives 4096 bytes; an empty input,
                // such as an end-of-stream buffer, gives no output.
                out.put(new byte[in.limit() == 0 ? 0 : 1024 * 2 * channels]);
            }
        });
        // Decoder lookups are cached per process, and results cached before this registration
        // would not include these decoders.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static void addDecoder(String mime, CodecProfileLevel[] levels, ShadowMediaCodec.CodecConfig.Codec codec) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        // One name per MIME type, such as "test.decoder.video/avc", ties the codec list entry to
        // the ShadowMediaCodec decoder.
        String name = "test.decoder." + mime;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities =
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
        // Audio passes null, so only the video decoder gets profile levels and a colour format.
        if (levels != null) {
            capabilities.setProfileLevels(levels).setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build());
        // Input and output buffers of 100000 bytes each.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, codec));
    }
}
