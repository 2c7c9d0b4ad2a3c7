/*
 * Runs a frame-by-frame animation on an ImageView through static state. bind sets the animation
 * resource as the view's background and keeps its AnimationDrawable, and start and stop then run
 * or halt it. Calling start or stop before any bind does nothing.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zalrino.sunnytasktea.R;

/**
 * 逐帧动画
 * 
 */
public class FrameView extends View {

	/**
	 * These are static, so only the ImageView most recently passed to bind is animated.
	 */
	static ImageView mImageView;
	static AnimationDrawable mAnimationDrawable;
	static Context mContext;

	public FrameView(Context context) {
		super(context);
	}

	public static void bind(ImageView imageView, Context context) {

		mContext = context;
		mImageView = imageView;
		mImageView.setBackgroundResource(R.anim.frameanimation);
		mAnimationDrawable = (AnimationDrawable) mImageView.getBackground();

	}

	public static void start() {

		if (mAnimationDrawable != null) {
			mAnimationDrawable.start();
		}

	}
	
	public static void stop() {
		
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
		}
		
	}
}
