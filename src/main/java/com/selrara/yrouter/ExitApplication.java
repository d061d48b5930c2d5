/*
 * Keeps the app's activities in a list in the order they were added. They can then be finished
 * together or by class, or counted back from the newest as popActivity does. A second list tracks
 * its own activities and is finished by finishForInfo. isExit applies a press-back-twice rule
 * using a flag that a timer resets.
 */
package com.selrara.yrouter;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 完全退出应用
 * 
 */
public class ExitApplication {
	/**
	 * finish does not remove entries; each stays until removeActiviy is called with the same
	 * instance.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private List<Activity> activityList_for_info = new LinkedList<Activity>();

	private static ExitApplication instance;
	/**
	 * Length in milliseconds of the window for the second back press.
	 */
	private long stayTime = 2000;

	public long getStayTime() {
		return stayTime;
	}

	public void setStayTime(long stayTime) {
		this.stayTime = stayTime;
	}

	private ExitApplication() {}
	
	//单实例
	  public static ExitApplication getInstance() {
	    if (instance == null) {
	      instance = new ExitApplication();
	    }
	    return instance;
	  }

	  //添加Activity到容器中
	  public void addActivity(Activity activity)  {
	    activityList.add(activity);
	  }

	  public void removeActiviy(Activity activity)  {
	    activityList.remove(activity);
	  }

	  public void exit() {
		    for (Activity activity : activityList) {
		      activity.finish();
		      }
		    // Ends the process right after the finish calls, without waiting for the activities to
		    // close.
		    System.exit(0);
		  }

	  public void homeExit() {
		    for (Activity activity : activityList) {
		      activity.finish();
		      }
		  }

	  public void addActivityForInfo(Activity activity) {
		  if (activityList_for_info != null) activityList_for_info.add(activity);
	  }

	  public void removeActivityForInfo(Activity activity) {
		  if (activityList_for_info != null) {
			  activityList_for_info.remove(activity);
		  }
	  }

	  public void finishForInfo() {
		  for (Activity activity : activityList_for_info) {
			  activity.finish();
		  }
	  }

	  public void finishActivity(Class cls){
		  if (cls == null) return;
	    	for (int i =0 ; i < activityList.size() ; i++){
	    		// Matches the exact class, not subclasses, and finishes only the first match.
	    		if (activityList.get(i).getClass().equals(cls)) {
	    			activityList.get(i).finish();
	    			break;
	    		}
	    	}
	    }

	public List<Activity> getActivityList() {
		return activityList;
	}

	private  boolean isQuit= false;
	  public boolean isExit(int keyCode,Context context)  {
		  //按了返回键
		  if( keyCode == KeyEvent.KEYCODE_BACK ) {
			//用户退出处理
			  if( isQuit == false ) {
			    // The first back press arms the flag and shows a toast. A second press within
			    // stayTime returns true, e.g. presses 1.5 s apart with the default 2000 ms. Other
			    // keys return false.
			    isQuit = true;
			    Toast.makeText( context, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
			    TimerTask task = new TimerTask(){
			      public void run() {
		     	    isQuit = false;
			      }
			    };
			    // Each first press starts a new Timer whose thread clears isQuit after stayTime.
			    Timer timer = new Timer();
			    timer.schedule(task,stayTime);
			  }else {
				  return true;
			  }
		  }
		  return false ;
	}
	/**
	 * 退出整个产品
	 */
	public void mainExit(){
		exit();
	}

}
