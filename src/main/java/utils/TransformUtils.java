/*
 * Reactive helpers. ioToMain and toMain move stream work between threads. downloadBytes and
 * readBody fetch HTTP bodies as blocking calls inside a stream, so the caller picks the thread,
 * for example by composing with ioToMain.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class TransformUtils {

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn moves the upstream work, such as downloads, to the io pool;
                // observeOn then hands each item to the Android main thread.
                return upstream.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> toMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Only delivery moves to the main thread; upstream still runs wherever it was
                // subscribed.
                return upstream.observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Maps each URL to the bytes of its body, fetched with a plain GET.
     */
    public static ObservableTransformer<String, byte[]> downloadBytes() {
        return new ObservableTransformer<String, byte[]>() {
            @Override
            public ObservableSource<byte[]> apply(Observable<String> upstream) {
                return upstream.map(new Function<String, byte[]>() {
                    @Override
                    public byte[] apply(String url) throws Exception {
                        // A blocking GET on the subscribing thread. An error status makes readBody
                        // throw, and that arrives as onError.
                        return readBody((HttpURLConnection) new URL(url).openConnection());
                    }
                });
            }
        };
    }

    /**
     * The body of the connection's answer; the connection is closed after.
     */
    public static byte[] readBody(HttpURLConnection connection) throws Exception {
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1 at end of stream, holding the whole body
            // in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // If a read fails, the exception skips this line; the finally block still disconnects
            // either way.
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
