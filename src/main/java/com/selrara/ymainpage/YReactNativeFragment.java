/*
 * Shows one tab of the main page as a React Native root view that runs the tab's componentName on
 * the application's shared ReactInstanceManager. The tab's TabData drives the title bar and seeds
 * the initial "intentData" property. It is also saved and restored with the fragment state, and it
 * can be re-sent as new props together with JSON supplied through setIntentData. Lifecycle calls
 * go to the shared manager as host pause, resume and destroy, with this fragment registered as the
 * back-button fallback. Analytics start and end are reported under the tab title while the tab is
 * visible.
 */
package com.selrara.ymainpage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.gson.Gson;
import com.selrara.reactlibrary.R;
import com.selrara.ymainpage.datamodels.TabData;
import com.selrara.yrouter.TopBarProps;
import com.selrara.yrouter.YApplication;
import com.selrara.yrouter.YJPAgent;

import java.lang.reflect.Field;
import java.util.HashMap;

public class YReactNativeFragment extends Fragment implements DefaultHardwareBackBtnHandler {
    private static final int WHAT_EMPTY = 74565;
    /**
     * Keys for onSaveInstanceState and onActivityCreated.
     */
    private static String FIRST="FIRST";
    private static String TABDATA="TABDATA";
    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    /**
     * True until the first updateData call, so the first visible start never refreshes props.
     */
    private boolean isFirst=true;
    /**
     * Swallows the first visible hint, so the initial page selection does not count as a return to
     * the tab.
     */
    private  boolean  isFirstHide = true;
    private  String  componentName;
    private View view;
    private TextView tv_title;
    private ViewGroup layout_top;
    /**
     * Assigned by the hosting activity before the view is created, or restored from saved state in
     * onActivityCreated.
     */
    public TabData tabData;

