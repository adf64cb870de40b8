/*
 * Order tab with no behaviour of its own: xUtils inflates fragment_order through ContentView, and
 * onViewCreated only calls BaseFragment.
 */
package com.bradevik.shop.fragment;

import android.os.Bundle;
import android.view.View;

import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_order)
public class OrderFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
