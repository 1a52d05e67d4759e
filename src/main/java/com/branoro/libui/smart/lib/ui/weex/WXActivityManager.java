/*
 * Keeps a process-wide ordered list of WXBaseActivity instances used as a stack, with the last
 * element as the top. pop(String) finishes activities from the top down until it reaches the one
 * whose view tag matches. getTopWXActivityUuid exposes the top activity's uuid so that only the
 * top activity reacts to certain events. getInstance creates the single manager lazily with
 * double-checked locking.
 */
package com.branoro.libui.smart.lib.ui.weex;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WXActivityManager {
    public static WXActivityManager instance ;
    public List<WXBaseActivity> activityList = new ArrayList<WXBaseActivity>();
    public static WXActivityManager getInstance(){

        if(instance == null) {

            synchronized(WXActivityManager.class) {

                if(instance == null) {

                    instance = new WXActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * finish is called on every non-null entry, and the list is then cleared here rather than
     * relying on each activity to pop itself.
     */
    public void popAllActivity(){

        if(activityList==null){
            return;
        }
        int n=activityList.size();
        for(int i=0;i<n;i++){
            if(activityList.get(i)!=null) {
                activityList.get(i).finish();
            }
        }
        activityList.clear();

    }

    public int getActivitySize(){

        if(activityList!=null) {
            return activityList.size();
        }
        return 0;
    }

    /**
     * push one activity to stack
     * @param activity
     */
    public void push(WXBaseActivity activity){

        if(activityList==null){
            activityList = new ArrayList<>();
        }
        activityList.add(activity);

    }

    /**
     * pop one activity from stack
     * @param activity
     */
    public void pop(Activity activity){

        if(activity!=null){
            // Removes by equality; an activity that is not in the list leaves it unchanged.
            activityList.remove(activity);
        }

    }

    /**
     * Returns the most recently pushed activity, or null when the list is empty.
     */
    public Activity getCurrentActivity(){

        if(activityList!=null && activityList.size()>0){
            return activityList.get(activityList.size()-1);
        }
        return null;
    }

    /**
     * Scans from the bottom and returns the first activity whose class matches cls exactly;
     * subclasses do not match.
     */
    public Activity getActivity(Class<?> cls) {

        if(activityList==null){
            return null;
        }
        for (Activity activity : activityList) {
            if (activity.getClass().equals(cls) ) {
                return activity;
            }
        }
        return null;
    }


    /**
     * Only WXEntryActivity and WXPageActivity contribute tags, listed from bottom to top.
     */
    private List<String>getViewTagList(){
        List<String>viewTagList=new ArrayList<>();
        if((activityList!=null) && (activityList.size()>0)){
            for(int i=0;i<activityList.size();i++){
                Activity activity=activityList.get(i);
                if(activity instanceof WXEntryActivity){
                    viewTagList.add(((WXEntryActivity) activity).getViewTag());
                }else if(activity instanceof WXPageActivity){
                    viewTagList.add(((WXPageActivity) activity).getViewTag());
                }
            }
        }

        return viewTagList;
    }

    public void cleaActivityList() {
        activityList.clear();
    }

    /**
     * An empty or unknown tag finishes only the top activity and leaves it in the list. Otherwise
     * activities are finished from the top down until the tagged one, which stays open: with
     * [A(x), B(y), C(untagged)], pop("x") finishes C and B and leaves [A].
     */
    public void pop(String viewTag){
        if((activityList!=null) && (activityList.size()>0)){
            if(TextUtils.isEmpty(viewTag)){
                activityList.get(activityList.size() - 1).finish();
                return;
            }
            List<String>viewTagList=getViewTagList();
            if(!viewTagList.contains(viewTag)){
                 activityList.get(activityList.size() - 1).finish();
                 return;
            }

            List<Activity>finishActivityList=new ArrayList<>();
            for(int i=(activityList.size()-1);i>=0;i--){
                Activity activity=activityList.get(i);
                if(activity instanceof WXEntryActivity) {
                    if(viewTag.equals(((WXEntryActivity)activity).getViewTag())){
                        break;
                    }else{
                        activity.finish();
                        finishActivityList.add(activity);
                    }
                }else if(activity instanceof WXPageActivity){
                    if(viewTag.equals(((WXPageActivity)activity).getViewTag())){
                        break;
                    }else{
                        activity.finish();
                        finishActivityList.add(activity);
                    }
                }else{
                    activity.finish();
                    finishActivityList.add(activity);
                }

            }

            // Removal happens after the loop so the indices stay valid while iterating.
            activityList.removeAll(finishActivityList);
            finishActivityList.clear();
        }

    }

    /**
     * Null when the stack is empty; otherwise the uuid of the last pushed activity.
     */
    public String getTopWXActivityUuid(){
        if(activityList!=null && activityList.size()>0){
            return activityList.get(activityList.size()-1).getWXIndexUuid();
        }
        return null;
    }

}
