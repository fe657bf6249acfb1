/*
 * Hosts two tabs, "doing" and "complete", each backed by a fragment. A fragment is created on
 * first use and then kept in the content frame, hidden or shown. switchTab restyles the tab
 * headers and hides every fragment in the manager. It then adds or shows the fragment found by its
 * tag, calling onResume on a reused fragment and onPause on the one being left. loadData opens the
 * "doing" tab first.
 */
package com.cyvitec.crm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lonn.core.utils.AppUtils;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.fragment.DistributionCompleteFragment;
import com.cyvitec.crm.fragment.DistributionDoingFragment;

import java.util.List;

public class DistributionListActivity extends BaseActivity {
    @BindView(R.id.activity_distribution_list_tv_distribution)
    TextView tv_distribution;
    @BindView(R.id.activity_distribution_list_tv_complete)
    TextView tv_complete;

    @BindView(R.id.activity_distribution_list_v_distributionLine)
    View v_distributionLine;
    @BindView(R.id.activity_distribution_list_v_completeLine)
    View v_completeLine;

    /**
     * Key of the tab on screen. switchTab ignores a request for this same key.
     */
    private String currentTab;
    private Fragment currentFragment;
    /**
     * Each tag is this prefix plus the tab key, e.g. the class's canonical name followed by
     * "doing", which lets an existing fragment be found again.
     */
    private final String fragmentTagPrefix = getClass().getCanonicalName();

    @Override
    protected void handleExtras(Bundle bundle) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_distribution_list);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("配送单");
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        switchTab("doing");
    }

    @OnClick({R.id.activity_distribution_list_rl_distribution, R.id.activity_distribution_list_rl_complete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_distribution_list_rl_distribution:
                switchTab("doing");
                break;
            case R.id.activity_distribution_list_rl_complete:
                switchTab("complete");
                break;
        }
    }

    private void switchTab(String key) {
        // Repeat taps on the current tab do nothing.
        if (!key.equals(currentTab)) {
            currentTab = key;
            updateTabStyle(key);

            // Hides every fragment first, so only the chosen one is visible once it is shown or
            // added.
            hideAllFragments();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTagPrefix + key);

            if (fragment == null) {
                fragment = createFragment(key);

                ft.add(R.id.activity_distribution_list_fl_content, fragment, fragmentTagPrefix + key);
                // Commits even after the activity's state has been saved, in which case the change
                // may be lost on restore.
                ft.commitAllowingStateLoss();
            } else {
                ft.show(fragment);
                ft.commitAllowingStateLoss();

                // A reused fragment was hidden rather than paused, so onResume is called here
                // directly. A newly added fragment gets its lifecycle from the manager.
                fragment.onResume();
            }

            if (currentFragment != null) {
                // The fragment being left gets onPause, pairing with the onResume above.
                currentFragment.onPause();
            }

            currentFragment = fragment;
        }
    }

    private void hideAllFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Each fragment is hidden in its own transaction, and null entries in the returned list
        // are skipped.
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.hide(fragment);
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    private Fragment createFragment(String key) {
        // Any key other than "complete" or "doing" yields null.
        return key.equals("complete") ? new DistributionCompleteFragment()
                : key.equals("doing") ? new DistributionDoingFragment() : null;
    }

    private void updateTabStyle(String key) {
        // Both tabs are reset to unselected before the chosen one is underlined and coloured, so
        // an unknown key leaves neither highlighted.
        v_distributionLine.setVisibility(View.GONE);
        v_completeLine.setVisibility(View.GONE);

        tv_distribution.setTextColor(AppUtils.getColor(this, R.color.black));
        tv_complete.setTextColor(AppUtils.getColor(this, R.color.black));
        if ("doing".equals(key)) {
            v_distributionLine.setVisibility(View.VISIBLE);
            tv_distribution.setTextColor(AppUtils.getColor(this, R.color.brown));
        } else if ("complete".equals(key)) {
            v_completeLine.setVisibility(View.VISIBLE);
            tv_complete.setTextColor(AppUtils.getColor(this, R.color.brown));
        }

        currentTab = key;
    }

}
