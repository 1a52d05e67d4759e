/*
 * Builds a horizontal row of up to four wheel columns from a list of string lists and tracks the
 * chosen index of each column. The constructor stores the lists. makeCenterView creates a
 * LinearLayout and adds a wheel, with optional labels, only for each non-empty list. Each wheel's
 * select listener writes its index into the matching selected*Index field and reports all indices
 * through OnWheelListener. updateData, updateIndex and updateItemHeight act only on wheels that
 * already exist, so makeCenterView has to run before them. Style fields inherited from
 * ScWheelPicker are read when each wheel is created.
 */
package com.branoro.libui.smart.lib.ui.horizontalpicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 最多四列的滚轮选择器
 */
public class ScPicker extends ScWheelPicker {
    /**
     * Wheel for the first column; it stays null until creatFirstView runs, and that null check
     * decides whether the column appears in getSelectIndexArr and is touched by the update
     * methods.
     */
    public ScWheelView mFirstView;
    public ScWheelView mSecondView;

    public ScWheelView mThirdView;
    public ScWheelView mFourView;

    /**
     * Row holding all wheels and labels, assigned in makeCenterView; creat*View calls made later
     * by updateData append to it, so they depend on makeCenterView having run.
     */
    public LinearLayout mParentLayout;

    /**
     * Items per column; the constructor and updateData store the caller's lists by reference, and
     * an empty list means makeCenterView builds no wheel for that column.
     */
    public List<String> firstData = new ArrayList<>();
    public List<String> secondData = new ArrayList<>();
    public List<String> thirdData = new ArrayList<>();
    public List<String> fourData = new ArrayList<>();

    /**
     * Chosen index per column, starting at 0; wheel listeners and the set/update methods write it,
     * and it is passed to setItems whenever a wheel is built or refilled.
     */
    public int selectedFirstIndex = 0;
    public int selectedSecondIndex = 0;
    public int selectedThirdIndex = 0;
    public int selectedFourIndex = 0;

    /**
     * firstPrefixLabel is read only by makeCenterView, before the first wheel; secondPrefixLabel
     * is placed by creatFirstView, and each suffix is placed right after its own wheel.
     */
    public CharSequence firstPrefixLabel;
    public CharSequence firstSuffixLabel;
    public CharSequence secondPrefixLabel;
    public CharSequence secondSuffixLabel;
    public CharSequence thirdPrefixLabel;
    public CharSequence thirdSuffixLabel;
    public CharSequence fourPrefixLabel;
    public CharSequence fourSuffixLabel;

    /**
     * Called after any wheel settles; it may be null, in which case selections are only stored in
     * the index fields.
     */
    public OnWheelListener onWheelListener;

    public interface OnWheelListener {
        /**
         * The array holds one integer per built wheel in row order, e.g. [2, 0] for a picker with
         * two wheels.
         */
        void onWheelSelected(JSONArray selectedIndexArr);
    }

