package com.evsabex.ismartandroid2.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * Base of the device-control pages (one LivingRoomFragment per room inside HomeContentfragment).
 * A support fragment, so a page can start screens through getParentFragment() and get the
 * result forwarded by its parent.
 */
public class BaseControlFragment extends Fragment {

    private static final String TAG = "BaseControlFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.d(TAG, getClass().getSimpleName() + " onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLog.d(TAG, getClass().getSimpleName() + " onDestroy");
    }
}
