/*
 * Glide module that, while Glide is being built, asks it to decode images with full 32-bit ARGB
 * pixels; registerComponents adds nothing, so Glide's default loaders stay as they are.
 */
package com.RalveRex.NewProjectMedia;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Customize Glide
 */
public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions(Context context, GlideBuilder glideBuilder) {
		// Decode images with 32 bits per pixel
		glideBuilder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public final void registerComponents(Context context, Glide glide) {
	}
}
