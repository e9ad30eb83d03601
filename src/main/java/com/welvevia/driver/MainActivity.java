/*
 * Hosts HomeFrag and MoreFrag in one container and switches between them with two tab labels.
 * onCreate either recovers both fragments by tag after a recreation or adds them fresh. showTab
 * then shows one, hides the other and colours the active label.
 */
package com.welvevia.driver;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.fragments.HomeFrag;
import com.welvevia.fragments.MoreFrag;

/**
 * The driver's main screen: Home and More tabs. Both fragments are added once and only shown or
 * hidden, so Home keeps its view and its map while More shows.
 */
public class MainActivity extends AppCompatActivity {
    private HomeFrag homeFrag;
    private MoreFrag moreFrag;
    private TextView tvTabHome, tvTabMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager has already restored both fragments. Looking them
        // up by tag avoids adding a second copy on top.
        homeFrag = (HomeFrag) fragmentManager.findFragmentByTag("HomeFrag");
        moreFrag = (MoreFrag) fragmentManager.findFragmentByTag("MoreFrag");
        // Only homeFrag is checked, because both fragments are always added in the same
        // transaction.
        if (homeFrag == null) {
            homeFrag = new HomeFrag();
            moreFrag = new MoreFrag();
            fragmentManager.beginTransaction()
                    .add(R.id.main_container, homeFrag, "HomeFrag")
                    .add(R.id.main_container, moreFrag, "MoreFrag")
                    .commit();
        }
        tvTabHome = (TextView) findViewById(R.id.tv_tab_home);
        tvTabMore = (TextView) findViewById(R.id.tv_tab_more);
        tvTabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        tvTabMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        // Restores whichever tab was visible: a hidden homeFrag means More. A freshly added
        // fragment is not hidden, so a first launch opens Home.
        showTab(!homeFrag.isHidden());
    }

    private void showTab(boolean home) {
        getSupportFragmentManager().beginTransaction()
                .show(home ? homeFrag : moreFrag)
                .hide(home ? moreFrag : homeFrag)
                .commit();
        // The active tab's label is dark_green and the other one gray_color.
        tvTabHome.setTextColor(getResources().getColor(home ? R.color.dark_green : R.color.gray_color));
        tvTabMore.setTextColor(getResources().getColor(home ? R.color.gray_color : R.color.dark_green));
    }
}
