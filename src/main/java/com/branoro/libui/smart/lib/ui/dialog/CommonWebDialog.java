/*
 * Builds and drives a styled Android dialog with a title, an HTML message whose links are
 * rewrapped as custom spans, an optional single-choice list, an optional "do not show again"
 * checkbox and up to two buttons. Builder collects texts and options, derives a bit-flag type from
 * which parts were given, and passes everything to setValue before the dialog is shown. onCreate
 * then inflates the layout and applies the type bits. After that, each live setter stores a new
 * value and posts a message to mHander, which reapplies that part of the view. Button clicks and
 * cancellation are reported through whichever callback is set.
 */
package com.branoro.libui.smart.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.libui.smart.lib.ui.utils.CommonUtils;
import com.branoro.libui.smart.lib.ui.widgets.CustomUrlSpan;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可指定是否可编辑的dialog
 */
public class CommonWebDialog extends Dialog implements View.OnClickListener {

    /**
     * Tag passed to every LogUtils call in this class and in Builder.
     */
    public static final String TAG = "UpdateDialog";

    /** 带确认按钮 */
    public static final int TYPE_CONFIRM = 0x0001;

    /** 没取消按钮 */
    public static final int TYPE_NO_CANCE = 0x0002;

    /** ListView类型的dialog */
    public static final int TYPE_CHOICE_ITEM = 0x0004;

    /** 不再提醒按钮 */
    public static final int TYPE_WITH_NO_ALERT_CHECK = 0x0008;

    /** 不显示内容 */
    public static final int TYPE_NO_INFO = 0x0010;

    /** 没有任何按钮 */
    public static final int TYPE_NO_BTN = 0x0021;

    public static final int TYPE_PUSH = 0x0020;


    /**
     * The CHANGE_ constants are Message.what codes that the setters send to mHander; each one
     * selects which part of the view gets refreshed.
     */
    public final int CHANGE_TITLE = 1;

    public final int CHANGE_INFO = 2;

    public final int CHANGE_CONFIRM = 3;

    public final int CHANGE_CANCEL = 4;

    public final int CHANGE_NO_TIP = 5;

    public final int CHANGE_LIST = 6;

    public String mDoNotShowAgain;

    public String mTitle;

    public String mInfoText;

    public String mCancelText;

    public DialogCallback mCallback;

    public DialogSynCallback mSynCallback;

    /**
     * Untyped list of arbitrary objects, set only by the DialogSynCallback overload of setValue;
     * mList takes precedence over it whenever both are set.
     */
    public CopyOnWriteArrayList mDataList;

    public List<String> mList;

    /**
     * When false, the confirm button keeps the dialog open and only fires the callback.
     */
    public boolean mCanConfirmButtonDismiss = true;

    public boolean mCanCancelButtonDismiss = true;

    public String mConfirmText;

    public TextView mTitleView;

    public TextView mInfoView;

    public Button mConfirmBtn;

    public Button mCancelBtn;

    public ListView mListView;

    public LinearLayout mNoAlertLayer;

    public ImageView mImgCheck;

    public View mCheckView; //复选框区域

    public View mInfoBottomView;

    public TextView mDonNotShowView;

    public View mVerticalLine;

    public View mVerticalLine2;

    /**
     * Defaults to TYPE_CONFIRM, but setValue and setType overwrite it. It is read only in
     * floatDialogInit, so changing it after onCreate has no visible effect.
     */
    public int mType = TYPE_CONFIRM;

