// Stand-in for the maker's SDK: the update info (must 1 = forced, content, apk URL).
package vip.qfq.sdk.ad.inner.entities;

public class QfqUpdateInfoModel {
    public int must;
    public String content;
    public String apk;

    public int getMust() {
        return must;
    }

    public String getContent() {
        return content;
    }

    public String getApk() {
        return apk;
    }
}
