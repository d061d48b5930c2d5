/*
 * One OnClickListener sends title-bar clicks, chosen by view id, to four abstract handlers that
 * subclasses implement. Each branch matches one R.id: back image, title, status or right button.
 */
package com.alsalio.callback;

import android.view.View;

import com.alsalio.R;

public abstract class ITitleBarClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alsalio_back_img) {//返回
            onTitleBarLeftClick(v);
        } else if (v.getId() == R.id.alsalio_content) {//标题
            onTitleBarTitleClick(v);
        } else if (v.getId() == R.id.alsalio_status) {//商家时间
            onTitleBarStateClick(v);
        } else if (v.getId() == R.id.alsalio_titlebar_right) {//右边按钮
            onTitleBarRightClick(v);
        }
    }

    public abstract void onTitleBarLeftClick(View v);

    public abstract void onTitleBarTitleClick(View v);

    public abstract void onTitleBarStateClick(View v);

    public abstract void onTitleBarRightClick(View v);

}
