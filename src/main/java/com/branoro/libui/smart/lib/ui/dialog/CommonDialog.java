/*
 * Builds a modal dialog with an optional title, message, single-choice list, "do not show again"
 * checkbox and one or two buttons, using a bitmask type that decides which parts are shown.
 * Callers store values through the setters or setValue before show, and onCreate inflates the
 * layout, applies the mask and copies the stored values into the views. Setters called later post
 * a message to a handler, which rereads the matching field and updates the view. Button clicks,
 * list taps and cancel all report through whichever of three callback interfaces is set. The
 * nested Builder derives the type mask from which values are empty.
 */
package com.branoro.libui.smart.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.libui.smart.lib.ui.utils.CommonUtils;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonDialog extends Dialog implements View.OnClickListener {

    public static final String TAG = "UpdateDialog";

    public Button mConfirmBtn;
    public Button mCancelBtn;
    public ImageView mImgCheck;
    public TextView mTitleView;
    public TextView mInfoView;
    public View mInfoBottomView;
    public ListView mListView;
    public LinearLayout mNoAlertLayer;

    public String mTitle;
    public String mInfoText;
    public String mConfirmText;
    public String mCancelText;
    public String mDoNotShowAgain;

    public String mConfirmTextColor;
    public boolean mCanConfirmButtonDismiss = true;
    public boolean mCanCancelButtonDismiss = true;

    public TextView mDonNotShowView;
    public List<String> mList;
    public DialogSynCallback mSynCallback;
    public DialogBtnCallBack mDialogBtnCallBack;

    public CopyOnWriteArrayList mDataList;
    public String mId;
    public Object mSelectedObject;

    public View mCheckView;
    public DialogCallback mCallback;

    /**
     * Message codes for mHander; each tells the handler which stored field to reread and apply.
     */
    public final int CHANGE_TITLE = 1;
    public final int CHANGE_INFO = 2;
    public final int CHANGE_CONFIRM = 3;
    public final int CHANGE_CANCEL = 4;
    public final int CHANGE_NO_TIP = 5;
    public final int CHANGE_LIST = 6;

    /**
     * Maximum list height in pixels, set once in the constructor and applied whenever the list
     * holds more than four entries.
     */
    public int mDialogListItemHeight;
    public View mVerticalLine;
    public View mVerticalLine2;

    /**
     * Bit flags combined into mType. TYPE_NO_BTN is 32|1 = 33, so it matches only when both
     * TYPE_PUSH and TYPE_CONFIRM are set.
     */
    public static final int TYPE_CONFIRM = 1;
    public static final int TYPE_NO_CANCE = 2;
    public static final int TYPE_CHOICE_ITEM = 4;
    public static final int TYPE_WITH_NO_ALERT_CHECK = 8;
    public static final int TYPE_NO_INFO = 16;
    public static final int TYPE_PUSH = 32;
    public static final int TYPE_NO_BTN = 32 | TYPE_CONFIRM;

    /**
     * Defaults to TYPE_CONFIRM alone, which shows the message and both buttons and no list or
     * checkbox.
     */
    public int mType = 1;
    public SingleChoiceAdapter adapter = null;
    public String mCancelTextColor = null;
    /**
     * Whether the message text can be selected; it is applied when the info view is filled in
     * onCreate or infoShow.
     */
    public boolean mSelected;

    public CommonDialog(Context context) {
        super(context, R.style.common_dialog_style);
        // room for four list rows
        mDialogListItemHeight = context.getResources().getDimensionPixelSize(R.dimen.dialog_list_item_height)<<2;
        // Adds four pixels on top of the four-row height. For example, a 48 px row gives 48<<2 =
        // 192, then 196.
        mDialogListItemHeight = 4 +mDialogListItemHeight;
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the dialog. Each branch reads the field at handling time, not at send time, so
     * several setter calls in a row apply only the latest values.
     */
    public Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CHANGE_TITLE)
            {
                if (!TextUtils.isEmpty(mTitle))
                {
                    mTitleView.setText(mTitle);
                }
            }
            else if (msg.what == CHANGE_INFO)
            {
                if (!TextUtils.isEmpty(mInfoText))
                {
                    infoShow();
                }
                else
                {
                    infoDismiss();
                }
            }
            else if (msg.what == CHANGE_CONFIRM)
            {
                if (!TextUtils.isEmpty(mConfirmText))
                {
                    mConfirmBtn.setText(mConfirmText);
                }
            }
            else if (msg.what == CHANGE_CANCEL)
            {
                if (!TextUtils.isEmpty(mCancelText))
                {
                    cancelBtnShow();
                }
                else
                {
                    cancelBtnDismiss();
                }
            }
            else if (msg.what == CHANGE_NO_TIP)
            {
                if (!TextUtils.isEmpty(mDoNotShowAgain))
                {
                    noTipShow();
                }
                else
                {
                    noTipDismiss();
                }
            }
            else if (msg.what == CHANGE_LIST)
            {
                noTipDismiss();
                infoDismiss();
                listViewInit(mList);
            }

        }
    };

    /**
     * Position of the checked list row. It starts at row 0, is updated by row taps and is passed
     * to every callback.
     */
    public int listSelectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before the content view is inflated.
        setWindowTranslucent();
        floatDialogInit();
    }

    public void setWindowTranslucent() {

    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){//19 
            Window window = getWindow();
            //状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //状态栏颜色
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        //布局充满整个屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Keeps the current decor flags and ORs in the listed bits, so flags set in the block
            // above are not lost.
            int systemUiVisibility = 
                    window.getDecorView().getSystemUiVisibility() | 0x80002000
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * Every view lookup happens before any branch below, because those branches change visibility
     * on these views. Values stored before show are applied here once, from mType and the fields.
     */
    private void floatDialogInit() {

        setContentView(R.layout.smart_community_common_dialog);
        mTitleView = (TextView) findViewById(R.id.sc_dialog_title);
        mInfoView = (TextView) findViewById(R.id.sc_dialog_info);
        mConfirmBtn = (Button) findViewById(R.id.sc_dialog_confirm);
        mCancelBtn = (Button) findViewById(R.id.sc_dialog_cancel);
        mImgCheck = (ImageView) findViewById(R.id.sc_check_image);
        mInfoBottomView = findViewById(R.id.sc_content_bottom_fill_view);
        mNoAlertLayer = (LinearLayout) findViewById(R.id.sc_include_layer);
        mCheckView = findViewById(R.id.sc_check_view);
        mListView = (ListView) findViewById(R.id.sc_adapter);
        mVerticalLine = findViewById(R.id.sc_divider_line2);
        mVerticalLine2 = findViewById(R.id.sc_divider_line1);
        
        mDonNotShowView = (TextView) findViewById(R.id.sc_donotshow_again_text);

        mCheckView.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // With TYPE_NO_INFO the message is hidden even if mInfoText is set.
        if ((mType & TYPE_NO_INFO) == TYPE_NO_INFO) {
            infoDismiss();
        }else {
            if (mInfoText != null && !CommonUtils.isEmpty(mInfoText)) {
                mInfoView.setText(mInfoText);
                mInfoView.setTextIsSelectable(mSelected);
            }
        }
        
        // The String list takes precedence over the object list. With the object list, the first
        // element becomes the default selection, matching listSelectedIndex 0. An empty object
        // list leaves the list view in its layout state.
        if ((mType&TYPE_CHOICE_ITEM) == TYPE_CHOICE_ITEM) {
            adapter = new SingleChoiceAdapter();
            if (mList == null) {
                if (mDataList != null && !mDataList.isEmpty()) {
                    adapter.setObjectSrc(mDataList);
                    listViewInit(mDataList);
                    mSelectedObject = mDataList.get(0);
                }
            }else {
                adapter.setSrc(mList);
                listViewInit(mList);
            }
        }
        
        if ((mType & TYPE_WITH_NO_ALERT_CHECK) == TYPE_WITH_NO_ALERT_CHECK) {
            noTipShow();
        }

        // This check comes before the no-button check, so for a mask such as 1|2|32 = 35, cancel
        // is hidden first and then both buttons and both dividers are hidden.
        if ((mType & TYPE_NO_CANCE) == TYPE_NO_CANCE) {
            cancelBtnDismiss();
        }
        if ((mType & TYPE_NO_BTN) == TYPE_NO_BTN) {
            noBtnDismiss();
        }

        mTitleView.setText(mTitle);

        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for an unknown format.
        if (!TextUtils.isEmpty(mConfirmTextColor)) {
            mConfirmBtn.setTextColor(Color.parseColor(mConfirmTextColor));
        }

        if (!TextUtils.isEmpty(mCancelTextColor)){
            mCancelBtn.setTextColor(Color.parseColor(mCancelTextColor));
        }

        if (mConfirmText != null && !CommonUtils.isEmpty(mConfirmText)) {
            mConfirmBtn.setText(mConfirmText);
        }
        if (mCancelText != null && !CommonUtils.isEmpty(mCancelText)) {
            mCancelBtn.setText(mCancelText);
        }

        // Without custom text, the checkbox label falls back to a string resource.
        if (mDoNotShowAgain != null && !CommonUtils.isEmpty(mDoNotShowAgain)) {
            mDonNotShowView.setText(mDoNotShowAgain);
        }else {
            mDonNotShowView.setText(R.string.tip_no_alert);
        }
        
        // Back press or an outside touch reports isConfirm false with the real checkbox state.
        // This listener notifies only mCallback, not the other two callback types.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallback != null && mImgCheck != null) {
                    mCallback.onDialogCallback(false,mImgCheck.isSelected(),listSelectedIndex);
                }
            }
        });
    }

    /**
     * Sets the adapter on each call, so it also serves as the rebind step after CHANGE_LIST. With
     * four or fewer entries the height comes from the layout. With five or more it is capped at
     * mDialogListItemHeight, and the list scrolls.
     */
    private void listViewInit(List list) {
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(adapter);
        if (list.size() > 4) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            layoutParams.height = mDialogListItemHeight;
            mListView.setLayoutParams(layoutParams);
        }
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                listSelectedIndex = position;
                // The selected object is tracked only for the object-list source; for a String
                // list only the index changes.
                if (mDataList != null) {
                    mSelectedObject = mDataList.get(position);
                }
                // Triggers getView again so that the check mark moves to the newly tapped row.
                adapter.notifyDataSetInvalidated();
            }
        });
    }
    /**
     * Hides both buttons and both dividers, leaving a dialog with no button row.
     */
    private void noBtnDismiss(){
        mVerticalLine.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mConfirmBtn.setVisibility(View.GONE);
        mVerticalLine2.setVisibility(View.GONE);
    }

    /**
     * The confirm button takes the single-button background once it stands alone.
     */
    private void cancelBtnDismiss(){
        mVerticalLine.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mConfirmBtn.setBackgroundResource(R.drawable.selector_dialog_button_single);
    }

    /**
     * Sets the text and shows the cancel button and divider, and gives cancel the left-hand
     * background. The confirm button's background is left unchanged.
     */
    private void cancelBtnShow(){
        mCancelBtn.setText(mCancelText);
        mVerticalLine.setVisibility(View.VISIBLE);
        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setBackgroundResource(R.drawable.selector_dialog_button_left);
    }

    private void infoDismiss() {
        mInfoView.setVisibility(View.GONE);
        mInfoBottomView.setVisibility(View.GONE);
    }

    private void infoShow() {
        mInfoView.setTextIsSelectable(mSelected);
        mInfoView.setText(mInfoText);
        mInfoView.setVisibility(View.VISIBLE);
        mInfoBottomView.setVisibility(View.VISIBLE);
    }
    /**
     * The checkbox row replaces the fill view under the message, so the two are never visible
     * together after this call.
     */
    private void noTipShow() {
        mDonNotShowView.setText(mDoNotShowAgain);
        mInfoBottomView.setVisibility(View.GONE);
        mNoAlertLayer.setVisibility(View.VISIBLE);
    }

    private void noTipDismiss() {
        mInfoBottomView.setVisibility(View.VISIBLE);
        mNoAlertLayer.setVisibility(View.GONE);
    }

    /**
     * The dismiss step runs before the callback, so a callback that reads isShowing() sees the
     * dialog already closed. Only one callback runs per click: mCallback, otherwise mSynCallback,
     * otherwise mDialogBtnCallBack.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sc_dialog_confirm) {
            if (mCanConfirmButtonDismiss) {
                onDismiss();
            }
            
            if (mCallback != null) {
                mCallback.onDialogCallback(true,mImgCheck.isSelected(),listSelectedIndex);
            }else if (mSynCallback != null){
                mSynCallback.onDialogCallback(true,mImgCheck.isSelected(),listSelectedIndex,mSelectedObject);
            }else if (mDialogBtnCallBack != null) {
                mDialogBtnCallBack.onDialogButClick(true);
            }
        } else if (id == R.id.sc_dialog_cancel) {
            if (mCanCancelButtonDismiss) {
                onDismiss();
            }
            // On cancel, checkSelect is passed as true whatever the checkbox shows.
            if (mCallback != null) {
                mCallback.onDialogCallback(false,true,listSelectedIndex);
            }else if (mSynCallback != null){
                mSynCallback.onDialogCallback(false,true,listSelectedIndex,mSelectedObject);
            }else if (mDialogBtnCallBack != null) {
                mDialogBtnCallBack.onDialogButClick(false);
            }
        } else if (id == R.id.sc_check_view) {
            if (mImgCheck.isSelected()) {
                mImgCheck.setSelected(false);
                mImgCheck.setImageResource(R.mipmap.checkbox_normal);
            } else {
                mImgCheck.setSelected(true);
                mImgCheck.setImageResource(R.mipmap.checkbox_checked);
            }
        }
    }

    /**
     * Receives the button choice, the checkbox state and the checked list row.
     */
    public interface DialogCallback {
        void onDialogCallback(boolean isConfirm,boolean checkSelect,int listSelectedIndex);
    }
    
    /**
     * Same as DialogCallback, with the element from the object list at the checked row added. That
     * element is null when no object list was given.
     */
    public interface DialogSynCallback {
        void onDialogCallback(boolean isConfirm, boolean checkSelect, int listSelectedIndex,Object obj);
    }

    /**
     * Receives only which button was pressed.
     */
    public interface DialogBtnCallBack {
        void onDialogButClick (boolean isConfirm);
    }

    /**
     * Each chained setter stores its value and posts a handler message, so the view changes on a
     * later handler turn, not inside the call.
     */
    public CommonDialog setDialogTitle(String title) {
        mTitle = title;
        mHander.sendEmptyMessage(CHANGE_TITLE);
        return this;
    }

    public CommonDialog setInfo(String info) {
        mInfoText = info;
        mHander.sendEmptyMessage(CHANGE_INFO);
        return this;
    }

    /**
     * Writes straight to the view with no handler message and without updating mInfoText, so it
     * needs onCreate to have run. A later CHANGE_INFO message puts the stored text back.
     */
    public void setInfoTxt(String text) {
        mInfoView.setText(text);
    }

    public CommonDialog setConfirmBtnText(String confirmBtn) {
        mConfirmText = confirmBtn;
        mHander.sendEmptyMessage(CHANGE_CONFIRM);
        return this;
    }

    public CommonDialog setCancelBtnText(String cancelBtn) {
        mCancelText = cancelBtn;

        mHander.sendEmptyMessage(CHANGE_CANCEL);
        return this;
    }

    public CommonDialog setNotTipText(String notTipText) {
        mDoNotShowAgain = notTipText;
        mHander.sendEmptyMessage(CHANGE_NO_TIP);
        return this;
    }

    /**
     * A null list is only logged; no message is posted and the previous list stays on screen.
     */
    public CommonDialog setList(List<String> list) {
        mList = list;
        if (mList != null) {
            mHander.sendEmptyMessage(CHANGE_LIST);
        }else {
            LogUtils.e(TAG,"list 的为null ");
        }
        return this;
    }

    /**
     * Reads the size from the String list first, then the object list, and after refreshing
     * applies the same more-than-four cap as listViewInit. It does nothing until onCreate has
     * built an adapter.
     */
    public void invalidateList() {
        if (adapter != null) {
            int size = 0;
            if (mList != null) {
                size = mList.size();
            }else if (mDataList != null){
                size = mDataList.size();
            }
            adapter.notifyDataSetChanged();
            if (size > 4) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                layoutParams.height = mDialogListItemHeight;
                mListView.setLayoutParams(layoutParams);
            }
        }
    }
    public Button getConfirmBtn() {
        return mConfirmBtn;
    }
    
    /**
     * Stores every field without posting handler messages, so it takes effect only if called
     * before show, when onCreate reads the fields.
     */
    public void setValue(String title, String info, List<String> list, String confirm,String confirmTextColor,boolean confirmButtonCanDismiss,
                         String cancel,String cancelTextColor,boolean cancelButtonCanDismiss, String not,
                         int type, DialogCallback callback) {

        LogUtils.i(TAG,"dialog title:" + title + "  mes:"+"0" + info
                + "  list:" + list + " positiveBtn:" + confirm
                + " negativeBtn:" + cancel +
                " not_tip:"+ not + " type:" + type + " callback" + callback);
        mTitle = title;
        mInfoText = info;
        mList = list;
        mConfirmText = confirm;
        mConfirmTextColor = confirmTextColor;
        mCanConfirmButtonDismiss = confirmButtonCanDismiss;
        mCanCancelButtonDismiss = cancelButtonCanDismiss;
        mCancelText = cancel;
        mCancelTextColor = cancelTextColor;
        mType = type;
        mCallback = callback;
        mDoNotShowAgain = not;
    }
    
    /**
     * Same effect as setClickCallback below; this form returns nothing and cannot be chained.
     */
    public void setClickCallBack(DialogCallback callback) {
        mCallback = callback;
    }
    
    public void setDialogBtnCallback(DialogBtnCallBack callback) {
        mDialogBtnCallBack = callback;
    }
    
    public CommonDialog setClickCallback(DialogCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Object-list form. It leaves colors, the dismiss flags and mCallback unchanged, and reports
     * through DialogSynCallback.
     */
    public void setValue(String title, String info, CopyOnWriteArrayList list, String confirm,String cancel,
                         String not,
                         int type, DialogSynCallback callback) {
        mTitle = title;
        mInfoText = info;
        mDataList = list;
        mConfirmText = confirm;
        mCancelText = cancel;
        mType = type;
        mSynCallback = callback;
        mDoNotShowAgain = not;
    }

    public void setTextSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Replaces the whole mask. It only has an effect before onCreate, because the mask is read
     * only there.
     */
    public void setType(int type) {
        mType = type;
    }
    
    /**
     * Collects values without touching any view. create() turns them into a dialog, and the type
     * mask is worked out there instead of being set by the caller.
     */
    public static class Builder {
        public String mTitle;
        public String mInfoText;
        public List mList;
        public String mConfirmText;
        public String mPositiveTextColor;
        public boolean mCanConfirmButtonDismiss = true;
        public boolean mCanCancelButtonDismiss = true;
        public String mCancelText;
        public String mDoNotShowAgain;
        
        public DialogCallback mDialogCallback;
        public DialogBtnCallBack mDialogBtnCallback;
        public Context mContext;
        public boolean mSelected = false;
        /**
         * Applied in show() only. A dialog from create() keeps the Dialog default.
         */
        public boolean mCancelable = true;
        public String mNegativeTextColor = null;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setPositiveButtonTextColor(String color) {
            mPositiveTextColor = color;
            return this;
        }

        public Builder setNegativeButtonTextColor(String color) {
            mNegativeTextColor = color;
            return this;
        }


        public Builder setContectTextSelected(boolean selected) {
            mSelected = selected;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int resourceId) {
            return setTitle(mContext.getString(resourceId));
        }

        public Builder setCanConfirmButtonDismiss(boolean canConfirmButtonDismiss){
            mCanConfirmButtonDismiss = canConfirmButtonDismiss ;
            return this;
        }
        public Builder setCanCancelButtonDismiss(boolean canCancelButtonDismiss){
            mCanCancelButtonDismiss = canCancelButtonDismiss ;
            return this;
        }

        public Builder setMessage(String message) {
            mInfoText = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public Builder setList(List<String> list) {
            mList = list;
            if (mList == null) {
                LogUtils.e(TAG,"list 的为null ");
            }
            return this;
        }

        public Builder setNotTipText(String notTipText) {
            mDoNotShowAgain = notTipText;
            return this;
        }


        public Builder setPositiveButton(String textId) {
            mConfirmText = textId;
            return this;
        }

        public Builder setPositiveButton(int textId) {
            return setPositiveButton(mContext.getString(textId));
        }
        
        public Builder setNegativeButton(int textId) {
            return setNegativeButton(mContext.getString(textId));
        }
        
        public Builder setNegativeButton(String textId) {
            mCancelText = textId;
            return this;
        }
        
        public Builder setClickCallBack(DialogCallback callback) {
            mDialogCallback = callback;
            return this;
        }
        
        public Builder setBtnClickCallBack(DialogBtnCallBack callback) {
            mDialogBtnCallback = callback;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            mCancelable = cancelable ;
            return this;
        }

        /**
         * Starts from TYPE_CONFIRM and adds a bit for each missing or present part. For example,
         * no message, no list, no checkbox text and no cancel text give 1|16|2 = 19: message
         * hidden and only the confirm button shown. The Builder never sets TYPE_PUSH, so its
         * dialogs always keep a button row.
         */
        public CommonDialog create() {

            CommonDialog dialog = new CommonDialog(mContext);
            int dialogType = TYPE_CONFIRM;

            if (TextUtils.isEmpty(mInfoText)) {
                dialogType |= TYPE_NO_INFO;
            }

            if (mList != null) {
                dialogType |= TYPE_CHOICE_ITEM;
            }
            
            if (!TextUtils.isEmpty(mDoNotShowAgain)) {
                dialogType |= TYPE_WITH_NO_ALERT_CHECK;
            }

            if (TextUtils.isEmpty(mCancelText)) {
                dialogType |= TYPE_NO_CANCE;
            }
            dialog.setValue(mTitle,mInfoText,mList,mConfirmText,mPositiveTextColor, mCanConfirmButtonDismiss,mCancelText, mNegativeTextColor,mCanCancelButtonDismiss, mDoNotShowAgain,dialogType,mDialogCallback);
            // Set separately because the long setValue takes only a DialogCallback. This callback
            // fires only when no DialogCallback was given.
            dialog.setDialogBtnCallback(mDialogBtnCallback);
            return dialog;
        }

        public CommonDialog show() {
            LogUtils.i(TAG, " title " + mTitle + " message" + mInfoText + "  show()  to be invoked");
            CommonDialog dialog = create();
            dialog.show();
            // Applied after show(); the dialog has already been created at this point.
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }

    /**
     * Dismisses only while showing, so button clicks on an already hidden dialog cause no second
     * dismiss.
     */
    public void onDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }
    
    /**
     * An inner class, so getView can read the dialog's listSelectedIndex and layout inflater
     * directly. It draws one check image per row, checked only at the selected index.
     */
    public class SingleChoiceAdapter extends BaseAdapter {
        public List<String> list = null;
        public CopyOnWriteArrayList dataList = null;


        /**
         * Counts the String list when set, otherwise the object list; create-time setup ensures
         * that one of them is set before the list is bound.
         */
        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            }
            return dataList.size();
        }

        public void setSrc(List<String> list) {
            this.list = list;
        }

        public void setObjectSrc(CopyOnWriteArrayList list) {
            dataList = list;

        }


        @Override
        public Object getItem(int position) {
            if (list != null) {
                return list.get(position);
            }
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row text is taken only from the String list. A recycled convertView is reused, and both
         * its text and its check image are reset on every call, so old state never carries over.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = null;
            if (list != null) {
                item = list.get(position);
            }
            if (convertView == null) {
                // Inflated with a null parent, so layout parameters from the item's root element
                // are not applied.
                convertView = getLayoutInflater().inflate(R.layout.sc_dialog_list_item_layout, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.sc_list_text);
            textView.setText(item);
            ImageView mImg = (ImageView) convertView.findViewById(R.id.sc_list_check);
            if (position == listSelectedIndex){
                mImg.setImageResource(R.mipmap.checkbox_checked);
            }else {
                mImg.setImageResource(R.mipmap.checkbox_normal);
            }
            return convertView;
        }


    }

}
