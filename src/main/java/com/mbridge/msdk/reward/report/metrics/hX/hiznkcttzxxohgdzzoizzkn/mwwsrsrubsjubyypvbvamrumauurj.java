/*
 * Holds three public int constants and nothing else; nothing in this project reads them.
 */
package com.mbridge.msdk.reward.report.metrics.hX.hiznkcttzxxohgdzzoizzkn;

public final class mwwsrsrubsjubyypvbvamrumauurj {
    public static final int CQTHXPHJSQ = 379681668;
    public static final int LHJCHNDZLP = -1981737933;
    public static final int WDZDXDQJIO = 535220801;
}
