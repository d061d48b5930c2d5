/*
 * Base activity whose onCreate runs fixed steps in order and ends by loading getUrl() into an
 * AgentWeb placed in getAgentWebParent(); subclasses supply the abstract steps and name their view
 * holder as the type argument.
 */
package com.mirito.business.examinationmanagement.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.just.agentweb.AgentWeb;
import com.mirito.core.basic.base.BasicViewHolder;
import com.mirito.core.basic.delegate.BaseActivityDelegate;

/**
 * A screen showing one web page in getAgentWebParent(); getUrl() loads once the subclass has set
 * up the web view in initDatas.
 */
public abstract class BaseAgentWebActivity<VH extends BasicViewHolder> extends AppCompatActivity {
    protected VH mVH;
    protected AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDelegate();
        setContentView(initLayoutId());
        // Built after setContentView so the holder sees the inflated content; create finds VH from
        // the subclass's type argument and calls its ViewGroup constructor.
        mVH = BasicViewHolder.create(this, BaseAgentWebActivity.class, ViewGroup.class, findViewById(android.R.id.content));
        // getExtras() is null when the intent carries no extras, so overrides must accept null.
        initIntentExtras(getIntent().getExtras());
        initDatas();
        initEvents();
        // mAgentWeb is only set by the default initDatas, so an override that skips
        // super.initDatas() leaves it null here.
        mAgentWeb.loadUrl(getUrl());
    }

    protected abstract BaseActivityDelegate initDelegate();

    protected void initIntentExtras(Bundle extras) {
    }

    protected abstract int initLayoutId();

    protected abstract void initEvents();

    protected void initDatas() {
        mAgentWeb = AgentWeb.create(getAgentWebParent());
    }

    protected abstract ViewGroup getAgentWebParent();

    protected abstract String getUrl();
}
