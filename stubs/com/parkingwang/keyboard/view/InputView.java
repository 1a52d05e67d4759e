/*
 * Stand-in for the parkingwang vehicle keyboard's InputView (com.parkingwang:keyboard, jcenter only;
 * not served here): a row of plate cells, 7 for an ordinary plate and 8 for a new-energy one, one of
 * them selected. Typed by PopupKeyboard; a tap on a cell selects it.
 */
package com.parkingwang.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputView extends LinearLayout {
    static final int NORMAL_LENGTH = 7;
    static final int NEW_ENERGY_LENGTH = 8;

    private final TextView[] cells = new TextView[NEW_ENERGY_LENGTH];
    private int selected;
    private boolean newEnergy;
    private Runnable onSelect;
    private Runnable onTypeChanged;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < cells.length; i++) {
            final int index = i;
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(18);
            cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(Math.min(index, firstEmpty()));
                    if (onSelect != null) onSelect.run();
                }
            });
            cells[i] = cell;
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        applyType();
        select(0);
    }

    public void setOnSelectListener(Runnable listener) {
        this.onSelect = listener;
    }

    public void setOnTypeChangedListener(Runnable listener) {
        this.onTypeChanged = listener;
    }

    public int length() {
        return newEnergy ? NEW_ENERGY_LENGTH : NORMAL_LENGTH;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public boolean isNewEnergy() {
        return newEnergy;
    }

    public void setNewEnergy(boolean newEnergy) {
        if (this.newEnergy == newEnergy) return;
        this.newEnergy = newEnergy;
        if (!newEnergy) cells[NEW_ENERGY_LENGTH - 1].setText("");
        applyType();
        select(firstEmpty());
        if (onTypeChanged != null) onTypeChanged.run();
    }

    private void applyType() {
        cells[NEW_ENERGY_LENGTH - 1].setVisibility(newEnergy ? VISIBLE : GONE);
    }

    private int firstEmpty() {
        for (int i = 0; i < length(); i++) {
            if (cells[i].getText().length() == 0) return i;
        }
        return length() - 1;
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < cells.length; i++) {
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.WHITE);
            frame.setStroke(i == selected ? 4 : 2, i == selected ? Color.rgb(0x1e, 0x88, 0xe5) : Color.LTGRAY);
            cells[i].setBackground(frame);
        }
    }

    /** Selects the first cell. */
    public void performFirstFieldView() {
        select(0);
    }

    /** Writes text into the selected cell and selects the next one. */
    public void updateSelectedCharAndSelectNext(String text) {
        cells[selected].setText(text == null ? "" : text);
        if (selected < length() - 1) select(selected + 1);
    }

    /** Clears the selected cell, or the one before it when it is empty, and selects that one. */
    public void removeLastChar() {
        if (cells[selected].getText().length() == 0 && selected > 0) select(selected - 1);
        cells[selected].setText("");
    }

    /** Shows a whole plate number; 8 characters make it a new-energy plate. */
    public void updateNumber(String number) {
        String value = number == null ? "" : number;
        setNewEnergy(value.length() >= NEW_ENERGY_LENGTH);
        int i = 0;
        for (int offset = 0; offset < value.length() && i < length(); i++) {
            int end = value.offsetByCodePoints(offset, 1);
            cells[i].setText(value.substring(offset, end));
            offset = end;
        }
        for (; i < cells.length; i++) cells[i].setText("");
        select(Math.min(firstEmpty(), length() - 1));
    }

    public boolean isCompleted() {
        for (int i = 0; i < length(); i++) {
            if (cells[i].getText().length() == 0) return false;
        }
        return true;
    }

    public String getNumber() {
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < length(); i++) number.append(cells[i].getText());
        return number.toString();
    }
}
