package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * Base of the market screens (apps, newspapers, network reading): a title bar with back, a page
 * indicator and a pager filled by the subclass's createAdapter. Subclasses set the title and the
 * indicator in initViews.
 */
public abstract class MarketBaseActivity extends SwipeBackActivity {

    protected TextView titleView;
    protected View indicatorView;
    protected ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_market);
        initViews();
        viewPager.setAdapter(createAdapter(getSupportFragmentManager()));
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        indicatorView = findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public abstract MarketPagerAdapter<?> createAdapter(FragmentManager fm);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SubscribeMarketFragment.REQUEST_APP_LOGIN) { // the login a page's app asked for through this activity
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                if (page != null) {
                    page.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
