package com.lanvilix.gridpager;

/**
 * <p>
 * Define some Application global resource id of current application.
 */
public final class R
{
    
    /**
     * <p>
     * layout namespace.
     */
    public static final class layout
    {
        /** layout main */
        public static final int main = 0x7f03003f;
    }
    
    /**
     * <p>
     * stringvalue namespace.
     */
    public static final class string
    {
        /**
         * Define the application name.
         */
        public static final int app_name = 0x7f07005d;
        
        public static final int hello = 0x7f070092;
    }

    public static final class styleable
    {
        public static final int[] GridViewPager =
            {android.R.attr.padding, android.R.attr.paddingLeft,
                android.R.attr.paddingRight, R.attr.gvpColumnNumber,
                R.attr.gvpRowNumber, R.attr.gvpMinCellWidth,
                R.attr.gvpMinCellHeight, R.attr.gvpColumnMargin,
                R.attr.gvpRowMargin, R.attr.pagePaddingLeft,
                R.attr.pagePaddingRight};
        
        public static final int GridViewPager_android_padding = 0;
        
        public static final int GridViewPager_android_paddingLeft = 1;
        
        public static final int GridViewPager_android_paddingRight = 2;
        
        public static final int GridViewPager_gvpColumnMargin = 7;
        
        public static final int GridViewPager_gvpColumnNumber = 3;
        
        public static final int GridViewPager_gvpMinCellHeight = 6;
        
        public static final int GridViewPager_gvpMinCellWidth = 5;
        
        public static final int GridViewPager_gvpRowMargin = 8;
        
        public static final int GridViewPager_gvpRowNumber = 4;
        
        public static final int GridViewPager_pagePaddingLeft = 9;
        
        public static final int GridViewPager_pagePaddingRight = 10;
    }

    public static final class attr
    {
        public static final int gvpColumnMargin = 0x7f01006a;
        
        public static final int gvpColumnNumber = 0x7f010066;
        
        public static final int gvpMinCellHeight = 0x7f010069;
        
        public static final int gvpMinCellWidth = 0x7f010068;
        
        public static final int gvpRowMargin = 0x7f01006b;
        
        public static final int gvpRowNumber = 0x7f010067;
        
        public static final int pagePaddingLeft = 0x7f01006c;
        
        public static final int pagePaddingRight = 0x7f01006d;
    }
}
