/*
 * Tracks open activities in one shared list held by a lazily created singleton, and treats the
 * last added entry as the current one. Callers register activities with addActivity and drop them
 * with removeActivity. The finish methods call finish on the chosen entries and then take them out
 * of the list, so the list matches the screen only if every activity is both added and removed.
 */
package com.branoro.libui.smart.lib.ui.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManagerUtil {

	public List<Activity> mLsActivity = new ArrayList<>();
	
	public static ActivityManagerUtil mInstance;
	
	public static ActivityManagerUtil getInstance(){
		if(mInstance == null){
			mInstance = new ActivityManagerUtil();
		}
		return mInstance;
	}
	
	public void addActivity(Activity ac){
		if(mLsActivity == null){
			mLsActivity = new ArrayList<>();
		}
		mLsActivity.add(ac);
	}
	
	public void removeActivity(Activity ac){
        if (ac != null) {
        	mLsActivity.remove(ac);
		}
	}
	/**
	  * 移除所有指点类名对应activity
	 */
	public void removeActivity(  Class<?> classz ){
        if(mLsActivity == null){
        	return;
        }
        Iterator<Activity> iterator = mLsActivity.iterator();
        while (iterator.hasNext()) {
        	Activity activity = iterator.next();
        	// Matches the exact runtime class, so activities of a subclass of classz are kept.
        	if (activity.getClass().equals(classz)) {
				iterator.remove();
			}
		}
	}
	public int getActivitySize(){
		return mLsActivity != null ? mLsActivity.size():0;
	}
	public Activity getCurrentActivity(){
		if (mLsActivity != null && mLsActivity.size()>0) {
			 return mLsActivity.get(mLsActivity.size()-1);
		}
		return null;
	}
	
	public void finishAllActivity(){
        if(mLsActivity == null){
        	return;
        }
        // Each non-null entry is finished first and the whole list is cleared afterwards, so null
        // entries are dropped as well.
        for (int i = 0, size = mLsActivity.size(); i < size; i++) {
            if (null != mLsActivity.get(i)) {
            	mLsActivity.get(i).finish();
            }
        }
        mLsActivity.clear();
	}
    /**
     * 结束指定Activity以外的所有Activity
     */
    public void finishOtherAllActivity(Activity needSavedActivity){
    	if(mLsActivity == null){
    		return;
    	}

    	Iterator<Activity> iterator = mLsActivity.iterator();
        while (iterator.hasNext()) {
			Activity currentActivity = iterator.next();
			// Compares by reference, so only that exact instance survives; passing null finishes
			// and removes every entry.
			if (needSavedActivity != currentActivity) {
				currentActivity.finish();
				iterator.remove();
			}
		}
    }
    
    public void finishToActivity(Class<?> classz){
        if(mLsActivity == null){
        	return;
        }
        List<Activity> lsNeedRemove = new ArrayList<>();
        int size = mLsActivity.size();
        boolean isBreakActivity = false;
        // Walks from newest to oldest, finishing each activity above the first one of class classz
        // it meets and keeping that match. For example, [A, B, C, D] with classz B finishes D and
        // C, then stops at B. Removal waits for removeAll so the indexes stay valid during the
        // loop.
        for(int i= size - 1; i > 0 ;i--){
            if (null != mLsActivity.get(i)) {
                if(mLsActivity.get(i).getClass().equals(classz)){
                    isBreakActivity = true;
                }else{
                	mLsActivity.get(i).finish();
                	lsNeedRemove.add(mLsActivity.get(i));
                }
            }
            if(isBreakActivity){
                break;
            }
        }
        mLsActivity.removeAll(lsNeedRemove);
        lsNeedRemove.clear();
    }

}