    public void setOnWheelListener(OnWheelListener onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    /**
     * Useful constructor for the Data only picker.
     */
    public ScPicker(Context context, List<List<String>> data) {
        // Only the first four lists are used; with a data size of 2, the third and fourth columns
        // keep their empty default lists and get no wheel.
        super(context);
        if (data.size() >= 1) {
            firstData = data.get(0);
        }

        if (data.size() >= 2) {
            secondData = data.get(1);
        }

        if (data.size() >= 3) {
            thirdData = data.get(2);
        }

        if (data.size() >= 4) {
            fourData = data.get(3);
        }
    }

    @NonNull
    @Override
    public View makeCenterView() {
        // Each call builds a new row and replaces mParentLayout; labels must be set before this
        // call to be included.
        mParentLayout = new LinearLayout(mContext);
        mParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mParentLayout.setGravity(Gravity.CENTER);

        TextView firstLabelView = null;

        // The first column's prefix has no creat method of its own, so it is added here ahead of
        // the first wheel.
        if (!TextUtils.isEmpty(firstPrefixLabel)) {
            firstLabelView = createLabelView();
            firstLabelView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            firstLabelView.setText(firstPrefixLabel);
            mParentLayout.addView(firstLabelView);

        }
        // Columns are appended left to right; an empty list skips its wheel, so list sizes [5, 0,
        // 3] give a row with the first and third wheels only.
        if (firstData.size() > 0) {
            creatFirstView(mParentLayout);
        }

        if (secondData.size() > 0) {
            creatSecondView(mParentLayout);
        }

        if (thirdData.size() > 0) {
            creatThirdView(mParentLayout);
        }

        if (fourData.size() > 0) {
            creatFourView(mParentLayout);
        }
        return mParentLayout;
    }

    private void creatFirstView(LinearLayout mParentLayout) {
        TextView firstLabelView;
        mFirstView = createWheelView();
        // Width 0 with weight 1 gives each wheel an equal share of the row width that remains
        // after the wrap-content labels.
        LinearLayout.LayoutParams wheelViewLp = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1);
        mFirstView.setLayoutParams(wheelViewLp);
        mParentLayout.addView(mFirstView);
        if (!TextUtils.isEmpty(firstSuffixLabel)) {
            firstLabelView = createLabelView();
            firstLabelView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            firstLabelView.setText(firstSuffixLabel);
            mParentLayout.addView(firstLabelView);

        }
        // The second column's prefix is added here, after the first wheel and its suffix, so it
        // sits between the first and second wheels.
        if (!TextUtils.isEmpty(secondPrefixLabel)) {
            firstLabelView = createLabelView();
            firstLabelView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            firstLabelView.setText(secondPrefixLabel);
            mParentLayout.addView(firstLabelView);

        }

        // The current index is passed so that a selection set through setSelectedIndex before the
        // view is built is shown on the wheel.
        mFirstView.setItems(firstData, selectedFirstIndex);
        mFirstView.setOnItemSelectListener(new ScWheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // The field is stored before getSelectIndexArr runs, so the listener receives the
                // new value.
                selectedFirstIndex = index;
                if (onWheelListener != null) {
                    onWheelListener.onWheelSelected(getSelectIndexArr());
                }
            }
        });
    }

    /**
     * Same layout steps as the first column; the wheel is appended after whatever views the row
     * already holds.
     */
    private void creatSecondView(LinearLayout mParentLayout) {
        TextView firstLabelView;
        mSecondView = createWheelView();
        LinearLayout.LayoutParams wheelViewLp = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1);
        mSecondView.setLayoutParams(wheelViewLp);
        mParentLayout.addView(mSecondView);
        if (!TextUtils.isEmpty(secondSuffixLabel)) {
            firstLabelView = createLabelView();
            firstLabelView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            firstLabelView.setText(secondSuffixLabel);
            mParentLayout.addView(firstLabelView);

        }

        mSecondView.setItems(secondData, selectedSecondIndex);
        mSecondView.setOnItemSelectListener(new ScWheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedSecondIndex = index;
                if (onWheelListener != null) {
                    onWheelListener.onWheelSelected(getSelectIndexArr());
                }
            }
        });
    }

    /**
     * Same pattern for the third column, with only its suffix label placed here.
     */
    private void creatThirdView(LinearLayout mParentLayout) {
        TextView firstLabelView;
        mThirdView = createWheelView();
        LinearLayout.LayoutParams wheelViewLp = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1);
        mThirdView.setLayoutParams(wheelViewLp);
        mParentLayout.addView(mThirdView);
        if (!TextUtils.isEmpty(thirdSuffixLabel)) {
            firstLabelView = createLabelView();
            firstLabelView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            firstLabelView.setText(thirdSuffixLabel);
            mParentLayout.addView(firstLabelView);

        }

        mThirdView.setItems(thirdData, selectedThirdIndex);
        mThirdView.setOnItemSelectListener(new ScWheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedThirdIndex = index;
                if (onWheelListener != null) {
                    onWheelListener.onWheelSelected(getSelectIndexArr());
                }
            }
        });
    }

    /**
     * Same pattern for the fourth column, with only its suffix label placed here.
     */
    private void creatFourView(LinearLayout mParentLayout) {
        TextView firstLabelView;
        mFourView = createWheelView();
        LinearLayout.LayoutParams wheelViewLp = new LinearLayout.LayoutParams(0, MATCH_PARENT, 1);
        mFourView.setLayoutParams(wheelViewLp);
        mParentLayout.addView(mFourView);
        if (!TextUtils.isEmpty(fourSuffixLabel)) {
            firstLabelView = createLabelView();
            firstLabelView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            firstLabelView.setText(fourSuffixLabel);
            mParentLayout.addView(firstLabelView);
        }

        mFourView.setItems(fourData, selectedFourIndex);
        mFourView.setOnItemSelectListener(new ScWheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selectedFourIndex = index;
                if (onWheelListener != null) {
                    onWheelListener.onWheelSelected(getSelectIndexArr());
                }

            }
        });
    }

    /**
     * Positions follow the built wheels, not the column numbers: if only the first and third
     * wheels exist, the result is [firstIndex, thirdIndex], with two entries.
     */
    public JSONArray getSelectIndexArr() {
        JSONArray array = new JSONArray();
        if (mFirstView != null) {
            array.put(selectedFirstIndex);
        }

        if (mSecondView != null) {
            array.put(selectedSecondIndex);
        }

        if (mThirdView != null) {
            array.put(selectedThirdIndex);
        }

        if (mFourView != null) {
            array.put(selectedFourIndex);
        }

        return array;
    }

    public String getSelectedFirstItem() {

        // Returns "" when the index is at or past the list end, e.g. index 3 on a two-item list,
        // and also for an empty list.
        return firstData.size() > selectedFirstIndex ? firstData.get(selectedFirstIndex) : "";
    }

    public String getSelectedSecondItem() {

        return secondData.size() > selectedSecondIndex ? secondData.get(selectedSecondIndex) : "";
    }

    public String getSelectedThirdItem() {

        return thirdData.size() > selectedThirdIndex ? thirdData.get(selectedThirdIndex) : "";
    }

    public String getSelectedFourItem() {

        return fourData.size() > selectedFourIndex ? fourData.get(selectedFourIndex) : "";
    }

    /**
     * Only stores the texts; they take effect the next time makeCenterView or a creat*View method
     * runs.
     */
    public void setFirstLabel(CharSequence firstPrefixLabel, CharSequence firstSuffixLabel) {
        this.firstPrefixLabel = firstPrefixLabel;
        this.firstSuffixLabel = firstSuffixLabel;
    }

    /**
     * If the wheel exists, non-empty data replaces its items and shows it, while null or empty
     * data hides it with GONE instead of removing it. If there is no wheel, one is built from the
     * stored firstData. The firstData field itself is not reassigned here.
     */
    public void updateFirstData(List<String> firstData) {
        if (mFirstView != null) {
            if (firstData != null && firstData.size() > 0) {
                mFirstView.setItems(firstData, selectedFirstIndex);
                mFirstView.setVisibility(View.VISIBLE);
            } else {
                mFirstView.setVisibility(View.GONE);
            }
        } else {
            creatFirstView(mParentLayout);
        }

    }


    public void setSecondLabel(CharSequence secondPrefixLabel, CharSequence secondSuffixLabel) {
        this.secondPrefixLabel = secondPrefixLabel;
        this.secondSuffixLabel = secondSuffixLabel;
    }

    /**
     * Same branching as updateFirstData, applied to the second column.
     */
    public void updateSecondData(List<String> secondData) {
        if (mSecondView != null) {
            if (secondData != null && secondData.size() > 0) {
                mSecondView.setItems(secondData, selectedSecondIndex);
                mSecondView.setVisibility(View.VISIBLE);
            } else {
                mSecondView.setVisibility(View.GONE);
            }
        } else {
            creatSecondView(mParentLayout);
        }

    }

    public void setThirdLabel(CharSequence thirdPrefixLabel, CharSequence thirdSuffixLabel) {
        this.thirdPrefixLabel = thirdPrefixLabel;
        this.thirdSuffixLabel = thirdSuffixLabel;
    }

    /**
     * Same branching as updateFirstData, applied to the third column.
     */
    public void updateThirdData(List<String> thirdData) {
        if (mThirdView != null) {
            if (thirdData != null && thirdData.size() > 0) {
                mThirdView.setItems(thirdData, selectedThirdIndex);
                mThirdView.setVisibility(View.VISIBLE);
            } else {
                mThirdView.setVisibility(View.GONE);
            }
        } else {
            creatThirdView(mParentLayout);
        }

    }

    /**
     * Same branching as updateFirstData, applied to the fourth column.
     */
    public void updateFourData(List<String> fourData) {
        if (mFourView != null) {
            if (fourData != null && fourData.size() > 0) {
                mFourView.setItems(fourData, selectedFourIndex);
                mFourView.setVisibility(View.VISIBLE);
            } else {
                mFourView.setVisibility(View.GONE);
            }
        } else {
            creatFourView(mParentLayout);
        }

    }

    /**
     * @param data 由多个列表组成的数据列表
     */
    public void updateData(List<List<String>> data) {
        // Lists beyond the first four are ignored, and a shorter data list leaves the later
        // columns holding their previous lists.
        if (data.size() >= 1) {
            firstData = data.get(0);
        }
        if (data.size() >= 2) {
            secondData = data.get(1);
        }
        if (data.size() >= 3) {
            thirdData = data.get(2);
        }
        if (data.size() >= 4) {
            fourData = data.get(3);
        }
        // Every column follows the same steps: an existing wheel gets the new items or is hidden
        // when its list is empty, and a missing wheel is built only when its list is non-empty.
        if (mFirstView != null) {
            if (firstData != null && firstData.size() > 0) {
                // An index past the new list's end resets to 0, e.g. index 4 with a new three-item
                // list becomes 0; an index that is still valid is kept.
                if (selectedFirstIndex >= firstData.size()) {
                    selectedFirstIndex = 0;
                }
                mFirstView.setItems(firstData, selectedFirstIndex);
                mFirstView.setVisibility(View.VISIBLE);
            } else {
                mFirstView.setVisibility(View.GONE);
            }
        } else {
            // A wheel built here is appended to the end of the row, so it lands after any wheels
            // that already exist, even ones for later columns.
            if (firstData != null && firstData.size() > 0) {
                creatFirstView(mParentLayout);
            }
        }
        if (mSecondView != null) {
            if (secondData != null && secondData.size() > 0) {
                if (selectedSecondIndex >= secondData.size()) {
                    selectedSecondIndex = 0;
                }
                mSecondView.setItems(secondData, selectedSecondIndex);
                mSecondView.setVisibility(View.VISIBLE);
            } else {
                mSecondView.setVisibility(View.GONE);
            }
        } else {
            if (secondData != null && secondData.size() > 0) {
                creatSecondView(mParentLayout);
            }
        }

        if (mThirdView != null) {
            if (thirdData != null && thirdData.size() > 0) {
                if (selectedThirdIndex >= thirdData.size()) {
                    selectedThirdIndex = 0;
                }
                mThirdView.setItems(thirdData, selectedThirdIndex);
                mThirdView.setVisibility(View.VISIBLE);
            } else {
                mThirdView.setVisibility(View.GONE);
            }
        } else {
            if (thirdData != null && thirdData.size() > 0) {
                creatThirdView(mParentLayout);
            }
        }

        if (mFourView != null) {
            if (fourData != null && fourData.size() > 0) {
                if (selectedFourIndex >= fourData.size()) {
                    selectedFourIndex = 0;
                }
                mFourView.setItems(fourData, selectedFourIndex);
                mFourView.setVisibility(View.VISIBLE);
            } else {
                mFourView.setVisibility(View.GONE);
            }
        } else {
            if (fourData != null && fourData.size() > 0) {
                creatFourView(mParentLayout);
            }
        }


    }

    /**
     * Each index outside 0..size-1 is ignored and the old value kept, e.g. (1, 9, 0, 0) with a
     * three-item second list leaves selectedSecondIndex unchanged. Only the fields change; wheels
     * pick the values up when setItems next runs.
     */
    public void setSelectedIndex(int selectedFirstIndex, int selectedSecondIndex, int selectedThirdIndex, int selectedFourIndex) {
        if (selectedFirstIndex >= 0 && selectedFirstIndex < firstData.size()) {
            this.selectedFirstIndex = selectedFirstIndex;
        }

        if (selectedSecondIndex >= 0 && selectedSecondIndex < secondData.size()) {
            this.selectedSecondIndex = selectedSecondIndex;
        }

        if (selectedThirdIndex >= 0 && selectedThirdIndex < thirdData.size()) {
            this.selectedThirdIndex = selectedThirdIndex;
        }

        if (selectedFourIndex >= 0 && selectedFourIndex < fourData.size()) {
            this.selectedFourIndex = selectedFourIndex;
        }
    }

    /**
     * Applies the same height to every built wheel and skips columns that have none.
     */
    public void updateItemHeight(int newSize) {
        if (mFirstView != null) {
            mFirstView.setItemHeight(newSize);
        }

        if (mSecondView != null) {
            mSecondView.setItemHeight(newSize);
        }

        if (mThirdView != null) {
            mThirdView.setItemHeight(newSize);
        }

        if (mFourView != null) {
            mFourView.setItemHeight(newSize);
        }
    }

    /**
     * Entries map to columns by position, and a column without a wheel skips its entry. An index
     * at or past the list size falls back to 0, e.g. [1, 7] with a five-item second list selects 1
     * and 0. Unlike setSelectedIndex, this moves the wheels as well as the fields.
     */
    public void updateIndex(List<Integer> indexArr) {
        if (indexArr.size() >= 1) {
            if (mFirstView != null ) {
                int selectedIndex = indexArr.get(0);
                if (selectedIndex < firstData.size()) {
                    selectedFirstIndex = selectedIndex;
                } else {
                    selectedFirstIndex = 0;
                }
                mFirstView.setSelectedIndex(selectedFirstIndex);
            }
        }
        if (indexArr.size() >= 2) {
            if (mSecondView != null ) {
                int selectedIndex = indexArr.get(1);
                if (selectedIndex < secondData.size()) {
                    selectedSecondIndex = selectedIndex;
                } else {
                    selectedSecondIndex = 0;
                }
                mSecondView.setSelectedIndex(selectedSecondIndex);
            }
        }

        if (indexArr.size() >= 3) {
            if (mThirdView != null ) {
                int selectedIndex = indexArr.get(2);
                if (selectedIndex < thirdData.size()) {
                    selectedThirdIndex = selectedIndex;
                } else {
                    selectedThirdIndex = 0;
                }
                mThirdView.setSelectedIndex(selectedThirdIndex);
            }
        }

        if (indexArr.size() >= 4) {
            if (mFourView != null ) {
                int selectedIndex = indexArr.get(3);
                if (selectedIndex < fourData.size()) {
                    selectedFourIndex = selectedIndex;
                } else {
                    selectedFourIndex = 0;
                }

                mFourView.setSelectedIndex(selectedFourIndex);
            }
        }

    }
}