    /** 是否内容可选定，默认不可选择 true可 false不可*/
    public boolean mSelected;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_confirm) {
            if(mCanConfirmButtonDismiss){
                onDismiss();
            }
            if (mCallback != null) {
                mCallback.onDialogCallback(true, mImgCheck.isSelected(), listSelectedIndex);
            }else if (mSynCallback!=null){
                mSynCallback.onDialogCallback(true, mImgCheck.isSelected(), listSelectedIndex,mSelectedObject);
            }else if(mDialogBtnCallBack!=null){
                mDialogBtnCallBack.onDialogButClick(true);
            }
        } else if (id == R.id.dialog_cancel) {
            if(mCanCancelButtonDismiss){
                onDismiss();
            }
            if (mCallback != null) {
                // The cancel path always reports isChecked as true, whatever the checkbox shows.
                mCallback.onDialogCallback(false, true, listSelectedIndex);
            }else if (mSynCallback!=null){
                mSynCallback.onDialogCallback(false, true, listSelectedIndex,mSelectedObject);
            }else if(mDialogBtnCallBack!=null){
                mDialogBtnCallBack.onDialogButClick(false);
            }
        } else if (id == R.id.check_view) {
            // The ImageView's selected flag is the checkbox state; the image is swapped to match
            // so the flag and the picture stay in step.
            if (mImgCheck.isSelected()) {
                mImgCheck.setSelected(false);
                mImgCheck.setImageResource(R.mipmap.checkbox_normal);
            } else {
                mImgCheck.setSelected(true);
                mImgCheck.setImageResource(R.mipmap.checkbox_checked);
            }
        }
    }

    public Button getConfirmBtn() {
        return mConfirmBtn;
    }

    /**
     * Collects dialog options through chainable setters. create() turns them into a type mask and
     * a configured dialog; show() also displays it.
     */
    public static class Builder {

        public boolean mCanConfirmButtonDismiss = true;
        public boolean mCanCancelButtonDismiss = true;
        public Context mContext;
        public String mDoNotShowAgain;
        public DialogCallback mDialogCallback;
        public String mTitle;
        public String mInfoText;
        public String mConfirmText;
        public String mCancelText;
        public List mList;
        public boolean mSelected = false;
        public DialogBtnCallBack mDialogBtnCallback;
        /**
         * Applied in show() after dialog.show(); create() alone leaves the Dialog default.
         */
        public boolean mCancelable = true; //是否可点击空白区域取消
        /**
         * Colour strings are later given to Color.parseColor in floatDialogInit, so they must be
         * in a format that method accepts.
         */
        public String mPositiveTextColor; //确认按钮文字颜色
        public String mNegativeTextColor = null; //取消按钮文字颜色

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setBtnClickCallBack(DialogBtnCallBack dialogCallBack){
            this.mDialogBtnCallback = dialogCallBack;
            return this;
        }

        public Builder setCanCancelButtonDismiss(boolean canCancelButtonDismiss) {
            mCanCancelButtonDismiss = canCancelButtonDismiss;
            return this;
        }

        public Builder setCanConfirmButtonDismiss(boolean canConfirmButtonDismiss) {
            mCanConfirmButtonDismiss = canConfirmButtonDismiss;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            mCancelable = cancelable;
            return this;
        }

        public Builder setClickCallBack(DialogCallback dialogCallBack) {
            this.mDialogCallback = dialogCallBack;
            return this;
        }

        //内容是否可以选中
        public Builder setContectTextSelected(boolean isSelected){
            this.mSelected = isSelected;
            return this;
        }

        public Builder setList(List<String> list) {
            mList = list;
            if (mList == null) {
                LogUtils.e(TAG, "list 的为null ");
            }
            return this;
        }

        public CommonWebDialog create() {
            CommonWebDialog dialog = new CommonWebDialog(mContext);
            // Each step adds one flag for an absent or present part. Example: no message, a
            // non-null list, no "do not show" text and no cancel text gives 0x0010|0x0001, then
            // |0x0004, unchanged, then |0x0002, which is 0x0017.
            int type = TextUtils.isEmpty(mInfoText) ? (TYPE_NO_INFO | TYPE_CONFIRM) : TYPE_CONFIRM;
            // Only null counts as no list here; an empty list still sets TYPE_CHOICE_ITEM.
            type = (mList == null) ? type : (type | TYPE_CHOICE_ITEM);
            type = TextUtils.isEmpty(mDoNotShowAgain) ? type : type | TYPE_WITH_NO_ALERT_CHECK;
            type = TextUtils.isEmpty(mCancelText) ? type | TYPE_NO_CANCE : type;
            dialog.setValue(mTitle, mInfoText, mList, mConfirmText, mPositiveTextColor, mCanConfirmButtonDismiss, mCancelText,mNegativeTextColor, mCanCancelButtonDismiss, mDoNotShowAgain, type, mDialogCallback);
            // The button callback is set separately because setValue has no parameter for it.
            dialog.setDialogBtnCallback(mDialogBtnCallback);
            return dialog;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public Builder setMessage(String info) {
            mInfoText = info;
            return this;
        }

        public Builder setNegativeButton(int cancelDialogTextId) {
            return setNegativeButton(mContext.getString(cancelDialogTextId));
        }

        public Builder setNegativeButton(String text) {
            //默认均可取消dialog
            mCancelText = text;
            return this;
        }

        public Builder setNegativeButtonTextColor(String colorStr){
            mNegativeTextColor = colorStr;
            return this;
        }

        public Builder setNotTipText(String notTipText){
            mDoNotShowAgain = notTipText;

            return this;
        }

        public Builder setPositiveButton(int confirmDialogTextId) {
            return setPositiveButton(mContext.getString(confirmDialogTextId));
        }

        public Builder setPositiveButton(String text) {
            // 默认均可消失
            this.mConfirmText = text;
            return this;
        }

        public Builder setPositiveButtonTextColor(String colorStr){
            mPositiveTextColor = colorStr;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getString(titleId));
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public CommonWebDialog show() {
            LogUtils.i(TAG, " title " + mTitle + " message" + mInfoText + "  show()  to be invoked");
            CommonWebDialog dialog = create();
            // The dialog is shown before setCancelable is applied. Showing triggers onCreate,
            // which reads the values stored by create().
            dialog.show();
            dialog.setCancelable(mCancelable);
            return dialog;
        }

    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that built the dialog. Each branch reads the field at handling time, so the latest
     * stored value wins if a setter is called twice before the message runs.
     */
    public Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == CHANGE_TITLE) {
                // An empty title leaves the previous text in place rather than clearing it.
                if (!TextUtils.isEmpty(mTitle)) {
                    mTitleView.setText(mTitle);
                }
            } else if (msg.what == CHANGE_INFO) {
                if (!TextUtils.isEmpty(mInfoText)) {
                    infoShow();
                } else {
                    infoDismiss();
                }
            } else if (msg.what == CHANGE_CONFIRM) {
                if (!TextUtils.isEmpty(mConfirmText)) {
                    mConfirmBtn.setText(mConfirmText);
                }
            } else if (msg.what == CHANGE_CANCEL) {
                if (!TextUtils.isEmpty(mCancelText)) {
                    cancelBtnShow();
                } else {
                    cancelBtnDismiss();
                }
            } else if (msg.what == CHANGE_NO_TIP) {
                if (!TextUtils.isEmpty(mDoNotShowAgain)) {
                    noTipShow();
                } else {
                    noTipDismiss();
                }
            } else if (msg.what == CHANGE_LIST) {
                // Switching to list mode hides the message and the checkbox row and then binds
                // mList through the existing adapter.
                noTipDismiss();
                infoDismiss();
                listViewInit(mList);
            }

        }
    };


    public Object mSelectedObject;

    public CommonWebDialog(Context context) {
        super(context, R.style.common_dialog_style);
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.dialog_list_item_height);
        // Height cap for the list, equal to four rows plus 4 px. Example: a 120 px row dimension
        // gives (120 << 2) + 4 = 484 px.
        mDialogListItemHeight = (itemHeight << 2) + 4; // 列表最多显示4项的高度
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up here, so view-touching methods such as setInfoTxt need onCreate
        // to have run.
        floatDialogInit();
    }
    public int mDialogListItemHeight;

    private void floatDialogInit() {
        setContentView(R.layout.common_web_dialog);

        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mInfoView = (TextView) findViewById(R.id.dialog_info);
        mConfirmBtn = (Button) findViewById(R.id.dialog_confirm);
        mCancelBtn = (Button) findViewById(R.id.dialog_cancel);
        mImgCheck = (ImageView) this.findViewById(R.id.check_image);
        mInfoBottomView = this.findViewById(R.id.content_bottom_fill_view);
        mNoAlertLayer = (LinearLayout) this.findViewById(R.id.include_layer);
        mCheckView = this.findViewById(R.id.check_view);
        mListView = (ListView) this.findViewById(R.id.adapter);
        mVerticalLine = (View) findViewById(R.id.divider_line2);
        mVerticalLine2 = (View) findViewById(R.id.divider_line1);
        mDonNotShowView = (TextView)findViewById(R.id.sc_donotshow_again_text);

        mCheckView.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // A type with TYPE_NO_INFO hides the message area even if mInfoText is set. Otherwise a
        // non-empty message is rendered as HTML by interceptHyperLink.
        if ((mType & TYPE_NO_INFO) == TYPE_NO_INFO) {
            infoDismiss();
        } else {
            if(mInfoText!=null && !CommonUtils.isEmpty(mInfoText)) {
                mInfoView.setTextIsSelectable(mSelected);
                interceptHyperLink(mInfoText);
            }
        }

        // type 为 ListItem 时初始化列表
        if ((mType & TYPE_CHOICE_ITEM) == TYPE_CHOICE_ITEM) {
            // mList is preferred over mDataList. With mDataList, the first element is preselected
            // so mSelectedObject matches the default listSelectedIndex of 0.
            adapter = new SingleChoiceAdapter();
            if(mList!=null) {
                adapter.setSrc(mList);
                listViewInit(mList);
            }else if(mDataList != null && !mDataList.isEmpty()){
                adapter.setObjectSrc(mDataList);
                listViewInit(mDataList);
                mSelectedObject = mDataList.get(0);
            }
        }

        if ((mType & TYPE_WITH_NO_ALERT_CHECK) == TYPE_WITH_NO_ALERT_CHECK) {
            noTipShow();
        }

        if ((mType & TYPE_NO_CANCE) == TYPE_NO_CANCE) {
            cancelBtnDismiss();
        }

        // All-bits test on the two-bit TYPE_NO_BTN value; the Builder never sets 0x0020, so
        // Builder-made dialogs keep their buttons here.
        if ((mType & TYPE_NO_BTN) == TYPE_NO_BTN) {
            noBtnDismiss();
        }

        mTitleView.setText(mTitle);

        // Colour strings are parsed here, once, when the dialog is created.
        if(!TextUtils.isEmpty(mConfirmTextColor)){
            mConfirmBtn.setTextColor(Color.parseColor(mConfirmTextColor));
        }

        if(!TextUtils.isEmpty(mCancelTextColor)){
            mCancelBtn.setTextColor(Color.parseColor(mCancelTextColor));
        }

        // A null or empty text keeps whatever label the layout defines.
        if(mConfirmText!=null && !CommonUtils.isEmpty(mConfirmText)) {
            mConfirmBtn.setText(mConfirmText);
        }
        if(mCancelText!=null &&  !CommonUtils.isEmpty(mCancelText)) {
            mCancelBtn.setText(mCancelText);
        }

        if(mDoNotShowAgain!=null && !CommonUtils.isEmpty(mDoNotShowAgain)){
            mDonNotShowView.setText(mDoNotShowAgain);
        }else{
            // Without custom text, the checkbox row falls back to the tip_no_alert string
            // resource.
            mDonNotShowView.setText(R.string.tip_no_alert);
        }

        // Runs when the dialog is cancelled rather than dismissed, such as by back press or an
        // outside touch when cancelable. It reports a negative result with the current checkbox
        // state, but only to mCallback.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallback != null && mImgCheck !=null) {
                    mCallback.onDialogCallback(false, mImgCheck.isSelected(), listSelectedIndex);
                }
            }
        });

    }

    /**
     * With only one button left, confirm takes the single-button background and the divider
     * between the buttons is hidden.
     */
    private void cancelBtnDismiss() {
        mVerticalLine.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mConfirmBtn.setBackgroundResource(R.drawable.selector_dialog_button_single);
    }

    /**
     * Restores the two-button look by giving cancel the left-side background; the text is taken
     * from mCancelText at this moment.
     */
    private void cancelBtnShow() {
        mCancelBtn.setText(mCancelText);
        mVerticalLine.setVisibility(View.VISIBLE);
        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setBackgroundResource(R.drawable.selector_dialog_button_left);
    }

    public SingleChoiceAdapter adapter = null;
    /**
     * Uses the adapter field, not the list argument, for content; the argument only decides
     * whether to cap the height. More than four items fixes the height at mDialogListItemHeight so
     * the list scrolls.
     */
    private void listViewInit(List list) {
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(adapter);
        if(list.size()>4){
            LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            prams.height = mDialogListItemHeight;
            mListView.setLayoutParams(prams);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Besides storing the clicked index, picks the matching object from mDataList for
                // DialogSynCallback. notifyDataSetInvalidated redraws every row so only the new
                // row shows the checked image.
                listSelectedIndex = position;
                if(mDataList != null){
                    mSelectedObject = mDataList.get(position);
                }
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    public int listSelectedIndex = 0;
    /**
     * Call after changing the bound list's contents in place. It recounts from mList, or mDataList
     * when mList is null, refreshes the rows, and applies the four-row cap once more than four
     * items exist.
     */
    public void invalidateList(){
        if(adapter!=null) {
            int count = 0;
            if(mList!=null){
                count = mList.size();
            }else if(mDataList!=null){
                count = mDataList.size();
            }
            adapter.notifyDataSetChanged();
            if(count>4){
                LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                prams.height = mDialogListItemHeight;
                mListView.setLayoutParams(prams);
            }
        }
    }


    /**
     * Hides both buttons and both dividers.
     */
    private void noBtnDismiss() {
        mVerticalLine.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mConfirmBtn.setVisibility(View.GONE);
        mVerticalLine2.setVisibility(View.GONE);
    }

    /**
     * The bottom spacer and the checkbox row are shown alternately; noTipShow reverses these two
     * visibilities.
     */
    private void noTipDismiss() {
        mInfoBottomView.setVisibility(View.VISIBLE); //实时更新时需要将这个View显示出来
        mNoAlertLayer.setVisibility(View.GONE);
    }

    private void noTipShow() {
        mDonNotShowView.setText(mDoNotShowAgain);
        mInfoBottomView.setVisibility(View.GONE); //不显示这个
        mNoAlertLayer.setVisibility(View.VISIBLE);
    }

    private void infoDismiss() {
        mInfoView.setVisibility(View.GONE);
        mInfoBottomView.setVisibility(View.GONE);
    }

    /**
     * Reapplies selectability before rendering because mSelected may have changed since onCreate.
     */
    private void infoShow() {
        mInfoView.setTextIsSelectable(mSelected);
        mInfoView.setVisibility(View.VISIBLE);
        interceptHyperLink(mInfoText);
        mInfoBottomView.setVisibility(View.VISIBLE);
    }

    /**
     * 分类 单选列表的adapter
     */
    public class SingleChoiceAdapter extends BaseAdapter {

        public List<String> list = null;
        public CopyOnWriteArrayList dataList = null;

        @Override
        public int getCount() {
            // Relies on one of the two sources being set; setSrc or setObjectSrc must be called
            // before the adapter is attached.
            return (list!=null)?list.size():dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return (list!=null)?list.get(position):dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row text comes only from the string list; when only dataList is set, typeName stays
            // null and the row's text is set to null.
            String typeName = null;
            if(list!=null) {
                typeName = list.get(position);
            }

            // Rows are recycled, so the text and the check image below are set on every call
            // rather than only when inflating.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sc_dialog_list_item_layout, null);
            }

            TextView type = (TextView) convertView.findViewById(R.id.sc_list_text);
            type.setText(typeName);

            ImageView img = (ImageView) convertView.findViewById(R.id.sc_list_check);
            if (position == listSelectedIndex) {
                img.setImageResource(R.mipmap.checkbox_checked);
            } else {
                img.setImageResource(R.mipmap.checkbox_normal);
            }
            return convertView;
        }

        public void setSrc(List<String> src) {
            list = src;
        }

        public void setObjectSrc(CopyOnWriteArrayList src){
            dataList = src;
        }
    }

    public DialogBtnCallBack mDialogBtnCallBack;

    public interface DialogBtnCallBack {
        void onDialogButClick(boolean positive);
    }

    public interface DialogCallback {
        /**
         * positive tells confirm from cancel, isChecked is the checkbox state and position is the
         * selected list index, 0 by default.
         */
        void onDialogCallback(boolean positive, boolean isChecked, int position);
    }

    public interface DialogSynCallback {
        /**
         * Same as DialogCallback plus the object chosen from the mDataList source; it stays null
         * unless a data list was bound.
         */
        void onDialogCallback(boolean positive, boolean isChecked, int position,Object selectedObject);
    }

    /**
     * Guards dismiss() so onClick can call it whether or not the dialog is on screen.
     */
    public void onDismiss(){
        if(isShowing()){
            dismiss();
        }
    }

    public CommonWebDialog setCancelBtnText(String text){
        // The live setters store the value first and then post a message, so a text set before
        // onCreate is also picked up by floatDialogInit.
        this.mCancelText = text;
        mHander.sendEmptyMessage(CHANGE_CANCEL);
        return this;
    }

    /**
     * Both setClickCallBack and setClickCallback set the same field; only this spelling returns
     * the dialog for chaining.
     */
    public void setClickCallBack(DialogCallback dialogCallBack) {
        this.mCallback = dialogCallBack;
    }

    public CommonWebDialog setClickCallback(DialogCallback dialogCallBack) {
        this.mCallback = dialogCallBack;
        return this;
    }

    public CommonWebDialog setConfirmBtnText(String text){
        this.mConfirmText = text;
        mHander.sendEmptyMessage(CHANGE_CONFIRM);
        return this;
    }

    public void setDialogBtnCallback(DialogBtnCallBack dialogCallBack){
        this.mDialogBtnCallBack = dialogCallBack;
    }

    public CommonWebDialog setDialogTitle(String title){
        this.mTitle = title;
        mHander.sendEmptyMessage(CHANGE_TITLE);
        return this;
    }

    public CommonWebDialog setInfo(String info){
        this.mInfoText = info;
        mHander.sendEmptyMessage(CHANGE_INFO);
        return this;
    }

    /**
     * Renders text straight into the view without storing it, so a later CHANGE_INFO message
     * redraws from mInfoText instead. Needs onCreate to have run.
     */
    public void setInfoTxt(String info){
        interceptHyperLink(info);
    }

    /**
     * A null list is only logged; the previous list and view stay as they were.
     */
    public CommonWebDialog setList(List<String> list){
        this.mList = list;
        if(mList!=null) {
            mHander.sendEmptyMessage(CHANGE_LIST);
        }else{
            LogUtils.e(TAG,"list 的为null ");
        }
        return this;
    }

    public CommonWebDialog setNotTipText(String text){
        this.mDoNotShowAgain = text;
        mHander.sendEmptyMessage(CHANGE_NO_TIP);
        return this;
    }

    // 内容是否可选中
    public void setTextSelected(boolean isSelected){
        mSelected = isSelected;
    }

    public void setType(int type){
        this.mType = type;
    }

    public String mConfirmTextColor;

    public String mCancelTextColor;

    /**
     * Used by Builder.create(). It only stores fields; the values reach the views in onCreate.
     */
    public void setValue(String title, String message, List<String> list, String positiveText, String confirmColor, boolean canConfirmButtonDismiss, String negativeText,
                          String canCancelTextColor, boolean canCanceButtonDismiss, String noTipText,int type, DialogCallback dialogCallBack) {
        LogUtils.i(TAG, "dialog title:" + title + "  mes:0" + message + "  list:" + list + " positiveBtn:" + positiveText + " negativeBtn:" + negativeText + " not_tip:" + noTipText + " type:" + type + " callback" + dialogCallBack);
        this.mTitle = title;
        this.mInfoText = message;
        this.mList = list;
        mConfirmText = positiveText;
        mConfirmTextColor = confirmColor;
        mCanConfirmButtonDismiss = canConfirmButtonDismiss;
        mCanCancelButtonDismiss = canCanceButtonDismiss;
        mCancelText = negativeText;
        mCancelTextColor = canCancelTextColor;
        this.mType = type;
        this.mCallback = dialogCallBack;
        this.mDoNotShowAgain = noTipText;
    }

    /**
     * Variant for object lists with DialogSynCallback. It sets no button colours or dismiss flags,
     * so those keep their current values, which default to true for dismissing.
     */
    public void setValue(String title, String message, CopyOnWriteArrayList list, String positiveTxt, String negativeTxt, String noTipTxt, int type, DialogSynCallback synCallback){
        this.mTitle = title;
        this.mInfoText = message;
        this.mDataList = list;
        mConfirmText = positiveTxt;
        mCancelText = negativeTxt;
        this.mType = type;
        this.mSynCallback = synCallback;
        this.mDoNotShowAgain = noTipTxt;
    }


    /**
     * 显示 html 内容，并把其中 http 链接替换为自定义的链接样式
     * @param content html 内容
     */
    private void interceptHyperLink(String content){
        // LinkMovementMethod makes the URL spans produced by Html.fromHtml respond to clicks.
        mInfoView.setText(Html.fromHtml(content));
        mInfoView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence t = mInfoView.getText();
        if (t instanceof Spannable) {
            int end = t.length();
            Spannable sp = (Spannable) mInfoView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Plain text without links keeps the spans from Html.fromHtml and stops here.
            if(urls.length==0){
                return;
            }

            // 获取文字
            String regex = "<a.*?>《(.+?)》</a>";
            Matcher matcher = Pattern.compile(regex).matcher(content);
            List<String> hyperStrings = new ArrayList<String>();
            String text = null;
            while (matcher.find()) {
                try {
                    text = matcher.group(1);
                    hyperStrings.add(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SpannableStringBuilder style = new SpannableStringBuilder(t);
            // clearSpans removes every span copied from t, styling included, so only the link
            // spans re-added below remain on the text.
            style.clearSpans();// should clear old spans

            for (int i=0;i<urls.length;i++) {
                URLSpan url = urls[i];
                String alias = null;
                if(i<hyperStrings.size()){
                    alias = hyperStrings.get(i);
                }
                String urlString = url.getURL();
                if(urlString.indexOf("http://")==0){
                    style.setSpan(new CustomUrlSpan(getContext(),alias,urlString), sp.getSpanStart(url),
                            sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Sets the rebuilt text inside the loop, so the view ends up with every span added
                // up to the last iteration.
                mInfoView.setText(style);
            }

        }
    }

}
