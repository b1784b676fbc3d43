/*
 * Gives out the one shared BasicParamsManager, created when the class loads.
 */
package manager;

public class BasicParamsProvider {

    private static final BasicParamsManager MANAGER = new BasicParamsManager();

    public static BasicParamsManager get() {
        return MANAGER;
    }
}
