/*
 * Full-screen pager over a list of image paths passed in the launching Intent, with a text
 * indicator of the form current/total. initView inflates the layout, finds the pager and indicator
 * and keeps the Intent. initListener reads the FILELIST and POSITION extras from that Intent and
 * builds the pager, so it must run after initView. Page changes keep the indicator in step.
 */
package net.synero.signin.showimage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseActivity;
import net.synero.signin.main.upload.ImagePagerAdapter;

public class ShowImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Intent intent = null;
    private ViewPager viewPager = null;
    private TextView indicator;
    private ArrayList<String> images;

    /**
     * 显示一张或者多张图片
     *
     * @param images 图片路径列表
     */
    private void showImages(List<String> images, int startPosition) {
        ImagePagerAdapter adapter = new ImagePagerAdapter(images);
        viewPager.setAdapter(adapter);
        // The listener is added after the start item is set, so the initial jump does not reach
        // onPageSelected; initListener sets the first indicator text itself.
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.signin_activity_show_image);
        intent = getIntent();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (TextView) findViewById(R.id.tvIndicator);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
        // FILELIST is read without a null check, so the launcher must supply it; POSITION defaults
        // to 0.
        images = intent.getStringArrayListExtra("FILELIST");
        int startPosition = intent.getIntExtra("POSITION", 0);
        // Positions are zero based but shown one based, e.g. POSITION 2 with 5 images shows 3/5.
        indicator.setText(startPosition + 1 + "/" + images.size());
        showImages(images, startPosition);
    }

    @Override
    public void onClick(View v) {
        // On Lollipop and later, finishAfterTransition plays any shared element return transition
        // before the activity closes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.setText(position + 1 + "/" + images.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
