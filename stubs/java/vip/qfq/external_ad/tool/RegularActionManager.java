// Stand-in for the maker's SDK: the scheduler of the next regular action (only records it).
package vip.qfq.external_ad.tool;

public class RegularActionManager {
    public static final String HOME_AC = "home_ac";
    private static final RegularActionManager INSTANCE = new RegularActionManager();
    private volatile String lastAction;

    public static RegularActionManager getInstance() {
        return INSTANCE;
    }

    public void doNext(String type) {
        lastAction = type;
    }

    public String getLastAction() {
        return lastAction;
    }
}
