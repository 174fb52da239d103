/*
 * Holds A/B test settings with built-in defaults, which are read and changed through plain getters
 * and setters.
 */
package vip.qfq.wifi.ab;

public class ABTestConfig {
    private boolean onSwitch = false;
    private int pullUpNumber = 10;
    private int pullUpInterval = 1800;
    /**
     * WifiManager.updateNotification checks this flag first, and while it is false that method
     * neither shows nor cancels the network notification.
     */
    private boolean resNotice = false;
    private int splash2Time = 30;
    private boolean isGuide = true;

    public int getPullUpInterval() {
        return pullUpInterval;
    }

    public int getPullUpNumber() {
        return pullUpNumber;
    }

    public int getSplash2Time() {
        return splash2Time;
    }

    /**
     * The field is named isGuide, so its setter is setGuide.
     */
    public boolean isGuide() {
        return isGuide;
    }

    public boolean isOnSwitch() {
        return onSwitch;
    }

    public boolean isResNotice() {
        return resNotice;
    }

    public void setGuide(boolean guide) {
        isGuide = guide;
    }

    public void setOnSwitch(boolean onSwitch) {
        this.onSwitch = onSwitch;
    }

    public void setPullUpInterval(int pullUpInterval) {
        this.pullUpInterval = pullUpInterval;
    }

    public void setPullUpNumber(int pullUpNumber) {
        this.pullUpNumber = pullUpNumber;
    }

    public void setResNotice(boolean resNotice) {
        this.resNotice = resNotice;
    }

    public void setSplash2Time(int splash2Time) {
        this.splash2Time = splash2Time;
    }
}
