/*
 * An ImageView built by layout inflation from its context and attributes, with no behaviour of its
 * own.
 */
package com.obroto.proofy.gallerygrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail view of a gallery grid item.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
