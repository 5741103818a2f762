/*
 * Re-exports the app's generated drawable id under the helper's package for code there to read.
 */
package com.plugin.sharehelper;

import com.belribex.coloring_girl.R;

/** Drawable ids that the share helper reads. */
public final class DrawableRes {
    public static final int share_icon = R.drawable.share_icon;
}
