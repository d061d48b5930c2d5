/*
 * Hosts a set of React Native tabs. The "tabs" intent extra is parsed as JSON into TabData
 * entries, initFragment builds one YReactNativeFragment per entry inside a ViewPager, and
 * BottomLayout draws the tab bar. A later intent whose "param" JSON holds an "index" switches tabs
 * through the handler, which also shows and dismisses the progress dialog. Back presses go to the
 * application's shared ReactInstanceManager first, and activity results are passed on to every tab
 * fragment. The activity registers with ExitApplication on create; on destroy it unregisters,
 * clears the shared promise and drops queued handler work.
 */
package com.selrara.ymainpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrara.reactlibrary.R;
import com.selrara.ymainpage.datamodels.TabData;
import com.selrara.ymainpage.widget.BottomLayout;
import com.selrara.yrouter.DataHolder;
import com.selrara.yrouter.ExitApplication;
import com.selrara.yrouter.MyHandler;
import com.selrara.yrouter.MyProgersssDialog_rn;
import com.selrara.yrouter.YApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public  class NormalMainPageActivity  extends ReactActivity {
    private FragmentPagerAdapter mAdapter;
    public Promise promise;
    private ReactInstanceManager mReactInstanceManager;
    /**
     * Index-aligned with tabs: fragment i shows tabs.get(i), and the pager adapter reads straight
     * from this list.
     */
    public List<YReactNativeFragment> mTabContents = new ArrayList<>(); //存放Fragment
    private ViewPager viewpager_main;
    /**
     * Set in initFragment to the last tab's backFinish flag; when true, onKeyDown hands every key
     * to ExitApplication.isExit instead of handling back itself.
     */
    private  boolean backFinish;
    private BottomLayout view_bottom;
    /**
     * Tab index requested by directToTab, read later when the handler processes WHAT_EMPTY.
     */
    private  int position;
    private MyProgersssDialog_rn prodressDialog;
    /**
     * Message codes for the handler below; only their distinctness matters.
     */
    private static  final  int SHOW_DIALOG =1192227;
    private static  final  int HIDE_DIALOG =1192737;
    private static  final  int  WHAT_EMPTY=291;
    private  List<TabData> tabs = new ArrayList<>();
    /**
     * Keeps the first onStart, which directly follows onCreate, from reassigning fragment tab data
     * that initFragment has just set.
     */
    private  boolean  isFirst = true;
    private  String tabsString;
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-targets the running activity; only its "param" JSON is used, and the
        // tabs stay as built in onCreate.
        String param=intent.getStringExtra("param");
        directToTab(param);
    }
    public   void  directToTab(String param){
        try {
            JSONObject object=new JSONObject(param);
            if(object.has("index")){
                // Parsed through Double so a number sent as "2.0" works as well as "2"; the cast
                // truncates, so 2.0 becomes tab 2. A missing or non-JSON param only prints the
                // JSONException.
                position=(int)Double.parseDouble(object.get("index").toString());
                // Dropping a pending request first means several quick redirects select only the
                // latest position, once.
                handler.removeMessages(WHAT_EMPTY);
                handler.sendEmptyMessage(WHAT_EMPTY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_react_native_mainpage);
        isFirst = true;
        // Gson returns null for a null or empty extra, in which case initFragment builds nothing.
        tabsString = getIntent().getStringExtra("tabs");
        ExitApplication.getInstance().addActivity(this);
        prodressDialog = new MyProgersssDialog_rn(this);
        tabs=new Gson().fromJson(tabsString,new TypeToken<List<TabData>>(){}.getType());
        promise = DataHolder.getInstance().getPromise();
        viewpager_main=(ViewPager) findViewById(R.id.viewpager_main);
        view_bottom=(BottomLayout)findViewById(R.id.view_bottom);
        initFragment();
    }
    @Override
    protected void onStart() {
        super.onStart();
        if(!isFirst){
            setFragment();
        }
        isFirst = false;
    }
    private  void setFragment(){
        if(mTabContents!=null && mTabContents.size()>0 && tabs!=null && tabs.size()>0 ){
            for(int i =0;i<tabs.size();i++){
                // Fragments are matched to tabs by index; a fragment whose tabData is still null
                // is left untouched, as are tabs without a fragment.
                if(i<=mTabContents.size()-1){
                    YReactNativeFragment fragment = mTabContents.get(i);
                    if(fragment.tabData!=null){
                        fragment.tabData=tabs.get(i);
                    }
                }
            }
        }
    }
    public  void  initFragment(){
        // Fragments are created only on the first call; later calls re-bind the existing fragment
        // at each index to the new TabData.
        boolean isFirstInit =mTabContents.size()<=0?true:false;
        if(tabs!=null && tabs.size()!=0) {
            int checkPosition = 0;
            // The last checked tab wins: checked flags false, true, false, true give checkPosition
            // 3.
            for(int i =0;i<tabs.size();i++){
                if(tabs.get(i).checked){
                    checkPosition = i;
                }
            }
            for (int i = 0; i < tabs.size(); i++) {
                TabData tabData = tabs.get(i);
                // With no checked tab, or only tab 0 checked, tab 0 is marked checked and every
                // other tab unchecked, so the bottom bar shows exactly one selection.
                if (checkPosition == 0) {
                    tabData.checked = (i == 0) ? true : false;
                }
                // Overwritten on each pass, so after the loop it holds the last tab's flag.
                this.backFinish=tabData.backFinish;
                if(isFirstInit){
                    YReactNativeFragment fragment = new YReactNativeFragment();
                    fragment.tabData=tabData;
                    mTabContents.add(fragment);
                }else{
                    mTabContents.get(i).tabData=tabData;
                }
            }
            if(isFirst){
                /**
                 * 初始化ViewPager部分
                 */
                mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())//用于显示Fragment
                {

                    @Override
                    public int getCount() {
                        return mTabContents.size();
                    }

                    @Override
                    public Fragment getItem(int position) {
                        return mTabContents.get(position);
                    }
                };
                // With the off-screen limit at the page count, no tab's fragment, and so its React
                // root, is destroyed when the user pages away.
                viewpager_main.setOffscreenPageLimit(mTabContents.size());
                viewpager_main.setAdapter(mAdapter);
            }
            view_bottom.setShow(tabs, viewpager_main);
            // Passing false skips the page-change animation for the initial selection.
            viewpager_main.setCurrentItem(checkPosition, false);// 显示选中的Fragment


            // Shared with every tab fragment; a non-null manager routes back presses and the menu
            // key to React Native.
            mReactInstanceManager = ((YApplication) getApplication()).mReactInstanceManager;
        }
    }
    @Override
    public void invokeDefaultOnBackPressed() {
        // Reached when React Native does not consume a back press; the caller receives RESULT_OK
        // with intent_data "back".
        Intent intent = new Intent();
        intent.putExtra("intent_data","back");
        setResult(RESULT_OK,intent);
        super.invokeDefaultOnBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The JS side gets the back press first; if it does not handle it, React Native calls the
        // registered default handler, which is the resumed tab fragment, and that fragment
        // forwards to invokeDefaultOnBackPressed above.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.putExtra("intent_data","back");
            setResult(RESULT_OK,intent);
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(prodressDialog!=null){
            prodressDialog.dismiss();
            prodressDialog=null;
        }
        // Drops queued dialog and tab-switch messages and any pending hideDialog runnable, so none
        // run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        ExitApplication.getInstance().removeActiviy(this);
        // A later read of DataHolder then gets null rather than the promise taken in onCreate.
        DataHolder.getInstance().setPromise(null);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens React Native's developer options whenever a manager exists, before
        // any back handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        if(backFinish){
            // In exit mode every key code is passed to ExitApplication. A true result runs the
            // normal back path and then mainExit, and the result is returned as the consumed flag.
            boolean result= ExitApplication.getInstance().isExit(keyCode,this);
            if(result){
                onBackPressed();
                ExitApplication.getInstance().mainExit();
            }
            return result;
        }else{
            // Without exit mode only back is consumed here; other keys get the default handling.
            if(keyCode ==KeyEvent.KEYCODE_BACK){
                // Back goes on its first key-down only; the repeats of a held key are consumed.
                if(event.getRepeatCount()==0){
                    onBackPressed();
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    private Handler handler=new MyHandler(this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Failures from the dialog or the bottom bar are only logged, never thrown out of
                // the handler.
                switch (msg.what) {
                    case SHOW_DIALOG: {
                        if (prodressDialog != null && !prodressDialog.isShowing()) {
                            prodressDialog.show();
                        }
                        break;
                    }
                    case HIDE_DIALOG: {
                        if(prodressDialog!=null){
                            prodressDialog.dismiss();    //关闭进度条
                        }
                        break;
                    }
                    case WHAT_EMPTY:{
                        // Applies the index stored by directToTab to both the bottom bar and the
                        // pager.
                        view_bottom.setSelectViewPage(position, viewpager_main,tabs);//这里更改了位置
                        break;
                    }
                }
            }catch (Exception ex){
                Log.d("ModelCallback", "wj call failed "+ex.getMessage());
            }
        }
    };
    //显示dialog的方法
    public void showDialog(){
        // Collapses repeated show requests into one pending message; the isShowing check in the
        // handler avoids a second show.
        handler.removeMessages(SHOW_DIALOG);
        handler.sendEmptyMessage(SHOW_DIALOG);
    }
    //隐藏dialog的方法
    public void hideDialog(){
        // Hides rather than dismisses, 100 ms later, on the handler's thread; onDestroy cancels it
        // if the activity goes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (prodressDialog != null && prodressDialog.isShowing()) {
                        prodressDialog.hide();
                    }
                }catch (Exception ex){
                    Log.d("ModelCallback", "wj call failed "+ex.getMessage());
                }
            }
        },100);
    }
    //根据页面的fragmemt 来修改写数据
    public void  setIntentData(String  intentData,int position){
        if(mTabContents!=null && mTabContents.size()>0){
            // Positions past the last fragment are ignored; the data goes to that tab's fragment,
            // which pushes it into its React props.
            if(position<=mTabContents.size()-1){
                mTabContents.get(position).setIntentData(intentData);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every tab fragment receives the result, not just the visible one.
        for (YReactNativeFragment fragment:mTabContents){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