    /**
     * Extra JSON object text merged into the props by updateReactRootView.
     */
    private  String  intentJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_react_native, container, false);
        initViews(view);
        return  view;
    }
    private void initViews(View view) {
        tv_title = (TextView)view.findViewById(R.id.tv_title_rn);
        layout_top = (ViewGroup)view.findViewById(R.id.layout_top_rn);
        mReactRootView = (ReactRootView) this.view.findViewById(R.id.reactRootView);
        mReactInstanceManager = ((YApplication) getActivity().getApplication()).mReactInstanceManager;
        // When tabData is already set, initTab finds componentName filled in and only styles the
        // title bar, so the React app is started once, below.
        if(tabData!=null){
            componentName=tabData.componentName;
            initTab();
        }
        // Without tabData nothing starts here; if tabData is then restored in onActivityCreated,
        // which runs after onCreateView, the initTab call in onStart starts the app instead.
        if(componentName!=null&& !TextUtils.isEmpty(componentName)){
            Bundle bundle = new Bundle();
            String intentData=null;
            try {
                // Serialises every declared field through objectToMap; on failure intentData stays
                // null and the app still starts.
                intentData = new Gson().toJson(objectToMap(tabData));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putSerializable("intentData", intentData);
            mReactRootView.startReactApplication(mReactInstanceManager,componentName, bundle);
        }
    }
    public void  initTab(){
        tv_title.setText(tabData.topText);
        // hideTitle removes the bar from the layout entirely rather than leaving an empty gap.
        layout_top.setVisibility(tabData.hideTitle?View.GONE:View.VISIBLE);
        // Colour strings go through TopBarProps.getColorText before Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse.
        if(tabData.topBarProps!=null && tabData.topBarProps.bgColor!=null && !TextUtils.isEmpty(tabData.topBarProps.bgColor)){
            setTopBackColor(tabData.topBarProps.bgColor);
        }
        if(tabData.topBarProps!=null && tabData.topBarProps.foreColor!=null && !TextUtils.isEmpty(tabData.topBarProps.foreColor)){
            setTopTitleColor(tabData.topBarProps.foreColor);
        }
        if(componentName==null || TextUtils.isEmpty(componentName)){
            componentName=tabData.componentName;
            Bundle bundle = new Bundle();
            String intentData=null;
            try {
                intentData = new Gson().toJson(objectToMap(tabData));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putSerializable("intentData",intentData );
            mReactRootView.startReactApplication(mReactInstanceManager,componentName, bundle);
        }
    }
    public  HashMap<String, Object> objectToMap(Object obj) throws Exception { //转成组成map
        if(obj == null)
            return null;
        HashMap<String, Object> map = new HashMap<String, Object>();

        // Only fields declared on the runtime class itself are read, not those of superclasses;
        // private and static fields are included, and setAccessible lets the private ones be read.
        Field[] fields = obj.getClass().getDeclaredFields();
        for(Field field : fields){
            field.setAccessible(true);
            map.put(field.getName(), field.get(obj));
        }
        return map;
    }
    private void setTopTitleColor(String colorText){
        tv_title.setTextColor(Color.parseColor(TopBarProps.getColorText(colorText)));
    }
    private void setTopBackColor(String colorText){
        layout_top.setBackgroundColor(Color.parseColor(TopBarProps.getColorText(colorText)));
    }

    /**
     * Forwards only to these two host types; under any other activity the default back action does
     * nothing.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        //ReactRootView的代理
        if (getActivity() instanceof MainPageActivity || getActivity() instanceof NormalMainPageActivity) {
            ((ReactActivity) getActivity()).invokeDefaultOnBackPressed();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            // Passed on to the shared manager; the matching resume registers this fragment as the
            // back-button fallback.
            mReactInstanceManager.onHostPause(getActivity());
        }
        // Analytics sessions are keyed by the tab title and are opened and closed only for the
        // visible tab.
        if(isVisible){
            YJPAgent.endTCAgent(getActivity(),tabData.topText);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FIRST, isFirst);
        // TabData is stored as Serializable, so the recreated fragment keeps its tab.
        outState.putSerializable(TABDATA,tabData);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if( savedInstanceState != null){
            isFirst = savedInstanceState.getBoolean(FIRST);
            tabData = (TabData) savedInstanceState.getSerializable(TABDATA);
        }
    }
    protected boolean isVisible;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Later visible hints refresh props through updateData.
        if(getUserVisibleHint()) {
            isVisible=true;
            if(!isFirstHide){
                updateData(true);
            }
            isFirstHide = false;
        }else {
            isVisible=false;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if(tabData!=null){
            // Re-applies title and colours on each start, which also picks up tabData that the
            // activity reassigned in its own onStart.
            initTab();
        }
        if(isVisible){
            updateData(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
        if(isVisible){
            YJPAgent.startTCAgent(getActivity(),tabData.topText);
        }
    }

    private void updateData(boolean isLoad) {
        // Props are pushed only after the first update, and only for tabs whose resumeRefresh is
        // set.
        if( !isFirst && tabData.resumeRefresh){
            updateReactRootView();
        }
        isFirst = false;
    }
    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_EMPTY: {
                    updateReactRootView();
                    break;
                }
            }
        }
    };
    public void updateReactRootView(){
        if(mReactRootView!=null){
            Bundle bundle = new Bundle();
            // Unlike the start-up props, which are built through objectToMap, this serialises
            // tabData directly with Gson.
            String json = new Gson().toJson(tabData);
            // 把intentJson的字段合并进tabData的JSON对象
            boolean isSet=(this.intentJson != null && !TextUtils.isEmpty(this.intentJson) && this.intentJson.startsWith("{")) && (json.endsWith("}"));
            String jsonTar=json;
            if(isSet){
                // For example, tabData JSON {"a":1} and intentJson {"b":2} give {"a":1,"b":2}; if
                // either check fails, the plain tabData JSON is sent.
                jsonTar=json.substring(0,json.length()-1) + "," + this.intentJson.substring(1);
            }
            bundle.putSerializable("intentData", jsonTar);
            // setAppProperties replaces the root component's props, so React re-renders with the
            // new intentData.
            mReactRootView.setAppProperties(bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mReactRootView!=null){
            // Unmounted before the host destroy call so the component is detached from the shared
            // manager, and the root view reference is dropped.
            mReactRootView.unmountReactApplication();
            mReactRootView=null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mReactInstanceManager != null) {
            // The shared manager hands the result on to its native modules.
            mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    //设置值
    public void  setIntentData(String intentJson){
        // Applied on the main thread; a burst of calls applies the latest once.
        this.intentJson=intentJson;
        handler.removeMessages(WHAT_EMPTY);
        handler.sendEmptyMessage(WHAT_EMPTY);
    }

}
