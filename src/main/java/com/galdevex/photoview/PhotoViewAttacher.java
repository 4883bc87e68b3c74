package com.galdevex.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the zoomable photo view helper that the viewer attaches to each loaded picture.
 * The picture keeps the ImageView's own scale type; pinch zoom is not provided.
 */
public class PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
	}
}
