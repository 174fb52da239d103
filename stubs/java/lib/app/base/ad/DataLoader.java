// Stand-in for the maker's SDK: the data loader handed to the external-ad manager (loads nothing).
package lib.app.base.ad;

public class DataLoader {
}
