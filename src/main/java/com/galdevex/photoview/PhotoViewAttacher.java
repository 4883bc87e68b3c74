package com.galdevex.photoview;

import android.widget.ImageView;

/**
 * The zoomable photo view helper that the viewer attaches to each loaded picture.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
