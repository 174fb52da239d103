// Stand-in for the maker's SDK: the splash screen settings.
package vip.qfq.component.splash;

public class QfqSplashConfig {
    private String loadSplashTips;

    public void setLoadSplashTips(String loadSplashTips) {
        this.loadSplashTips = loadSplashTips;
    }

    public String getLoadSplashTips() {
        return loadSplashTips;
    }
}
