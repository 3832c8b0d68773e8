/*
 * Provides the wheel's default look: getMyStyle builds a new WheelStyle with the field defaults
 * each time, so changing one wheel's style leaves other wheels alone.
 */
package com.qihoo.lotterymate.widgets.wheelview;

/**
 * 滚轮样式工厂
 */
public class WheelStyleFractory {

    /**
     * 滚轮样式，尺寸单位为dp，文字单位为sp
     */
    public static class WheelStyle {
        public boolean isCycle = false;
        public int sizeHorPadding = 10;
        /**
         * With 5 rows, WheelView puts 2 rows above the selected row and 2 below it.
         */
        public int visibleItems = 5;
        public int itemHeight = 40;
        public int textSize = 16;
        public int selectTextSize = 18;
        public int textColor = 0xff999999;
        public int selectTextColor = 0xff333333;
        public int lineColor = 0xffdddddd;
    }

    /**
     * 应用默认样式，每次返回新对象
     */
    public static WheelStyle getMyStyle() {
        return new WheelStyle();
    }
}
