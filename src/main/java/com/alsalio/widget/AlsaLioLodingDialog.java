package com.alsalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsalio.R;

/**
 * 登录,加载中的dialog
 */
public class AlsaLioLodingDialog extends Dialog {

    Context context;
    private int resId;
    private String titleString;
    private TextView tv_login_title;
    private ProgressBar progressBar;

    public AlsaLioLodingDialog(Context context, int themeResId, int layoutId, String title) {
        super(context, themeResId);
        this.context = context;
        this.resId = layoutId;
        this.titleString = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout passed in must contain alsalio_content_logining and alsalio_progress, or the
        // title text call below throws because the view lookup returns null.
        setContentView(resId);

        tv_login_title = findViewById(R.id.alsalio_content_logining);
        progressBar = findViewById(R.id.alsalio_progress);

        // Runs only once, in onCreate, so changing titleString after the dialog is first shown has
        // no effect.
        tv_login_title.setText(titleString);

    }
}
