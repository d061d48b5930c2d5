/*
 * Reads the web_url and euid extras when an intent is present, then loads a page into the
 * inherited mwebView only when the SDK has an init mode; the H5 title listener ignores titles.
 */
package com.alsalio.activity;

import android.os.Bundle;

import com.alsalio.AlsaLioSDKManager;

public class AlsaLioWebViewUrlAcivity extends BaseWebViewActivity {
    String url = "";
    private String euid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            if (getIntent() != null) {
                url = getIntent().getStringExtra("web_url");
                euid=getIntent().getStringExtra("euid");
            }
            // Runs after the extras are read, inside the same catch.
            loadView();
            setH5TitleListener(new AlsaLioWebChromeClient.GetH5Title() {
                @Override
                public void h5Title(String title) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadView() {
        // Without an init mode nothing is loaded and the web view stays empty.
        if(AlsaLioSDKManager.getInstance().getInitMode()!=null){
            mwebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
