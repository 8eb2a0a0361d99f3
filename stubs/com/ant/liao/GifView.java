/*
 * Stand-in for GifView of the com.ant.liao GIF library (a third-party jar no registry serves):
 * only the members the project calls. It shows the given drawable as it is, without animating
 * GIF frames.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	/** How the image is shown while the GIF decodes. */
	public enum GifImageType {
		WAIT_FINISH, SYNC_DECODER, COVER
	}

	private GifImageType gifImageType = GifImageType.SYNC_DECODER;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	public void setGifImageType(GifImageType type) {
		gifImageType = type;
	}
}
