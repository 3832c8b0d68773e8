/*
 * Holds the sizing rules that PhotoPanel reads on every measure and layout pass, plus the add-tile
 * rule used by setThumbData. It maps a panel type and image count to a cell size, a height cap, a
 * column count and a row count. Sizes come from the enum's base values scaled through
 * ViewConfig.getScaledSize, and every result is cut to an int.
 */
package com.qihoo.lotterymate.widgets.photopannel;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.Scheme;
import com.qihoo.lotterymate.utils.ViewConfig;

import java.util.List;

public class PhotoPanelUtils {

    /**
     * For detail and flow, more than one image caps at the multi size and zero or one at the
     * single max height; publish always uses the single max height. For example, one image gives
     * scaled 131 for flow and scaled 960 for detail.
     */
    public static int getMaxHeight(PhotoPanelUtils.PhotoPanelType panelType, int childCount) {
        float result = 0;
        switch (panelType) {
            case PANEL_FOR_DETAIL:
            case PANEL_FOR_FLOW:
                if (childCount > 1) {
                    result = panelType.getSizeMulti();
                } else {
                    result = panelType.getSizeSingleMaxHeight();
                }
                break;
            case PANEL_FOR_PUBLISH:
                result = panelType.getSizeSingleMaxHeight();
                break;
            default:
                break;
        }
        return (int) result;
    }

    /**
     * Publish always uses the multi size, so photos and the add tile are equal squares. A detail
     * width wider than the screen becomes screen width minus 16 scaled units; for example, 600 on
     * a 540 screen gives 524 if 16 scales to 16.
     */
    public static int getSize(PhotoPanelUtils.PhotoPanelType panelType, int childCount) {
        float result = 0;
        switch (panelType) {
            // 此处需要区分 ONE_IMAGE 还是 MULTI_IMAGE
            case PANEL_FOR_DETAIL:
                if (childCount > 1) {
                    result = panelType.getSizeMulti();
                } else {
                    result = panelType.getSizeSingle();
                }
                if (result > ViewConfig.getScreenWidth()) {
                    result = ViewConfig.getScreenWidth() - ViewConfig.getScaledSize(16);
                }
                break;
            case PANEL_FOR_FLOW:
                if (childCount > 1) {
                    result = panelType.getSizeMulti();
                } else {
                    result = panelType.getSizeSingle();
                }
                break;
            case PANEL_FOR_PUBLISH:
                result = panelType.getSizeMulti();
                break;
            default:
                break;
        }
        return (int) result;
    }

    /**
     * For detail and flow, 4 images form a 2x2 grid, 5 to 9 use 3 columns, and 0 to 3 use one
     * column per image, which gives 0 when empty. Publish caps at 3 without the 4 rule.
     */
    public static int getColumns(PhotoPanelUtils.PhotoPanelType panelType, int childCount) {
        int result = 1;
        switch (panelType) {
            case PANEL_FOR_DETAIL:
            case PANEL_FOR_FLOW:
                // 此处需要区分 ONE_IMAGE 还是 MULTI_IMAGE
                if (childCount == 4) {
                    result = 2;
                } else if (childCount > 3) {
                    result = 3;
                } else {
                    result = childCount;
                }
                break;
            case PANEL_FOR_PUBLISH:
                if (childCount > 3) {
                    result = 3;
                } else {
                    result = childCount;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Rounds count/3 up from 3 images onward, e.g. 7 gives 2 plus 1 = 3. Below 3, including 0, the
     * result is 1; 4 gives 2 for every type.
     */
    public static int getRows(PhotoPanelUtils.PhotoPanelType panelType, int childCount) {
        int result = 1;
        switch (panelType) {
            case PANEL_FOR_DETAIL:
            case PANEL_FOR_FLOW:
                // 此处需要区分 ONE_IMAGE 还是 MULTI_IMAGE
                if (childCount == 4) {
                    result = 2;
                } else if (childCount >= 3) {
                    result = childCount / 3;
                    if (childCount % 3 != 0) {
                        result++;
                    }
                }
                break;
            case PANEL_FOR_PUBLISH:
                if (childCount >= 3) {
                    result = childCount / 3;
                    if (childCount % 3 != 0) {
                        result++;
                    }
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Changes the list in place. For publish, the add tile is appended only when the list is
     * non-empty and below MAX_CHILD_COUNT; other types are left unchanged.
     */
    public static void updateThumbData(PhotoPanelUtils.PhotoPanelType panelType,
                                       List<ThumbData> listData) {
        switch (panelType) {
            case PANEL_FOR_PUBLISH:
                if (listData.size() != PhotoPanel.MAX_CHILD_COUNT && listData.size() > 0) {
                    // 如果没有到达最大值则添加一个add button
                    listData.add(new ThumbData(R.drawable.photo_panel_add));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the id's decimal text to Scheme.DRAWABLE.wrap.
     */
    public static String getDrawableName(int resId) {
        return Scheme.DRAWABLE.wrap(resId + "");
    }

    public static String getFileName(String path) {
        return Scheme.FILE.wrap(path);
    }

    /**
     * Base values are stored unscaled, and each getter scales them at call time, so no scaled size
     * is cached here.
     */
    public enum PhotoPanelType {
        //参数依次为单图宽、单图最大高、多图尺寸
        PANEL_FOR_FLOW(131, 131, 94), PANEL_FOR_DETAIL(576, 960, 94), PANEL_FOR_PUBLISH(94, 94, 94);
        private int sizeSingle;

        private int sizeSingleMaxHeight;
        private int sizeMulti;

        private PhotoPanelType(int sizeSingle, int sizeSingleMaxHeight, int sizeMulti) {
            this.sizeSingle = sizeSingle;
            this.sizeSingleMaxHeight = sizeSingleMaxHeight;
            this.sizeMulti = sizeMulti;
        }

        public float getSizeSingle() {
            // 此处需要根据屏幕大小适配
            return ViewConfig.getScaledSize(sizeSingle);
        }

        public float getSizeSingleMaxHeight() {
            // 此处需要根据屏幕大小适配
            return ViewConfig.getScaledSize(sizeSingleMaxHeight);
        }

        /**
         * Among the three constants, only detail (576 vs 960) returns true.
         */
        public boolean needCalcSingleHeight() {
            return sizeSingle != sizeSingleMaxHeight;
        }

        public float getSizeMulti() {
            // 此处需要根据屏幕大小适配
            return ViewConfig.getScaledSize(sizeMulti);
        }
    }
}
