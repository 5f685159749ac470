package com.calnelor.android.portal.ver2.util;

import com.calnelor.android.portal.util.YokaLog;

/**
 * The same log calls as YokaLog, for the ver2 classes.
 */
public class YokaLog2 extends YokaLog {
}
