package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

/**
 * Common base of the app's screens. It is a FragmentActivity because MainActivity hosts its tabs
 * as support fragments (getSupportFragmentManager). Besides logging the life cycle of each screen,
 * it wires the title bar's back button (R.id.backBtn) when the content is set: the screen's own
 * onClick gets it if the screen is a View.OnClickListener (several screens handle
 * "case R.id.backBtn" there without registering the button), otherwise the screen is closed. A
 * screen that sets its own listener on the button afterwards replaces this one.
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.d(TAG, getClass().getSimpleName() + " onCreate");
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View back = findViewById(R.id.backBtn);
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseActivity.this instanceof View.OnClickListener) {
                        ((View.OnClickListener) BaseActivity.this).onClick(v);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.d(TAG, getClass().getSimpleName() + " onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        GLog.d(TAG, getClass().getSimpleName() + " onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLog.d(TAG, getClass().getSimpleName() + " onDestroy");
    }
}
