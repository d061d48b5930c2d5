/*
 * Hosts one React Native fragment per tab in a ViewPager, driven by a bottom tab bar. The tabs
 * come from a JSON list in the "tabs" intent extra, and initFragment rebuilds the fragments and
 * adapter from that list. Other code changes the list with setTabsString, then sends UPDATE_TAB so
 * the rebuild runs on the handler. The handler also serialises dialog and tab-jump requests on the
 * thread that created the activity. A promise taken from DataHolder at creation is exposed
 * publicly and cleared on destroy.
 */
package com.selrara.ymainpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.google.gson.reflect.TypeToken;
import com.selrara.reactlibrary.R;
import com.selrara.ymainpage.datamodels.TabData;
import com.selrara.ymainpage.widget.BottomLayout;
import com.selrara.ymainpage.widget.TabFragmentPagerAdapter;
import com.selrara.yrouter.DataHolder;
import com.selrara.yrouter.ExitApplication;
import com.selrara.yrouter.MyHandler;
import com.selrara.yrouter.MyProgersssDialog_rn;
import com.selrara.yrouter.YApplication;
import com.selrara.yutil.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends ReactActivity {
	/**
	 * These message codes are handled by the handler. UPDATE_TAB is public so outside code can
	 * trigger a rebuild.
	 */
	public static final int UPDATE_TAB = 1193046;
	private static final int HIDE_DIALOG = 1192737;
	private static final int SHOW_DIALOG = 1192227;
	private static final int WHAT_EMPTY = 291;
	// 展示fragment切换
	private ViewPager viewpager_main;
	private BottomLayout view_bottom;
	public List<YReactNativeFragment> mTabContents = new ArrayList<>();
	private TabFragmentPagerAdapter mAdapter;
	private String tabsString;
	private List<TabData> tabs = new ArrayList<>();
	/**
	 * Overwritten for each tab in initFragment, so it ends up holding the last tab's flag. In
	 * onKeyDown it selects the exit path.
	 */
	private boolean backFinish;
	/**
	 * Lets onStart skip setFragment on the first start after onCreate.
	 */
	private boolean isFirst = true;
	private ReactInstanceManager mReactInstanceManager;
	private MyProgersssDialog_rn prodressDialog;
	public Promise promise;
	/**
	 * The tab index set by directToTab and read when WHAT_EMPTY is handled.
	 */
	private int position;

	public Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any exception while handling a message is only logged.
			try {
				switch (msg.what) {
					case UPDATE_TAB:
						initFragment();
						break;
					case HIDE_DIALOG:
						if (prodressDialog != null) {
							prodressDialog.dismiss();
						}
						break;
					case SHOW_DIALOG:
						if (prodressDialog != null && !prodressDialog.isShowing()) {
							prodressDialog.show();
						}
						break;
					case WHAT_EMPTY:
						view_bottom.setSelectViewPage(position, viewpager_main,tabs);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				Log.d("ModelCallback", "wj call failed "
						+ e.getMessage());
			}
		}
	};

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String param = intent.getStringExtra("param");
		directToTab(param);
	}

	public void directToTab(String param) {
		try {
			JSONObject object = new JSONObject(param);
			if (object.has("index")) {
				// The index is parsed through Double, so both 2 and 2.0 give tab 2. Earlier
				// pending jumps are removed first, so only the latest one runs.
				position = (int) Double.parseDouble(object.get("index").toString());
				handler.removeMessages(WHAT_EMPTY);
				handler.sendEmptyMessage(WHAT_EMPTY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_react_native_mainpage);
		isFirst = true;
		tabsString  = getIntent().getStringExtra("tabs");
		ExitApplication.getInstance().addActivity(this);
		if (YApplication.isYJPDialog){
            prodressDialog = new MyProgersssDialog_rn(this,R.drawable.loading_bg_rn);
        } else {
            prodressDialog = new MyProgersssDialog_rn(this);
        }
		// The promise is taken from the shared DataHolder, and onDestroy sets the shared one back
		// to null.
		promise = DataHolder.getInstance().getPromise();
		viewpager_main = (ViewPager) findViewById(R.id.viewpager_main);
		view_bottom = (BottomLayout) findViewById(R.id.view_bottom);

		initFragment();

	}

	@Override
    protected void onStart () {
        super.onStart();
        if(!isFirst) {
			setFragment();
        }
        isFirst = false;
    }

	public void setTabsString(String tabsString) {
		this.tabsString = tabsString;
	}

	/**
	 * Only existing fragments that already hold tabData are updated. Tabs beyond the fragment
	 * count are ignored.
	 */
	private void setFragment() {
		if (mTabContents != null && mTabContents.size() > 0 && tabs != null && tabs.size() > 0) {
			for (int i =0 ; i < tabs.size(); i++) {
				if (i <= mTabContents.size() - 1) {
					YReactNativeFragment fragment = mTabContents.get(i);
					if (fragment.tabData != null) {
						fragment.tabData = tabs.get(i);
					}

				}
			}
		}

	}

	public void initFragment( ) {
		// Because the list is replaced by an empty one here, the size check below always takes the
		// new-fragment branch.
		mTabContents = new ArrayList<>();
		tabs = JsonUtils.<List<TabData>> object(
				tabsString,
				new TypeToken<List<TabData>>() {
				}.getType());
		boolean isNewFragment;
		if (mTabContents.size() > 0) {
			isNewFragment = false;
		} else {
			isNewFragment = true;
		}
		// With no tabs, the method returns before the adapter and bottom bar are touched.
		if (tabs == null || tabs.size() == 0) {
			return;
		}
		int indexPage = 0;
		// The last checked tab wins. For example, checked flags [false, true, true] give indexPage
		// 2.
		for(int i = 0 ; i < tabs.size() ; i++){
			if(tabs.get(i).checked){
				indexPage = i;
			}
		}
		Log.d("@@","initFragment: " + tabs.size());
		for (int i = 0; i < tabs.size(); i++) {
			TabData data = tabs.get(i);
			// When indexPage stays 0 (no tab checked, or only the first), just the first tab is
			// marked checked.
			if (indexPage == 0) {
				data.checked = i == 0;
			}
			backFinish = data.backFinish;
			if (isNewFragment) {
				Log.d("@@","initFragment1: " + isNewFragment);
				YReactNativeFragment fragment = new YReactNativeFragment();
				fragment.tabData = data;
				mTabContents.add(fragment);
			} else {
				Log.d("@@","initFragment2: " + isNewFragment);
				mTabContents.get(i).tabData = data;
			}
		}
		// Old page views are removed before the new adapter is attached.
		viewpager_main.removeAllViews();
		viewpager_main.removeAllViewsInLayout();
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mTabContents);
		// The offscreen limit equals the tab count, so every tab fragment stays alive instead of
		// being rebuilt.
		viewpager_main.setOffscreenPageLimit(mTabContents.size());
		viewpager_main.setAdapter(mAdapter);
		view_bottom.setShow(tabs, viewpager_main);
		viewpager_main.setCurrentItem(indexPage, false);
		// The back and menu handling depend on this manager being set; it stays null until a
		// non-empty tab list has been built.
		mReactInstanceManager = ((YApplication)getApplication()).mReactInstanceManager;
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		// Sets the "back" result before finishing, the same way as the fallback branch of
		// onBackPressed.
		Intent rlt = new Intent();
		rlt.putExtra("intent_data", "back");
		setResult(RESULT_OK, rlt);
		super.invokeDefaultOnBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		// When a React instance manager exists, the back press goes to it first. Otherwise the
		// activity returns the "back" result directly.
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onBackPressed();
		} else {
			Intent rlt = new Intent();
			rlt.putExtra("intent_data", "back");
			setResult(RESULT_OK, rlt);
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (prodressDialog != null) {
			prodressDialog.dismiss();
			prodressDialog = null;
		}
		// Drops pending messages and runnables so none of them run against the destroyed activity.
		handler.removeCallbacksAndMessages(null);
		ExitApplication.getInstance().removeActiviy(this);
		DataHolder.getInstance().setPromise(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the React developer options only when a manager exists. Otherwise it
		// falls through to the checks below.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mReactInstanceManager != null) {
				mReactInstanceManager.showDevOptionsDialog();
				return true;
			}
		}
		if (backFinish) {
			// ExitApplication decides whether this key press exits. Only then does back handling
			// run and mainExit follow, and the event counts as consumed only in that case.
			boolean isExit = ExitApplication.getInstance().isExit(keyCode, this);
			if (isExit) {
				onBackPressed();
				ExitApplication.getInstance().mainExit();
			}
			return isExit;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes on its first key-down only; the repeats of a held key are consumed.
			if (event.getRepeatCount() == 0) {
				MainPageActivity.this.onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showDialog() {
		// Removing any pending show first collapses repeated calls into one message.
		handler.removeMessages(SHOW_DIALOG);
		handler.sendEmptyMessage(SHOW_DIALOG);
	}

	public void hideDialog() {

		// Runs 100 ms later on the handler and only hides the dialog. HIDE_DIALOG and onDestroy
		// dismiss it instead.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (prodressDialog != null && prodressDialog.isShowing()) {
						prodressDialog.hide();
					}
				} catch (Exception e) {
					Log.d("ModelCallback", "wj call failed "
							+ e.getMessage());
				}
			}
		}, 100);
	}


	public void setIntentData(String data, int index) {
		// An index past the last fragment is ignored.
		if (mTabContents != null && mTabContents.size() > 0) {
			if (index <= mTabContents.size() - 1) {
				mTabContents.get(index).setIntentData(data);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every tab fragment receives every activity result, whatever the request code.
		for (YReactNativeFragment fragment : mTabContents) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
