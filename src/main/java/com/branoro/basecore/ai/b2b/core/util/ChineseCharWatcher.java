/*
 * A TextWatcher that removes a Chinese character from an EditText after an edit and, when given an
 * ImageView, shows that view only while the field has text. beforeTextChanged keeps the text from
 * before the change. afterTextChanged tests that kept text against a CJK character range and, on a
 * match, deletes the character before the cursor, then restores the text and cursor.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseCharWatcher implements TextWatcher {
    public EditText mEditText;

    public ImageView mButton;

    public CharSequence mTempStr;  //监听前的文本
    public int mEditStart;   //光标开始位置
    public int mEditEnd;   //光标结束位置

    /*正则表达式*/
    public String mRegEx = "[\\\u4e00-\\\u9fa5]";

    public ChineseCharWatcher(EditText editText) {
        mEditText = editText;
    }

    public ChineseCharWatcher(EditText editText, ImageView imageView) {
        mEditText = editText;
        mButton = imageView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        mTempStr = charSequence;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        mEditStart = mEditText.getSelectionStart();
        mEditEnd = mEditText.getSelectionEnd();

        if (isHanzi(mTempStr.toString())) {//如果是汉字
            if (editable.length() != 0) {  //如果不为空的话删除该汉字
                // Deletes from one before the selection start to the selection end, which removes
                // the character just before the cursor plus any selected range.
                editable.delete(mEditStart - 1, mEditEnd);
            }
            int tempSelection = mEditStart;
            // setText fires this watcher again, so the cursor saved beforehand is put back
            // afterwards.
            mEditText.setText(editable);
            mEditText.setSelection(tempSelection);

        }

        if (mButton != null) {
            if (mEditText.getText().toString().length() > 0) {
                mButton.setVisibility(View.VISIBLE);
            } else {
                mButton.setVisibility(View.GONE);
            }
        }
    }

    public boolean isHanzi(String str) {
        boolean res = false;
        // Returns true if any character in the string falls in the range; the pattern is
        // recompiled on each call.
        Matcher m = Pattern.compile(mRegEx).matcher(str);
        while (m.find()) {
            res = true;
        }
        return res;
    }
}
