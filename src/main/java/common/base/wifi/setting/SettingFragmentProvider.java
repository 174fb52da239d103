package common.base.wifi.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.PageRouter;
import vip.qfq.wifi.R;

/**
 * 设置页: 用户协议, 隐私政策, 意见反馈, each opening its PageRouter page.
 */
public class SettingFragmentProvider {

    public static Fragment createFragment() {
        return new SettingFragment();
    }

    public static class SettingFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_setting, container, false);
            view.findViewById(R.id.userProtocolTv).setOnClickListener(v -> PageRouter.openUserProtocol(getActivity()));
            view.findViewById(R.id.privacyProtocolTv).setOnClickListener(v -> PageRouter.openPrivacyProtocol(getActivity()));
            view.findViewById(R.id.feedbackTv).setOnClickListener(v -> PageRouter.openFeedback(getActivity()));
            return view;
        }
    }
}
