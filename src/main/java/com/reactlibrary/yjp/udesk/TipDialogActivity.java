/*
 * Dialog-style activity that shows a tip and, on confirm, opens the chat SDK with a screenshot
 * path as the first message. The text and the screenshot path arrive as intent extras. Merchant
 * info and chat config come from the ScreenShotManager singleton, so they must already be set
 * there when the user confirms. Each button, and any pause, ends the activity.
 */
package com.reactlibrary.yjp.udesk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alsalio.AlsaLioSDKManager;
import com.alsalio.muchat.bean.RQInitMessage;

public class TipDialogActivity extends Activity {
    /**
     * Intent extra keys that callers use to pass the tip text and screenshot path.
     */
    public static final String INTENT_TIP_MSG = "tipMsg";
    public static final String INTENT_SNAPSHOT_URL = "snapshot_url";
    private String tipMsg;
    private String imgPath;
    private TextView mTvTitle;
    private TextView mTvCancel;
    private TextView mTvSure;
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_dialog);
        imgPath = getIntent().getStringExtra(INTENT_SNAPSHOT_URL);
        tipMsg = getIntent().getStringExtra(INTENT_TIP_MSG);
        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvSure = findViewById(R.id.tv_sure);
        // With an empty or missing tip, the content keeps the text set in the layout.
        if (!TextUtils.isEmpty(tipMsg)) {
            mTvContent.setText(tipMsg);
        }
        // Lets long tip text scroll inside the fixed-size content view.
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        initEvents();
    }


    private void initEvents() {
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RQInitMessage message = new RQInitMessage();
                // Type 2 is sent together with the screenshot path as the message data.
                message.setType(2);
                message.setData(imgPath);
                AlsaLioSDKManager.getInstance().doEntryChat(TipDialogActivity.this,
                        ScreenShotManager.getInstance().getMerchantInfo(),
                        ScreenShotManager.getInstance().getRqConfig(), message);
                finish();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving the app or opening the chat screen closes the dialog,
        // so it never comes back to the foreground.
        finish();
    }
}
