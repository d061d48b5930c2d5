// Stands in for the one-key-login SDK's sign-in page (not served): a plain page showing the set config, with
// login (android:id/button1), close (button2, as Back) and the privacy checkbox (checkbox).
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class LoginAuthActivity extends Activity {
    private final OneKeyLoginManager manager = OneKeyLoginManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShanYanUIConfig config = manager.config();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackground(config.getAuthBGImgPath());

        ImageView close = new ImageView(this);
        close.setId(android.R.id.button2);
        close.setImageDrawable(config.getNavReturnImgPath());
        close.setOnClickListener(v -> onBackPressed());
        // The close icon is always 25 dp square; this stub never reads the return button's width,
        // height or right offset from the config, which the SDK's page applies.
        root.addView(close, new LinearLayout.LayoutParams(dp(25), dp(25)));
        ((LinearLayout.LayoutParams) close.getLayoutParams()).gravity = Gravity.END;

        ImageView logo = new ImageView(this);
        logo.setImageDrawable(config.getLogoImgPath());
        logo.setVisibility(config.isLogoHidden() ? View.GONE : View.VISIBLE);
        root.addView(logo);

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Shows only the SIM operator's name and a fixed label, never the masked phone number that
        // the SDK's page displays for the user to confirm.
        TextView number = text((OneKeyLoginManager.operator(tm) + " 本机号码").trim(), config.getNumberColor(), config.getNumberSize());
        root.addView(number);

        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText(config.getLogBtnText());
        login.setTextColor(config.getLogBtnTextColor());
        login.setTextSize(config.getLogBtnTextSize());
        login.setBackground(config.getLogBtnImgPath());
        root.addView(login);

        CheckBox agree = new CheckBox(this);
        agree.setId(android.R.id.checkbox);
        agree.setText("同意");
        agree.setTextColor(config.getPrivacyBaseColor());
        if (config.getCheckedImgPath() != null && config.getUncheckedImgPath() != null) {
            StateListDrawable box = new StateListDrawable();
            box.addState(new int[]{android.R.attr.state_checked}, config.getCheckedImgPath());
            box.addState(new int[]{}, config.getUncheckedImgPath());
            agree.setButtonDrawable(box);
        }
        agree.setChecked(config.isPrivacyState());
        root.addView(agree);
        root.addView(text(config.getPrivacyOneName(), config.getPrivacyColor(), 12));
        root.addView(text(config.getPrivacyTwoName(), config.getPrivacyColor(), 12));

        login.setOnClickListener(v -> {
            if (agree.isChecked()) {
                manager.login();
            } else {
                Toast.makeText(this, "请先勾选同意协议", Toast.LENGTH_SHORT).show();
            }
        });
        setContentView(root);
        if (config.isDialogTheme()) {
            getWindow().setLayout(dp(config.getDialogWidth()), dp(config.getDialogHeight()));
            getWindow().setDimAmount(config.getDialogDimAmount());
        }
        manager.pageShown(this);
    }

    /** Back closes the page as its close button does, with the cancel code. */
    @Override
    public void onBackPressed() {
        manager.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        manager.pageGone(this);
        super.onDestroy();
    }

    private TextView text(String text, int color, int sp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
