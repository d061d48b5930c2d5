/*
 * Every activity extending this class gets its base context replaced by LocalManageUtil.setLocal
 * before attaching, so the chosen language applies.
 */
package com.alsalio.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.alsalio.core.LocalManageUtil;

/**
 * 基类，增加语言切换设置
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // 语言切换
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

}
