/*
 * Default sentiment colours, given as Android ARGB ints and as hex strings. The *_WITH_ALPHA
 * variants keep the same RGB bits with alpha 0xaa, and WITHOUT_TRANSAPRENCY_BITS sets alpha to
 * zero.
 */
package com.daldanix.beem.commons;

public class Constants {
    /**
     * Same RGB as DEFAUL_SENTIMENT_POSITIVE_COLOR, without the alpha byte.
     */
    public static final String DEFAUL_SENTIMENT_POSITIVE_COLOR_HEX_STRING = "#9AE251";
    public static final int DEFAUL_SENTIMENT_POSITIVE_COLOR = 0xff9ae251;
    public static final int DEFAUL_SENTIMENT_POSITIVE_COLOR_WITH_ALPHA = 0xaa9ae251;
    public static final int DEFAUL_SENTIMENT_POSITIVE_COLOR_WITHOUT_TRANSAPRENCY_BITS = 0x009ae251;
    public static final int DEFAUL_SENTIMENT_NEUTRAL_COLOR = 0xff6FE18B;
    public static final int DEFAUL_SENTIMENT_NEGATIVE_COLOR = 0xff45E0C5;
    public static final int DEFAUL_SENTIMENT_NEGATIVE_COLOR_WITH_ALPHA = 0xaa45E0C5;
    public static final String DEFAUL_SENTIMENT_NEUTRAL_COLOR_HEX_STRING = "#6FE18B";
}
