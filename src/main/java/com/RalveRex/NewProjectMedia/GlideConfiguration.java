package com.RalveRex.NewProjectMedia;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Customize Glide
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
	@Override
	public final void a(GlideBuilder glideBuilder) {
		// Decode images with 32 bits per pixel
		glideBuilder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
