/*
 * Shows a push payload in a small dialog-styled window: the JpushVo arrives as the JpushVo intent
 * extra, onCreate() sizes the window and fills title and content by payload type, and the right
 * button's listener decides whether to open WebViewActivity before closing. Type URL (10) shows
 * and later opens the url; type ALERTMSG (11) shows alertMsg in a smaller font.
 */
package com.zenderix.ejpscancode.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenderix.ejpscancode.R;
import com.zenderix.ejpscancode.common.rsbean.JpushVo;
import com.selrara.util.StringUtil;
import com.mirito.core.basic.util.ToastUtils;

public class DialogActivity extends Activity {
    private JpushVo vo;
    public static int URL = 10;
    public static int ALERTMSG = 11;
    private Context mContext;
    private TextView dialog_title;
    private TextView dialog_content;
    private TextView btn_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        mContext=this;
        vo= (JpushVo) getIntent().getSerializableExtra("JpushVo");
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Integer math: a 1080 px wide screen gives 1080*4/5 = 864 px; a 1081 px screen gives
        // 4324/5 = 864 as well.
        params.width =dm.widthPixels *  4/5;
        getWindow().setAttributes(params);

        dialog_title=findViewById(R.id.dialog_title);
        dialog_content=findViewById(R.id.dialog_content);
        btn_right=findViewById(R.id.btn_right);

        initListener();

        // With no payload the layout's texts stay; any type other than 10 or 11 gets only the
        // title.
        if (vo!=null){
            dialog_title.setText("重要通知");
            if (vo.type==URL){
               dialog_content.setText(vo.url);
            }else if (vo.type == ALERTMSG){
                setDialogTextSize();
               dialog_content.setText(vo.alertMsg);
            }
        }


    }

    public void setDialogTextSize(){
        dialog_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.Font_Size_XSS));
    }

    private void initListener(){
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click finishes the activity; only a URL payload with a non-empty url opens
                // WebViewActivity first, and an empty url shows a toast instead.
                if(vo != null && vo.type==URL){
                    if (!StringUtil.IsNull(vo.url)) {
                        if (!StringUtil.IsNull(vo.url)) {
                            Log.d("@@@@@","--onCommonDialogRightBtnClick--"+vo.url);
                            Intent intent = new Intent();
                            intent.setClass(DialogActivity.this, WebViewActivity.class);
                            intent.putExtra("url", vo.url);
                            startActivity(intent);
                        }
                    } else {

                        ToastUtils.shortToast(mContext, "url不能为空");
                    }
                }
                finish();
            }
        });
    }

}
