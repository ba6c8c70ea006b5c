/*
 * Tab host that builds its tabs from TITLES and swaps the page content when a tab is selected. The
 * listener is attached before the tabs are added, so adding the preselected tab fires
 * onTabSelected and shows the starting page through showPage. showPage creates the shop fragment
 * once and afterwards only shows or hides it, while a title text view stands in for the other
 * pages.
 */
package com.fendarel.ksdb.home;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendarel.ksdb.R;
import com.fendarel.ksdb.view.MyTabLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * 首页标签页：0 商城，1 发现，2 我的，由 int extra "Index" 选中。
 * 商城页是 ShopFragment；发现和我的只有标题。
 */
public class HomeActivity extends AppCompatActivity {

    private static final int[] TITLES = {R.string.index_text2, R.string.home_find, R.string.home_mine};

    private MyTabLayout mTabLayout;
    private TextView mTvPage;
    private ShopFragment mShopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mTvPage = findViewById(R.id.tv_home_page);
        mTabLayout = findViewById(R.id.tab_home);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // An Index outside 0..2 matches no tab, so this loop selects none, and no page or title is
        // shown until the user taps a tab.
        int index = getIntent().getIntExtra("Index", 0);
        for (int i = 0; i < TITLES.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(TITLES[i]), i == index);
        }
    }

    private void showPage(int index) {
        // A new transaction is made for each switch; commit() schedules it, so the fragment change
        // takes effect after this method returns.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (index == 0) {
            // Created only on the first visit to tab 0; later visits show the same instance again,
            // so its state is kept.
            if (mShopFragment == null) {
                mShopFragment = ShopFragment.newInstance(true);
                ft.add(R.id.fl_home_content, mShopFragment);
            } else {
                ft.show(mShopFragment);
            }
        } else if (mShopFragment != null) {
            ft.hide(mShopFragment);
        }
        ft.commit();
        mTvPage.setText(TITLES[index]);
        // The text view is visible only on tabs 1 and 2; for example, index 2 shows
        // R.string.home_mine, while index 0 hides the text because the shop fragment fills the
        // page.
        mTvPage.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
    }
}
