// Stand-in for the maker's SDK: the inner API; reports the app open so every path runs.
package vip.qfq.sdk.ad.inner;

public class QfqSdkInnerApi {
    private static final ApiManager API_MANAGER = new ApiManager();

    public static ApiManager getApiManager() {
        return API_MANAGER;
    }

    public static class ApiManager {
        public boolean isAppOpen() {
            return true;
        }
    }
}
