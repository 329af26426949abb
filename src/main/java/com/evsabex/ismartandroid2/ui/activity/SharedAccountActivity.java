/*
 * Hosts two share views, the accounts shared to others and the accounts others share with me, and
 * switches between them with a radio group. Each check change replaces the fragment in the
 * container with the chosen one. Fragments are created lazily and kept in fields, so switching
 * back reuses the same instance. The first tab is added only on a fresh start.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.OthersForMyShareFragment;
import com.evsabex.ismartandroid2.ui.fragment.SharedToOthersFragment;

/**
 * 共享账号
 *
 */
public class SharedAccountActivity extends FragmentActivity {

    private RadioGroup radioGroup;
    /**
     * Reassigned for every switch, and each transaction is committed right away.
     */
    private FragmentTransaction transaction;
    private SharedToOthersFragment sharedToOthersFragment; // 作用：共享给其他人Fragment对象
    private OthersForMyShareFragment othersForMyShareFragment; // 作用：他人为我共享Fragment对象

    /**
     * Other checked ids fall through the switch and change nothing.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio_to_shared:/* 共享给其他人 */
                    transaction = getSupportFragmentManager().beginTransaction();
                    if (sharedToOthersFragment == null)
                        sharedToOthersFragment = new SharedToOthersFragment();
                    // replace drops whatever fragment the container holds and puts this one in its
                    // place.
                    transaction.replace(R.id.container, sharedToOthersFragment);
                    transaction.commit();
                    break;

                case R.id.radio_for_shared:/* 他人为我共享 */
                    transaction = getSupportFragmentManager().beginTransaction();
                    if (othersForMyShareFragment == null)
                        othersForMyShareFragment = new OthersForMyShareFragment();
                    transaction.replace(R.id.container, othersForMyShareFragment);
                    transaction.commit();
                    break;
            }
        }
    };


    /*
     * 默认显示第一页内容
     */
    private void initTabContent() {
        // Uses add rather than replace because on a fresh start the container is still empty.
        transaction = getSupportFragmentManager().beginTransaction();
        if (sharedToOthersFragment == null)
            sharedToOthersFragment = new SharedToOthersFragment();
        transaction.add(R.id.container, sharedToOthersFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must come before setContentView, since Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shared_account_layout);

        ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // On recreation the FragmentManager restores the saved fragment by itself, so adding here
        // would put a second one in the container. The cached fields start null after recreation,
        // so the first tab switch builds new instances.
        if (arg0 == null)
            initTabContent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
