/*
 * Composite input row that inflates an edit field with a clear icon, a finish button and a
 * remaining-length hint, configured from XML attributes. init reads the attributes, inflates the
 * layout and wires the listeners. After that, the edit field's focus decides which icons show,
 * gated by the showBtnFinish and isNeedShowLimitHint flags. Typing refreshes the remaining-length
 * hint once setMaxLength has set a positive limit, and an outside focus listener is forwarded from
 * the edit field.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.h5.Utility;

public class EditClearFinishView extends RelativeLayout implements View.OnClickListener{
    public TextView btnFinish;
    public EditText etMainContent;
    public ImageView ClearImg;
    /**
     * Caret threshold read only by setMainContent; setMaxTextLength changes it.
     */
    public int defaultTextLength = 10;
    public TextView tvLimitHint;
    public boolean isNeedShowLimitHint;
    public View rootView;
    public boolean showBtnFinish = true;
    /**
     * Zero until setMaxLength is called; while it is zero or below, the text watcher leaves the
     * hint text alone.
     */
    public int mMaxInputLenght;
    @Override
    public void clearFocus() {
        // Clearing focus fires the edit field's focus listener, which hides the clear icon, limit
        // hint and finish button.
        etMainContent.clearFocus();
        rootView.requestFocus();
    }

    public void disable(){
        // showBtnFinish is set false before focus is cleared, so the listener that fires on
        // clearFocus also hides the finish button; the listener is removed only afterwards, which
        // also ends forwarding to mOnFocusChangeListener.
        setShowBtnFinish(false);
        setEnabled(false);
        setClickable(false);
        etMainContent.clearFocus();
        etMainContent.setFocusable(false);
        etMainContent.setClickable(false);
        etMainContent.setOnFocusChangeListener(null);
    }


    public ClickFinishListener clickFinishListener;

    public interface ClickFinishListener{
        public void onClickFinish();
    }

    public void setClickFinishListener(ClickFinishListener clickFinishListener){
        this.clickFinishListener = clickFinishListener;
    }
    public EditClearFinishView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(attrs);
    }
    public EditClearFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init(attrs);
    }
    /**
     * 初始化在布局文件中声明的自定义变量
     */
    private void init(AttributeSet attrs) {
        TypedArray ta=getContext().obtainStyledAttributes(attrs, R.styleable.EditClearFinishView);
        //获取各个属性的值
        String mainContent=ta.getString(R.styleable.EditClearFinishView_main_content);
        String rightContent=ta.getString(R.styleable.EditClearFinishView_right_content);
        String limitHint=ta.getString(R.styleable.EditClearFinishView_limit_hint);
        // has_focus defaults to true, so without the attribute the field takes focus and opens the
        // keyboard on construction.
        boolean hasFocus=ta.getBoolean(R.styleable.EditClearFinishView_has_focus,true);
        int hintColor=ta.getColor(R.styleable.EditClearFinishView_main_content_hint_color,getContext().getResources().getColor(R.color.alpha_35_black));
        ta.recycle();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_clear_finish, this);
        rootView=findViewById(R.id.ll_rootView);
        etMainContent=(EditText)findViewById(R.id.et_main_content);
        tvLimitHint=(TextView)findViewById(R.id.tv_limit_hint);
        btnFinish=(TextView)findViewById(R.id.btn_finish);
        ClearImg=(ImageView)findViewById(R.id.ic_clear);
        etMainContent.setHintTextColor(hintColor);
        btnFinish.setText(rightContent);
        tvLimitHint.setText(limitHint);
        etMainContent.setText(mainContent);
        ClearImg.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        // isNeedShowLimitHint is still false during construction, so the limit hint starts hidden
        // and can only appear on a later focus change.
        tvLimitHint.setVisibility(hasFocus&&isNeedShowLimitHint?VISIBLE:GONE);
        ClearImg.setVisibility(hasFocus?VISIBLE:GONE);
        if(hasFocus){
            etMainContent.requestFocus();
            Utility.showSystemKeyBoard(etMainContent);
        }
        etMainContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tvLimitHint.setVisibility(hasFocus&&isNeedShowLimitHint?VISIBLE:GONE);
                ClearImg.setVisibility(hasFocus?VISIBLE:GONE);
                // The finish button is toggled only here, not in the constructor path, so its
                // first visibility comes from the layout.
                btnFinish.setVisibility(showBtnFinish&&hasFocus?VISIBLE:GONE);
                if(mOnFocusChangeListener!=null)
                mOnFocusChangeListener.onFocusChange(v,hasFocus);
            }
        });
        etMainContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with mMaxInputLenght 20 and 7 characters in the field, leftLength is 13
                // and is formatted into the hint string.
                if(mMaxInputLenght>0){
                    int leftLength=mMaxInputLenght-s.length();
                    tvLimitHint.setText(getContext().getString(R.string.user_address_max_input_hint,leftLength));
                }
            }
        });
    }

    public EditText getEditView() {
        return etMainContent;
    }

    public void setInputType(int inputType) {
        etMainContent.setInputType(inputType);
    }

    public void setSingleLine(boolean singleLine){
        etMainContent.setSingleLine(singleLine);
    }

    public void setHint(String hint) {
        etMainContent.setHint(hint);
    }

    public void setMainContent(String string) {
        etMainContent.setText(string);
        // Example: with defaultTextLength 10, "hello" puts the caret after position 5, while a
        // 12-character string or null leaves the selection where setText placed it.
        if(string!=null&&string.length()<=defaultTextLength){
            etMainContent.setSelection(string.length());
        }
    }

    public String getMainContent(){
        return etMainContent.getText().toString();
    }

    public void isNeedShowLimitHint(boolean isNeeded){
       isNeedShowLimitHint=isNeeded;
    }

    public void setContentTextColor(@ColorInt int color){
        etMainContent.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.btn_finish){
            if(clickFinishListener!=null)
            clickFinishListener.onClickFinish();
        }else if(id==R.id.ic_clear){
            // Setting empty text runs afterTextChanged, so with a limit set the hint shows the
            // full maximum again.
            etMainContent.setText("");
        }
    }

    public void setMainContentHint(String hint){
        etMainContent.setHint(hint);
    }

    public void setMaxTextLength(int maxTextLength){
        this.defaultTextLength =maxTextLength;
    }

    public void setMainContentGravity(int gravity){
        etMainContent.setGravity(gravity);
    }


    /**
     * Replaces any existing input filters with a single length filter and turns on the
     * remaining-length counter in the text watcher.
     */
    public void setMaxLength(int maxLength){
        mMaxInputLenght=maxLength;
        InputFilter.LengthFilter[] filters={new InputFilter.LengthFilter(maxLength)};
        etMainContent.setFilters(filters);
    }

    public void setRequestFocus() {
        etMainContent.requestFocus();
    }

    public OnFocusChangeListener mOnFocusChangeListener;
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener){
           mOnFocusChangeListener=listener;
    }

    public void setbtnFinishVisible(int visible) {
       btnFinish.setVisibility(visible);
    }
    public void setEditIconVisible(int visible){
        // Unlike setbtnFinishVisible, this also sets the clear icon; the next focus change
        // recomputes both.
        btnFinish.setVisibility(visible);
        ClearImg.setVisibility(visible);
    }

    public void setShowBtnFinish(boolean showBtnFinish) {
        this.showBtnFinish = showBtnFinish;
    }

    public void setEnable(boolean enable){
        // These visibilities ignore focus, showBtnFinish and isNeedShowLimitHint until the edit
        // field's next focus change recomputes them.
        if(!enable){
            ClearImg.setVisibility(GONE);
            btnFinish.setVisibility(GONE);
            tvLimitHint.setVisibility(GONE);
        }else{
            ClearImg.setVisibility(VISIBLE);
            btnFinish.setVisibility(VISIBLE);
            tvLimitHint.setVisibility(VISIBLE);
        }
        etMainContent.setEnabled(enable);
    }
}
