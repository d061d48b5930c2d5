/*
 * Launch screen that shows a stored launch image, resets the app badge, checks storage permission
 * and then mounts the React Native component YJPPdaProject into its root view. The
 * ReactInstanceManager is not created here but taken from the application in initRnView(); until
 * then it is null, so every lifecycle, activity-result and key handler checks it before
 * forwarding. Back presses go to JavaScript first and return through invokeDefaultOnBackPressed()
 * when unhandled.
 */
package com.zenderix.ejpscancode;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zenderix.ejpscancode.common.tools.BadgeUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.yanzhenjie.permission.checker.StrictChecker;
import com.yanzhenjie.permission.runtime.Permission;
import com.selrara.permission.PermissionCallback;
import com.selrara.permission.PermissionUtils;
import com.selrara.util.Constants;
import com.selrara.yutil.JsonUtils;
import com.selrara.yrouter.ExitApplication;
import com.selrara.yrouter.IntentDataVo;
import com.selrara.yrouter.YApplication;
import com.selrara.yrouter.YBaseActivity;
import com.selrara.ystorage.YStorage;

public class YWelcomeActivity extends YBaseActivity implements DefaultHardwareBackBtnHandler {
    //container
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private LinearLayout ll_welcome;

    /**
     * 更新RN组件的props
     * @param data
     */
    public void updateProps(Bundle data) {
        // Only valid once initRnView() has set mReactRootView and before onDestroy() clears it;
        // otherwise the field is null.
        mReactRootView.setAppProperties(data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        // The stored name is resolved as a drawable of this package; an empty or absent name keeps
        // the layout's own background.
        String launchImageName = YStorage.getString(this, Constants.KEY_LAUNCH_IMAGE_NAME);
        ll_welcome = (LinearLayout) findViewById(R.id.ll_welcome);
        if(!TextUtils.isEmpty(launchImageName)){
            ll_welcome.setBackground(ContextCompat.getDrawable(this,getResources().getIdentifier(launchImageName,"drawable", getPackageName())));
        }
        BadgeUtil.resetBadgeCount(this, R.mipmap.logo_red);
        // React content is mounted only after the storage check finishes, so until then only the
        // launch background shows.
        requestStorage();
    }

    /**
     * 申请存储权限
     */
    private void requestStorage(){
        // Below Android 6 permissions are granted at install time, so the view is mounted
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isHasPermission = new StrictChecker().hasPermission(this, Permission.Group.STORAGE);
            if(!isHasPermission){
                PermissionUtils permissionUtils = new PermissionUtils();
                permissionUtils.requestPermissionNoTip(this, "请开启存储权限，否则无法正常使用该功能！", new PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        initRnView();
                    }

                    @Override
                    public void onComeback() {
                        // Re-checks the storage group itself instead of relying on the callback;
                        // mounts if granted, otherwise explains with a toast and closes.
                        boolean isHasPermissionNow = new StrictChecker().hasPermission(YWelcomeActivity.this, Permission.Group.STORAGE);
                        if(isHasPermissionNow){
                            initRnView();
                        }else{
                            Toast.makeText(YWelcomeActivity.this, "您未开启存储权限，无法正常使用该功能！", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Denial closes the launch screen, so the app does not proceed without
                        // storage access.
                        Toast.makeText(YWelcomeActivity.this, "您拒绝了开启存储权限，无法正常使用该功能！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, Permission.Group.STORAGE);
            }else {
                initRnView();
            }
        }else{
            initRnView();
        }
    }

    protected void onResume() {
        super.onResume();
        // The manager stays null until initRnView() runs, so resumes before the permission result
        // are skipped.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The root view is unmounted before the shared manager hears onHostDestroy; the manager
        // itself is kept because it belongs to the application.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (prodressDialog != null) {
            prodressDialog.dismiss();
            prodressDialog = null;
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
    }

    public void initRnView(){
        // When started with extras while more than one activity is already tracked, this screen
        // closes instead of mounting a second React root.
        if(getIntent().getExtras()!=null && ExitApplication.getInstance().getActivityList().size()>1){
             finish();
             return;
        }
        Bundle initialProperties = new Bundle();
        IntentDataVo vo=new IntentDataVo();
        vo.hideTopBar=true;
        vo.hideBack=true;
        vo.hideTopBar=true;
        vo.componentName="YJPPdaProject";
        // The view options travel as one JSON string under intentData.
        initialProperties.putSerializable("intentData", JsonUtils.string(vo));
        mReactRootView = (ReactRootView) findViewById(R.id.react_view);
        // 注意这里的componentName必须对应“index.android.js”中的“AppRegistry.registerComponent()”，否则会出现白屏
        // 在这RN的Application初始化时已经构建了实例
        mReactInstanceManager = ((YApplication)getApplication()).mReactInstanceManager;
        // Called here because onResume() may already have run while the manager was still null.
        mReactInstanceManager.onHostResume(this, this);
        mReactRootView.startReactApplication(mReactInstanceManager, vo.componentName, initialProperties);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        // Menu key opens the React Native developer options dialog whenever a manager exists.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back goes to JavaScript first; if it does not handle it, React Native calls
        // invokeDefaultOnBackPressed(), which runs the activity's normal back behaviour.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.invokeDefaultOnBackPressed();
    }
}
