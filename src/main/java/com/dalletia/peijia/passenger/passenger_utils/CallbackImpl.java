/*
 * Receives a finished image load from AsyncImageLoader and shows the Drawable in the ImageView
 * given at construction.
 */
package com.dalletia.peijia.passenger.passenger_utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Puts a loaded image into its ImageView. */
public class CallbackImpl implements AsyncImageLoader.ImageCallback {

	private final ImageView imageView;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		// A null Drawable leaves whatever the view already shows.
		if (imageDrawable != null) {
			imageView.setImageDrawable(imageDrawable);
		}
	}
}
