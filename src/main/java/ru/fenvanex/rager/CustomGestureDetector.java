/*
 * Turns horizontal flings on the comic viewer into next or previous navigation, ignoring swipes
 * that drift too far vertically, travel too short a distance or move too slowly.
 */
package ru.fenvanex.rager;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
	
	WebViewRager mRager;
    private static final int SWIPE_MIN_DISTANCE = 140;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 1050;
    
    CustomGestureDetector(WebViewRager view){
    	mRager = view;
    }
    
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { 	
		
			Log.d("Speed",""+velocityX);
    		
        try {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;

            // For example, a start x of 500 and an end x of 300 gives 200 > 140, and with a
            // velocity of 1200 this shows the next comic.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	if(!mRager.mDisconnected) mRager.showNextComics();
            }  
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	if(!mRager.mDisconnected) mRager.showPrevComics();
            }
        } 
        catch (Exception e) {
          
        }
        // Always false, so the fling is never reported as consumed.
        return false;
	}
	

}
