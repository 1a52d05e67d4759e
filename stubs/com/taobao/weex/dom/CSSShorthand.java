/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.dom;

/** Four edge values (padding, margin or border widths). */
public class CSSShorthand {

    public enum EDGE {
        TOP, BOTTOM, LEFT, RIGHT, ALL
    }

    private final float[] values = new float[4];

    public CSSShorthand() {
    }

    public CSSShorthand(float[] values) {
        System.arraycopy(values, 0, this.values, 0, Math.min(4, values.length));
    }

    public float get(EDGE edge) {
        return edge == EDGE.ALL ? values[0] : values[edge.ordinal()];
    }

    public void set(EDGE edge, float value) {
        if (edge == EDGE.ALL) {
            for (int i = 0; i < 4; i++) {
                values[i] = value;
            }
        } else {
            values[edge.ordinal()] = value;
        }
    }
}
