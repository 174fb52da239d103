// Stand-in for the maker's SDK: the app config (the app's name).
package lib.qfq.component.config;

public class AppConfig {
    private final String appName;

    public AppConfig(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
