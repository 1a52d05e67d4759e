/*
 * Shows a Weex "option" property as a bar chart on a BarChart host view that fills its parent. The
 * option is a JSON string parsed into ChartBarOptionData. setOption parses it and passes the
 * result to updateChartBar. updateChartBar reads labels, values, colors, font sizes, split-line
 * and tooltip settings, then sets up the axes, marker, data set and horizontal zoom before
 * redrawing. An empty option, or missing labels or values, leaves the chart showing a no-data
 * text. A "height" property resizes the host view directly. Registering a "data" event builds a
 * listener, kept in a shared field, that sends the selected entry's index and value.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.branoro.basecore.ai.b2b.core.util.JsonUtils;
import com.branoro.libui.smart.lib.ui.charting.charts.BarChart;
import com.branoro.libui.smart.lib.ui.charting.components.CommonAxisValueFormatter;
import com.branoro.libui.smart.lib.ui.charting.components.MarkerView;
import com.branoro.libui.smart.lib.ui.charting.components.TextAxisValueFormatter;
import com.branoro.libui.smart.lib.ui.charting.components.XAxis;
import com.branoro.libui.smart.lib.ui.charting.components.XYMarkerView;
import com.branoro.libui.smart.lib.ui.charting.components.YAxis;
import com.branoro.libui.smart.lib.ui.charting.data.BarData;
import com.branoro.libui.smart.lib.ui.charting.data.BarDataSet;
import com.branoro.libui.smart.lib.ui.charting.data.BarEntry;
import com.branoro.libui.smart.lib.ui.charting.data.ChartBarOptionData;
import com.branoro.libui.smart.lib.ui.charting.data.Entry;
import com.branoro.libui.smart.lib.ui.charting.highlight.Highlight;
import com.branoro.libui.smart.lib.ui.charting.listener.OnChartValueSelectedListener;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 柱状图
 */
@Component(lazyload = false)
public class MSmartWXChartBar extends WXComponent<BarChart> {

    /**
     * Null until a "data" event is registered while a host view exists, and built only once.
     */
    public OnChartValueSelectedListener mListener;

