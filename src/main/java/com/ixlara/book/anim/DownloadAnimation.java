/*
 * Animates a view so it flies off along a camera translation while spinning a full turn in the
 * plane and shrinking from full size to nothing. Each frame rebuilds the transformation matrix
 * from the camera's translation and Z rotation, then applies the scale, then shifts the origin to
 * the view's centre. The travel distances come from setAnimationView if it is called before
 * initialize, which measures two views on screen; otherwise initialize fills in defaults from the
 * view and parent sizes.
 */
package com.ixlara.book.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DownloadAnimation extends Animation {
	private float mFromX = 1.0f;
	private float mToX = 0.0f;
	private float mFromY = 1.0f;
	private float mToY = 0.0f;
	private float fromDegrees=0;
	private float toDegrees=360;
	/**
	 * Set by setAnimationView so that initialize keeps the measured distances instead of
	 * overwriting them with defaults.
	 */
	private boolean isSetDistance=false;
	private float translateDistanceX;
	private float translateDistanceY;
	private float translateDistanceZ;
	private float mPivotX;
	private float mPivotY;
	private View mtartgetView;
	
	public DownloadAnimation(View view)
	{
		mtartgetView=view;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		Matrix matrix=transformation.getMatrix();
		
		// Linear angle from the interpolated progress; at interpolatedTime 0.5 this is 0 + 360 *
		// 0.5 = 180 degrees.
		float degrees=fromDegrees+(toDegrees-fromDegrees)*interpolatedTime;
		Camera camera=new Camera();
		camera.save();
		// Translation grows linearly from nothing to the full distance, so the view starts in
		// place and ends offset by the whole distance.
		camera.translate(translateDistanceX*interpolatedTime, translateDistanceY*interpolatedTime, translateDistanceZ*interpolatedTime);
		camera.rotateZ(degrees);
		// Writes the camera state into the transformation's own matrix, replacing whatever it
		// held, so the later pre/post calls build on this frame's camera result.
		camera.getMatrix(matrix);
		camera.restore();
		
		// Scale runs from 1 down to 0; at interpolatedTime 0.25 it is 1 + (0 - 1) * 0.25 = 0.75.
		float scaleX=getScaleFactor(mFromX, mToX, interpolatedTime);
		float scaleY=getScaleFactor(mFromY, mToY, interpolatedTime);
		
		if(mPivotX==0 && mPivotY==0)
			matrix.preScale(scaleX, scaleY);
		else
			matrix.preScale(scaleX, scaleY, mPivotX, mPivotY);
		
		mtartgetView.invalidate();
		// Moving the origin to the view's centre before, and back after, makes rotation and
		// scaling pivot on the centre rather than the top-left corner.
		matrix.preTranslate(-mtartgetView.getWidth()/2, -mtartgetView.getHeight()/2);
		matrix.postTranslate(mtartgetView.getWidth()/2, mtartgetView.getHeight()/2);
		
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);		
		if(!isSetDistance)
		{
			translateDistanceX=parentWidth;
			// Defaults: X is the parent width, Y is 70 plus half the view height, and Z is 100
			// when the parent is wider than tall, otherwise 150.
			translateDistanceY=70+height/2;
			if(parentWidth>parentHeight)
				translateDistanceZ=100;
			else
				translateDistanceZ=150;
		}
	}

	private float getScaleFactor(float from, float to, float interpolatedTime) {
		if (from == 1.0f && to == 1.0f) {
            return 1.0f;
        }
        return from + ((to - from) * interpolatedTime);
	}	
	
	public void setAnimationView(View target,View bookViews)
	{
		// With either view missing the flag stays false, so initialize falls back to its default
		// distances.
		if(target==null || bookViews==null)
			return;
		isSetDistance=true;
		
        int[] targetLocation=new int[2];
        target.getLocationOnScreen(targetLocation);
        int[] bookViewLocation=new int[2];
		int bookViewHeight=bookViews.getHeight();
        bookViews.getLocationOnScreen(bookViewLocation);

        translateDistanceX=bookViewLocation[0]-targetLocation[0];
        translateDistanceY=targetLocation[1]-bookViewLocation[1];
        // Pushes Y a further half book-view height in the direction of travel; with target y 500,
        // book y 200 and height 100, Y becomes 300 + 50 = 350.
        translateDistanceY+=(translateDistanceY>0?bookViewHeight/2:-bookViewHeight/2);
	}

}
