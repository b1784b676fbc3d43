/*
 * Gives out the one shared TimeStore, so deadlines the parser writes are seen by every reader.
 */
package manager;

public class TimeStoreProvider {

    private static final TimeStore STORE = new TimeStore();

    public static TimeStore get() {
        return STORE;
    }
}
