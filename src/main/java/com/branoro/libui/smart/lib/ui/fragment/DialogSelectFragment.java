/*
 * Shows a list of selectable strings in a dialog fragment that is configured entirely through its
 * arguments Bundle. onCreateView inflates the layout named by resId, fills its itemList container
 * with one row per item and dividers between rows, and caps the list height when there are more
 * than seven items. onStart then makes the window transparent and full width, placed by the
 * gravity and padding read from the arguments. Clicking a row dismisses the dialog and passes the
 * row's text to the listener set through setOnItemClickListener, while the cancel view and
 * onCancel only dismiss.
 */
package com.branoro.libui.smart.lib.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.msmartsdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogSelectFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Defaults used when the arguments omit gravity or padding; after onCreateView converts it,
     * padding holds pixels.
     */
    public int gravity = Gravity.BOTTOM;
    public OnItemClickListener onItemClickListener;
    public int padding = 0;

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public View getDividerView() {
        View dividerView = new View(getActivity());
        // Each divider spans the full width and takes its height and color from resources.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.select_dialog_item_divider_height));
        dividerView.setBackgroundColor(getResources().getColor(R.color.divider_color));
        dividerView.setLayoutParams(layoutParams);
        return dividerView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, then the clicked view's tag, which holds the item text, is
        // reported. The cancel view is excluded, so it never reaches the listener.
        dismiss();
        if (v.getId() != R.id.cancel && onItemClickListener != null) {
            onItemClickListener.onItemClick((String) v.getTag());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // A theme of 0 lets setStyle pick the default theme for STYLE_NORMAL.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a resId argument no list is built, and the base implementation supplies the
        // view.
        if (!getArguments().containsKey("resId"))
            return super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments().containsKey("gravity")) {
            gravity = getArguments().getInt("gravity");
        }
        if (getArguments().containsKey("padding")) {
            // The padding argument is in dp and is converted to pixels; for example, 12 at density
            // 2.0 gives 24 px.
            padding = (int) (getArguments().getInt("padding") * getResources().getDisplayMetrics().density);
        }
        int resId = getArguments().getInt("resId");
        // The value -1 marks that no itemColor argument was given, so the row layout's own text
        // color is used.
        int itemColor = -1;
        if (getArguments().containsKey("itemColor")) {
            itemColor = getArguments().getInt("itemColor");
        }
        View resView = inflater.inflate(resId, container, false);
        // The inflated layout must contain a view with id cancel; itemList is looked up only when
        // items are given.
        resView.findViewById(R.id.cancel).setOnClickListener(this);
        if (getArguments().containsKey("itemList")) {
            Object itemListObj = getArguments().get("itemList");
            List<String> itemList = new ArrayList<>();
            if (itemListObj != null) {
                // Items may come as a string-array resource id, a String array or a List; any
                // other type gives an empty list and no rows.
                if (itemListObj instanceof Integer) {
                    itemList = Arrays.asList(getResources().getStringArray((int) itemListObj));
                } else if (itemListObj instanceof String[]) {
                    itemList = Arrays.asList((String[]) itemListObj);
                } else if (itemListObj instanceof List) {
                    itemList = (List<String>) itemListObj;
                }
            }

            // Titles are read the same way and paired with items by index.
            Object itemTitleListObj = getArguments().get("itemTitleList");
            List<String> itemTitleList = new ArrayList<>();
            if (itemTitleListObj != null) {
                if (itemTitleListObj instanceof Integer) {
                    itemTitleList = Arrays.asList(getResources().getStringArray((int) itemTitleListObj));
                } else if (itemTitleListObj instanceof String[]) {
                    itemTitleList = Arrays.asList((String[]) itemTitleListObj);
                } else if (itemTitleListObj instanceof List) {
                    itemTitleList = (List<String>) itemTitleListObj;
                }
            }

            LinearLayout itemListLinearLayout = (LinearLayout) resView.findViewById(R.id.itemList);
            if (itemList != null && !itemList.isEmpty()) {
                int i = 0;
                for (String item : itemList) {
                    View itemView = inflater.inflate(R.layout.dialog_item, container, false);
                    TextView textView = (TextView) itemView.findViewById(R.id.itemText);
                    textView.setText(item);
                    if (itemColor != -1) {
                        textView.setTextColor(itemColor);
                    }
                    // Items past the end of the title list keep the row layout's default title.
                    if (i < itemTitleList.size()) {
                        String title = itemTitleList.get(i);
                        ((TextView) itemView.findViewById(R.id.itemTitle)).setText(title);
                    }
                    // The tag carries the item text back to onClick.
                    itemView.setTag(item);
                    itemView.setOnClickListener(this);
                    itemListLinearLayout.addView(itemView);
                    // Dividers go only between rows, so three items add two dividers.
                    if (i != itemList.size() - 1) {
                        itemListLinearLayout.addView(getDividerView());
                    }
                    i++;
                }
                // With more than seven items, the container is held at seven and a half rows plus
                // six dividers. For example, 48 px rows and 1 px dividers give 360 + 6 = 366 px,
                // so half of the eighth row shows.
                if (itemList.size() > 7) {
                    View container_view = resView.findViewById(R.id.list_container);
                    ViewGroup.LayoutParams layoutParams = container_view.getLayoutParams();
                    layoutParams.height = (int) (getResources().getDimensionPixelSize(R.dimen.select_dialog_item_height) * (7 + 0.5)) + getResources().getDimensionPixelSize(R.dimen.select_dialog_item_divider_height) * 6;
                    container_view.setLayoutParams(layoutParams);
                }
            }

        }
        return resView;

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Color 0 is fully transparent, so only the inflated layout's own backgrounds are visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        View decorView = window.getDecorView();
        // The converted padding is applied to the decor view on all four sides.
        decorView.setPadding(padding, padding, padding, padding);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        // The window takes the full width and the content's height, anchored by gravity, which
        // defaults to the bottom edge.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