    public MSmartWXChartBar(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public MSmartWXChartBar(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }


    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        if (event != null && event.equals("data")) {
            if (getHostView() != null) {
                if (mListener == null) {
                    mListener = new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            // The index is the entry's x, which is the bar position given when the
                            // BarEntry was created in updateChartBar, sent as a float.
                            Map<String, Object> params = new HashMap<>(2);
                            params.put("index", e.getX());
                            params.put("value", e.getY());
                            fireEvent("data", params);
                            LogUtils.i("BarChart onValueSelected fireEvent " + " index : " + e.getX() + " , value : " + e.getY());
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    };
                }
            }
        }
    }


    @WXComponentProp(name = "option")
    public void setOption(String option) {
        LogUtils.i("setOption" , "option : " + option);
        // Stays null for an empty string, which sends updateChartBar down its no-data path.
        ChartBarOptionData data = null;
        if (!TextUtils.isEmpty(option)) {
            data =  JsonUtils.fromJson(option,ChartBarOptionData.class);
        }
        updateChartBar(data);
    }


    @Override
    public boolean setProperty(String key, Object param) {
        LogUtils.i("MSmartWXChartBar" , "setProperty key "  + key + " , param  : " + param);
        switch (key) {
            case "option":
                 // A missing or non-string value becomes an empty string, so setOption passes null
                 // on to updateChartBar.
                 setOption(WXUtils.getString(param, "" ));
                break;
            case "height": {
                if (!TextUtils.isEmpty(param.toString())) {
                    try {
                        // The parsed number is used as a raw pixel height, truncated to int. Zero,
                        // negative or unparsable values leave the height unchanged. Example:
                        // "180.7" sets a height of 180.
                        float height = Float.valueOf(param.toString());
                        if (height > 0) {
                            getHostView().getLayoutParams().height = (int) height;
                            getHostView().invalidate();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                return super.setProperty(key, param);
        }
        // Both handled keys return true so the base class does not process them again.
        return true;
    }

    @Override
    public BarChart initComponentHostView(@NonNull Context context) {
        BarChart chartBar = new BarChart(context);
        // The chart fills its parent, and a later "height" property replaces only the height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        chartBar.setLayoutParams(layoutParams);
        LogUtils.i("MSmartWXChartBar" , "initComponentHostView ==============" + chartBar.hashCode());
        return chartBar;
    }


    /**
     * Horizontal zoom per bar is 0.15 × 16 / 18 ≈ 0.1333, so six bars give a scale of 0.8 and nine
     * bars give 1.2.
     */
    public float scalePercent = 0.15f * 16f / 18f;
    /**
     * The scale grows linearly with the bar count. Up to seven bars it is below 1 (7 × 0.1333 ≈
     * 0.93), and from eight bars it is above 1 (≈ 1.07).
     */
    private float scaleNum(int num) {
        float scale = scalePercent * num;
        return scale;
    }

    private void updateChartBar(ChartBarOptionData optionData) {
        LogUtils.i("MSmartWXChartBar" , "updateChartBar " + optionData );
        BarChart chart = getHostView();

        // A null option only sets the no-data text and returns, so data set by an earlier update
        // is not cleared here.
        if (optionData == null) {
            chart.setNoDataText("暂无数据");
            return;
        }

        int gridColor = 0;
        boolean splitLineShow = false;


        if (!TextUtils.isEmpty(optionData.axis.style.backgroundColor)) {
            try {
                Color.parseColor(optionData.axis.style.backgroundColor);
            }catch (Exception e){
                e.printStackTrace();
            }
        }




        final List<String> xlabel = optionData.x.label;
        List<Float> dataValue = optionData.y.value;

        // Both lists must be non-null and non-empty; otherwise only the no-data text is set.
        if (xlabel == null || xlabel.isEmpty() || dataValue == null || dataValue.isEmpty()) {
            chart.setNoDataText("暂无数据");
            return;
        }
        // Pads both lists in place to at least six entries with blank labels and zero values. For
        // example, three inputs become six bars, and the last three are empty and unlabeled. This
        // changes the lists held by the parsed option object.
        for (int i = xlabel.size(); i < 6; i++) {
            xlabel.add("");
            dataValue.add(0f);
        }

        int valueLength = xlabel.size();
        //data
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();

        final TextAxisValueFormatter xAxisFormatter = new TextAxisValueFormatter(xlabel);

        // Both extremes start at zero, so maxYValue is never negative and minYValue is never
        // positive.
        float maxYValue = 0.0f;
        float minYValue = 0f;
        for (int i = 0; i < valueLength; i++) {
            float val = dataValue.get(i);
            values.add(new BarEntry(i, val));

            if (val > maxYValue) {
                maxYValue = val;
            }

            if (val < minYValue) {
                minYValue = val;
            }
        }

        // Clears the placeholder text, since real data is set at the end of this method.
        chart.setNoDataText("");
        // Removes any selection listener from the chart before it is set up again.
        chart.setOnChartValueSelectedListener(null);

        // color
        int color = 0;
        int activeColor = 0;
        // Both colors share one try block. If the first parse throws, the second is skipped, and
        // any color left unparsed stays 0, the fully transparent color int.
        try {
            color = Color.parseColor(optionData.y.style.color);
            activeColor = Color.parseColor(optionData.y.activeStyle.color);;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int toolTipColor = 0;
        int tooltipFontSize = 0;
        // A failed parse skips the rest of the block, so the tooltip color or font size can stay
        // 0. Fractional font sizes are truncated.
        try {
             toolTipColor = Color.parseColor(optionData.tooltip.style.color);
             Color.parseColor(optionData.tooltip.style.backgroundColor);
            tooltipFontSize = (int)optionData.tooltip.style.fontSize;
        }catch (Exception e){
            e.printStackTrace();
        }

        boolean showToolTips = optionData.tooltip.show;


        int labelColor = 0;
        try {
            labelColor = Color.parseColor(optionData.label.style.color);
            Color.parseColor(optionData.label.style.color);
        }catch (Exception e){
            e.printStackTrace();
        }


        // Both axes take their label color and size from the same label style.
        int xLabelFontSize = (int)optionData.label.style.fontSize;
        int  yLabelColor = 0;

        try {
            yLabelColor = Color.parseColor(optionData.label.style.color);
        }catch (Exception e){
            e.printStackTrace();
        }

        int yLabelFontSize = (int)optionData.label.style.fontSize;


        // grid
        try {
            gridColor = Color.parseColor(optionData.splitLine.style.boderColor);
        }catch (Exception e){
            e.printStackTrace();
        }

        float gridLineWidth = (float)optionData.splitLine.style.opacity;
        splitLineShow = optionData.splitLine.show;

        // A maximum below 1.25 gets fewer y labels: 0.8 gives (int)0.8 + 1 = 1, and 1.2 gives 2.
        // Any larger maximum keeps 4.
        int labelCount = 4;
        if (maxYValue < 1.25) {
            labelCount = (int) (maxYValue) + 1;
        }

        chart.setPinchZoom(true);
        chart.setDrawBarShadow(false);

        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        chart.setDrawBarShadow(false);

        chart.setDrawGridBackground(false);
        chart.setScaleEnabled(false);



        // 坐标轴处理 格式化
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f); // only intervals of 1
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        xAxis.setTextColor(labelColor);
        xAxis.setTextSize(xLabelFontSize);

        CommonAxisValueFormatter custom = new CommonAxisValueFormatter(labelCount);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(labelCount, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        leftAxis.setSpaceTop(10f);
        leftAxis.setSpaceBottom(0f);
        // The y axis starts at zero with no bottom spacing and a top spacing of 10.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.TRANSPARENT);

        // Overrides the unconditional true set just above, so the split-line show flag alone
        // decides whether horizontal grid lines are drawn.
        leftAxis.setDrawGridLines(splitLineShow);
        leftAxis.setGridColor(gridColor);
        leftAxis.setTextColor(yLabelColor);
        leftAxis.setTextSize(yLabelFontSize);

        YAxis rightAxis = chart.getAxisRight();

        rightAxis.setEnabled(false);


        chart.getLegend().setEnabled(false);


        // marker
        if (showToolTips) {
            MarkerView mv = new XYMarkerView(chart.getContext(), toolTipColor , tooltipFontSize , optionData.y.unit );
            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv); // Set the marker to the chart

        }



        // 设置数据完成
        BarDataSet dataSet = new BarDataSet(values, "Data Set");
        dataSet.setColor(color);
        dataSet.setHighLightColor(activeColor);
        dataSet.setDrawValues(false);

        BarData data = new BarData(dataSet);
        if (valueLength < 6) {
            data.setBarWidth(0.04f * valueLength);
        } else {
            data.setBarWidth(0.25f);
        }

        // 根据数据量计算 缩放比例
        Matrix m = new Matrix();
        m.postScale(scaleNum(valueLength), 1f);
        chart.getViewPortHandler().refresh(m, chart, false);

        chart.setData(data);
        chart.invalidate();
    }



}
