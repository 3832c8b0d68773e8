/*
 * Describes the image behind one grid cell: either a thumbnail URI with an original URI, or an
 * Android resource id. The string constructors take the Scheme from the thumbnail URI through
 * Scheme.ofUri. The resource constructor fixes the Scheme at Scheme.RES, leaves both URIs empty
 * and stores the id, and getScheme reports which kind a cell holds.
 */
package com.qihoo.lotterymate.widgets.photopannel;

import com.qihoo.lotterymate.utils.Scheme;

/**
 * 照片网格内的数据类，保存每项都应该使用的数据
 * 
 */
public class ThumbData {

    public static final String URL_TEST1 = "http://img4.duitang.com/uploads/item/201408/24/20140824115105_nKBWG.thumb.700_0.jpeg";
    public static final String URL_TEST2 = "http://ww4.sinaimg.cn/bmiddle/9e5389bbjw1er7l02oblyj20l00egwgj.jpg";
    public static final String URL_TEST3 = "http://ww2.sinaimg.cn/bmiddle/9e5389bbjw1er7l035ozgj20lr0eygna.jpg";
    public static final String URL_TEST4 = "http://ww1.sinaimg.cn/bmiddle/9e5389bbjw1er7l04k6jij20mt0eljtv.jpg";
    public static final String URL_TEST5 = "http://ww3.sinaimg.cn/bmiddle/9e5389bbjw1er7l03ynuaj20n90exq4b.jpg";
    public static final String URL_TEST6 = "http://ww4.sinaimg.cn/bmiddle/9e5389bbjw1er7l050uldj20p00gotc9.jpg";
    public static final String URL_TEST7 = "http://ww1.sinaimg.cn/bmiddle/9e5389bbjw1er7l064uk7j20h60cfdhg.jpg";
    public static final String URL_TEST8 = "http://ww1.sinaimg.cn/bmiddle/9e5389bbjw1er7l05t394j20hs0bu0u8.jpg";
    public static final String URL_TEST9 = "http://ww3.sinaimg.cn/bmiddle/9e5389bbjw1er7m6kmy9kj20ha0cg751.jpg";
    public static final String URL_TEST10 = "http://ww1.sinaimg.cn/bmiddle/7049c17bjw1er7i1r3nlmj20io0ajacl.jpg";
    
    /**
     * Each URL_THUMB_TEST constant matches the URL_TEST constant of the same number except for one
     * path segment, and the first pair is identical, so a pair can be given to the two-argument
     * constructor as thumbnail and original.
     */
    public static final String URL_THUMB_TEST1 = "http://img4.duitang.com/uploads/item/201408/24/20140824115105_nKBWG.thumb.700_0.jpeg";
    public static final String URL_THUMB_TEST2 = "http://ww4.sinaimg.cn/square/9e5389bbjw1er7l02oblyj20l00egwgj.jpg";
    public static final String URL_THUMB_TEST3 = "http://ww2.sinaimg.cn/square/9e5389bbjw1er7l035ozgj20lr0eygna.jpg";
    public static final String URL_THUMB_TEST4 = "http://ww1.sinaimg.cn/square/9e5389bbjw1er7l04k6jij20mt0eljtv.jpg";
    public static final String URL_THUMB_TEST5 = "http://ww3.sinaimg.cn/square/9e5389bbjw1er7l03ynuaj20n90exq4b.jpg";
    public static final String URL_THUMB_TEST6 = "http://ww4.sinaimg.cn/square/9e5389bbjw1er7l050uldj20p00gotc9.jpg";
    public static final String URL_THUMB_TEST7 = "http://ww1.sinaimg.cn/square/9e5389bbjw1er7l064uk7j20h60cfdhg.jpg";
    public static final String URL_THUMB_TEST8 = "http://ww1.sinaimg.cn/square/9e5389bbjw1er7l05t394j20hs0bu0u8.jpg";
    public static final String URL_THUMB_TEST9 = "http://ww3.sinaimg.cn/square/9e5389bbjw1er7m6kmy9kj20ha0cg751.jpg";
    public static final String URL_THUMB_TEST10 = "http://ww1.sinaimg.cn/thumbnail/7049c17bjw1er7i1r3nlmj20io0ajacl.jpg";
    
    public String mThumbUri;
    public String mOrginUri;
    /**
     * Holds -1 for URI-based items; the resource constructor stores whatever id it is given.
     */
    public int mResId;
    private Scheme mScheme;
    
    public ThumbData(String src) {
        mThumbUri = src;
        mOrginUri = src;
        mResId = -1;
        mScheme = Scheme.ofUri(src);
    }
    
    /**
     * Chains to the one-argument constructor, so the Scheme comes from thumbUri, not orginUri:
     * ThumbData("a", "b") keeps "a" as thumbnail, "b" as original, and the scheme of "a".
     */
    public ThumbData(String thumbUri, String orginUri) {
        this(thumbUri);
        mOrginUri = orginUri;
    }
    
    public ThumbData(int resId) {
        // URIs are empty strings rather than null, so string methods called on them for a resource
        // item do not meet null.
        mThumbUri = "";
        mOrginUri = "";
        mResId = resId;
        mScheme = Scheme.RES;
    }

    public Scheme getScheme() {
        return mScheme;
    }
}
