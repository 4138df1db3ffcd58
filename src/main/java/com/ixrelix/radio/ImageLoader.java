package com.ixrelix.radio;

import android.content.res.Resources;
import android.widget.ImageView;

public final class ImageLoader {
	// SKELETON (issue 7)
	public static void loadInto(ImageView view, Resources resources, int drawableId) { }
}
