/*
 * Hosts three tabs in one content container and swaps between them as the radio group selection
 * changes. Each tab's fragment is created lazily by fragmentById and kept in its own field, then
 * hidden and shown rather than replaced, so a tab keeps its views once added. initListener must
 * run after initView, because it attaches the listener to the radio group that initView looks up,
 * and it adds the registration tab as the first visible fragment. The currentFragment field is the
 * only record of which tab is on screen.
 */
package net.synero.signin.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaydenxiao.guider.HighLightGuideView;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseActivity;
import net.synero.signin.base.BaseFragment;
import net.synero.signin.main.cache.CacheFragment;
import net.synero.signin.main.record.RecordFragment;
import net.synero.signin.main.signin.SigninMainFragment;
import net.synero.signin.util.GuideStore;

public class SigninActivity extends BaseActivity {

    /**
     * Fragment now visible in the content container; switchFragment compares the target against it
     * to skip repeat selections.
     */
    private Fragment currentFragment;

    private RadioGroup radioGroup;
    private RadioButton recordRadio;
    private FragmentManager fragmentManager;
    private SigninMainFragment registrationFragment;
    private RecordFragment recordFragment;
    private CacheFragment cacheFragment;

    /**
     * Each selection change maps the checked button id to its fragment and switches away from
     * whatever is showing.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            Fragment checkedFragment = fragmentById(checkedId);
            switchFragment(currentFragment, checkedFragment);
        }
    };

    /**
     * Returns the cached fragment for a tab button id, creating it on the first request; an id
     * other than the three tab buttons yields null.
     */
    public Fragment fragmentById(int id) {
        BaseFragment currentFrag = null;
        if (id == R.id.rb_registration) {
            if (registrationFragment == null) {
                registrationFragment = new SigninMainFragment();
            }
            currentFrag = registrationFragment;
        } else if (id == R.id.rb_record) {
            if (recordFragment == null) {
                recordFragment = new RecordFragment();
            }
            currentFrag = recordFragment;
        } else if (id == R.id.rb_storage) {
            if (cacheFragment == null) {
                cacheFragment = new CacheFragment();
            }
            currentFrag = cacheFragment;
        }
        return currentFrag;
    }

    /**
     * shownFragment is the fragment shown before the switch. The field currentFragment is updated
     * first, and hide() then uses the parameter. Picking the tab already shown does nothing.
     */
    public void switchFragment(Fragment shownFragment, Fragment targetFragment) {
        if (this.currentFragment != targetFragment) {
            this.currentFragment = targetFragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            // A fragment not yet added is added to the container on its first visit; later visits
            // only show it again, so its view is not rebuilt.
            if (targetFragment.isAdded() == false) {
                transaction.hide(shownFragment).add(R.id.fl_content, targetFragment).commit();
            } else {
                transaction.hide(shownFragment).show(targetFragment).commit();
            }
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.signin_activity_main);
        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        recordRadio = (RadioButton) findViewById(R.id.rb_record);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener() {
        setTitle(getString(R.string.signin_main_registration));
        // Must be set before the listener is registered, since switchFragment begins its
        // transactions on it.
        fragmentManager = getSupportFragmentManager();
        currentFragment = fragmentById(R.id.rb_registration);
        // Seeds currentFragment with the registration tab so that the first tab change has a
        // fragment to hide.
        fragmentManager.beginTransaction().add(R.id.fl_content, currentFragment).commit();
        radioGroup.setOnCheckedChangeListener(checkedListener);
        // Show the guide overlay only once per activity
        if (!GuideStore.isGuideShown(this, this.getClass().getName())) {
            // The overlay highlights the record tab button; the stored flag uses this activity's
            // class name as its key and is written right after showing, so later launches skip it.
            HighLightGuideView.builder(this)
                    .addHighLightGuidView(recordRadio, R.mipmap.signin_guide_6)
                    .setHighLightStyle(HighLightGuideView.VIEWSTYLE_OVAL)
                    .show();
            GuideStore.markGuideShown(this, this.getClass().getName());
        }

    }

    // Instance state is not saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
