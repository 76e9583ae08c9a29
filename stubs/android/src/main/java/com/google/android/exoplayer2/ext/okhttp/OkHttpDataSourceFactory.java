/*
 * Stand-in for ExoPlayer's OkHttp extension (not served at 2.14.2): an HttpDataSource.Factory whose
 * sources make their requests through the given OkHttpClient (so its interceptors run), send the
 * user agent, default and per-source request properties and the DataSpec's range, method and body,
 * and report transfers to the given listener.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        Source source = new Source(defaultRequestProperties);
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }

    private final class Source extends BaseDataSource implements HttpDataSource {

        private final RequestProperties defaultProperties;
        private final RequestProperties requestProperties = new RequestProperties();
        private DataSpec dataSpec;
        private Response response;
        private InputStream stream;
        private long bytesToRead;
        private long bytesRead;
        private boolean opened;

        Source(RequestProperties defaultProperties) {
            super(true);
            this.defaultProperties = defaultProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            bytesRead = 0;
            transferInitializing(dataSpec);
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            for (Map<String, String> headers : new Map[]{defaultProperties.getSnapshot(), requestProperties.getSnapshot(), dataSpec.httpRequestHeaders}) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                builder.header("Range", "bytes=" + dataSpec.position + "-"
                        + (dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : ""));
            }
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
                builder.header("Accept-Encoding", "identity");
            }
            byte[] body = dataSpec.httpBody;
            if (body == null && dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
                body = new byte[0];
            }
            builder.method(dataSpec.getHttpMethodString(), body == null ? null : RequestBody.create(null, body));
            try {
                response = callFactory.newCall(builder.build()).execute();
                stream = response.body().byteStream();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            if (!response.isSuccessful()) {
                // The error body is not read into the exception here, unlike ExoPlayer's own
                // OkHttp source, which passes it along as the exception's responseBody.
                InvalidResponseCodeException e = new InvalidResponseCodeException(response.code(), response.message(),
                        response.headers().toMultimap(), dataSpec);
                closeResponse();
                throw e;
            }
            // A server that ignores the range sends the whole resource: skip to the position.
            long bytesToSkip = response.code() == 200 ? dataSpec.position : 0;
            long contentLength = response.body().contentLength();
            bytesToRead = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                    : contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
            opened = true;
            transferStarted(dataSpec);
            try {
                while (bytesToSkip > 0) {
                    long skipped = stream.skip(bytesToSkip);
                    if (skipped <= 0) {
                        throw new EOFException();
                    }
                    bytesToSkip -= skipped;
                }
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            return bytesToRead;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
            if (length == 0) {
                return 0;
            }
            if (bytesToRead != C.LENGTH_UNSET) {
                if (bytesRead == bytesToRead) {
                    return C.RESULT_END_OF_INPUT;
                }
                length = (int) Math.min(length, bytesToRead - bytesRead);
            }
            int read;
            try {
                read = stream.read(buffer, offset, length);
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
            if (read == -1) {
                if (bytesToRead != C.LENGTH_UNSET) {
                    throw new HttpDataSourceException(new EOFException(), dataSpec, HttpDataSourceException.TYPE_READ);
                }
                return C.RESULT_END_OF_INPUT;
            }
            bytesRead += read;
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.<String, List<String>>emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void close() {
            if (opened) {
                opened = false;
                transferEnded();
            }
            closeResponse();
        }

        private void closeResponse() {
            if (response != null) {
                response.close();
                response = null;
            }
            stream = null;
        }

        @Override
        public void setRequestProperty(String name, String value) {
            requestProperties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            requestProperties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            requestProperties.clear();
        }
    }
}
