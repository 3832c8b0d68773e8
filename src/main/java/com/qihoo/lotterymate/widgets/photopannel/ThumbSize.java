/*
 * Bundles two public int sizes, named single and multi, taken by the constructor.
 */
package com.qihoo.lotterymate.widgets.photopannel;

public class ThumbSize {

    public ThumbSize(int sizeSingle, int sizeMulti) {
        mSizeSingle = sizeSingle;
        mSizeMulti = sizeMulti; 
    }
    
    public int mSizeSingle;
    public int mSizeMulti;
}
