/*
 * Re-exports the app's generated string ids for the QQ and WeChat app ids; WXEntryActivity reads
 * wx_app_id from here.
 */
package com.plugin.sharehelper;

import com.belribex.coloring_girl.R;

/** String ids that the share helper reads. */
public final class StringRes {
    public static final int qq_app_id = R.string.qq_app_id;
    public static final int wx_app_id = R.string.wx_app_id;
}
