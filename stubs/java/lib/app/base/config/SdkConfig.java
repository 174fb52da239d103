// Stand-in for the maker's SDK: the SDK config (app id, key, secret, channel).
package lib.app.base.config;

public class SdkConfig {
    private String appId;
    private String appKey;
    private String appSecret;
    private String channel = "default";
    private boolean debug;
    private boolean mixedContentAllowed;

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isMixedContentAllowed() {
        return mixedContentAllowed;
    }

    public static class Builder {
        private final SdkConfig c = new SdkConfig();

        public Builder setAppId(String v) { c.appId = v; return this; }

        public Builder setAppKey(String v) { c.appKey = v; return this; }

        public Builder setAppSecret(String v) { c.appSecret = v; return this; }

        public Builder setDebug(boolean v) { c.debug = v; return this; }

        public Builder setMixedContentAllowed(boolean v) { c.mixedContentAllowed = v; return this; }

        public SdkConfig build() {
            return c;
        }
    }
}
