// Stand-in for the maker's SDK: the ad loader handed to the external-ad manager (loads nothing).
package lib.app.base.ad;

public class AdLoader {
}
