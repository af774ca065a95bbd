/*
 * Entry screen with two buttons that both open SigninLocateActivity, one for on-site and one for
 * off-site sign-in, told apart only by the ISLOCALEADDR extra.
 */
package net.synero.signin.main.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseFragment;

public class SigninMainFragment extends BaseFragment {
    private ImageView siteButton;
    private ImageView offSiteButton;
    private View rootView;

    /**
     * One listener serves both buttons and branches on the view id; any other id does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // 就地签到
            if (id == R.id.btnSite) {
                Intent intent = new Intent(getActivity(), SigninLocateActivity.class);
                // True selects on-site mode; SigninLocateActivity also assumes true when the extra
                // is missing.
                intent.putExtra("ISLOCALEADDR", true);
                startActivity(intent);
            }
            // 外勤签到
            else if (id == R.id.btnOffSite) {
                Intent intent = new Intent(getActivity(), SigninLocateActivity.class);
                intent.putExtra("ISLOCALEADDR", false);
                startActivity(intent);
            }
        }
    };

    private void initViews() {
        siteButton = (ImageView) rootView.findViewById(R.id.btnSite);
        offSiteButton = (ImageView) rootView.findViewById(R.id.btnOffSite);
        siteButton.setOnClickListener(clickListener);
        offSiteButton.setOnClickListener(clickListener);
    }

    private void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout parameters are not resolved against
        // container. initViews reads rootView, so it must run after this line.
        rootView = inflater.inflate(R.layout.signin_fragment_main, null, false);
        initViews();
        initData();
        return rootView;
    }
}
