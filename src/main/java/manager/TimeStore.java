package manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Deadlines of timed actions, kept in memory under "taskId_actionId".
 */
public class TimeStore {

    private final Map<String, Long> deadlines = new ConcurrentHashMap<>();

    /**
     * Keeps a deadline leftMs from now; a null leftMs drops the key.
     */
    public void put(String key, Long leftMs) {
        if (leftMs == null) {
            deadlines.remove(key);
        } else {
            deadlines.put(key, System.currentTimeMillis() + leftMs);
        }
    }

    /**
     * The ms left, negative once the deadline has passed, null when the key is absent.
     */
    public Long getLeftTime(String key) {
        Long deadline = deadlines.get(key);
        return deadline == null ? null : deadline - System.currentTimeMillis();
    }

    public void remove(String key) {
        deadlines.remove(key);
    }

    /**
     * Emits the ms left now and each second after, and completes once it reaches 0.
     */
    public Observable<Long> countDown(final String key) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long tick) {
                        Long left = getLeftTime(key);
                        return left == null ? 0L : Math.max(0L, left);
                    }
                })
                .takeUntil(new Predicate<Long>() {
                    @Override
                    public boolean test(Long left) {
                        return left <= 0;
                    }
                });
    }
}
