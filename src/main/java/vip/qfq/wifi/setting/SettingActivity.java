/*
 * Hosts the settings screen: when content is ready it puts a fragment from SettingFragmentProvider
 * into the container view, under the title "设置".
 */
package vip.qfq.wifi.setting;

import common.base.wifi.setting.SettingFragmentProvider;

import vip.qfq.wifi.R;
import vip.qfq.wifi.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onContentReady() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, SettingFragmentProvider.createFragment()).commit();
    }

    @Override
    public String getTitleText() {
        return "设置";
    }
}
