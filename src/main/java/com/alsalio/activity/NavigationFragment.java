/*
 * Inflates a horizontal RecyclerView of NavigationMode items and forwards each tap, together with
 * the hosting ChatActivity's context and presenter, to the callback registered on AlsaLioSDKManager.
 */
package com.alsalio.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsalio.R;
import com.alsalio.AlsaLioSDKManager;
import com.alsalio.adapter.NavigationAdapter;
import com.alsalio.model.NavigationMode;

/**
 * 横向导航选项列表，点击后交给 SDK 设置的回调处理
 */
public class NavigationFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private NavigationAdapter navigationAdapter;
    /**
     * Set in onCreateView and read on every tap.
     */
    ChatActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =null;
        try {
            // If the host is not a ChatActivity the cast throws, the catch swallows it, and
            // onCreateView returns null, leaving the fragment without a view.
            activity =(ChatActivity)getActivity();
            rootView = inflater.inflate(R.layout.yjpimnavigatiion_fragment, container, false);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_navigation_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            navigationAdapter = new NavigationAdapter(getContext());
            mRecyclerView.setAdapter(navigationAdapter);

            navigationAdapter.setOnItemClickListener(new NavigationAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, NavigationMode data) {
                    // The tap is dropped unless a callback is registered, the host is known and
                    // its presenter exists; the callback is looked up at tap time, so one
                    // registered after creation still applies.
                    if (AlsaLioSDKManager.getInstance().getNavigationItemClickCallBack() != null && activity != null && activity.getPresenter() != null)
                        AlsaLioSDKManager.getInstance().getNavigationItemClickCallBack().callBack(activity.getContext(), activity.getPresenter(), data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }



}
