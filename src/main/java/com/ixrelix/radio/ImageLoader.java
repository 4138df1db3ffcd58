package com.ixrelix.radio;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a drawable resource into an image view, such as a screen's background image.
 */
public final class ImageLoader {

	private ImageLoader() {
	}

	public static void loadInto(ImageView view, Resources resources, int drawableId) {
		view.setImageDrawable(resources.getDrawable(drawableId));
	}
}
