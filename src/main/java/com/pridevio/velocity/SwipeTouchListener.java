package com.pridevio.velocity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Subclasses override the onSwipe methods to react to flings in four directions.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    //Detect user swipe screen
    private final GestureDetector detector;

    //Single param constructor
    public SwipeTouchListener(Context context){
        //Register context and create new SwipeGestureListener instance
        detector = new GestureDetector(context, new SwipeGestureListener());
    }

    //Callback on screen touch/swipe detected
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Tells the view whether the event was consumed. Because onDown returns true, every down
        // event is consumed.
        return detector.onTouchEvent(motionEvent);
    }

    //Override onSwipeUp method
    public void onSwipeUp(){
        //Throws a NullPointerException unless overridden
        throw null;
    }

    //Override onSwipeDown method
    public void onSwipeDown(){
        //Logic to execute onSwipeDown event
    }

    //Override onSwipeLeft method
    public void onSwipeLeft(){
        //Logic to execute onSwipeLeft event
    }

    //Override onSwipeRight method
    public void onSwipeRight(){
        //Logic to execute onSwipeRight event
    }

    //Detect user swipe left, right, top and bottom
    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        //Threshold value for X co-ordinate
        private static final int X_THRESHOLD = 100;

        //Threshold value for velocity
        private static final int X_VELOCITY_THRESHOLD = 100;

        //Threshold value for Y co-ordinate
        private static final int Y_THRESHOLD = 100;

        //Threshold value for velocity
        private static final int Y_VELOCITY_THRESHOLD = 100;

        //On touch event detected
        @Override
        public boolean onDown(MotionEvent e) {
            // Must return true; otherwise GestureDetector drops the gesture and onFling is never
            // called.
            return true;
        }

        //On swipe fling event detected
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //Action performed by user
            boolean result = false;
            // An exception from any onSwipe override is caught below and printed. The fling is
            // then reported as not handled.
            try {
                //Calculate coordinates
                float xDiff = e2.getX() - e1.getX();
                float yDiff = e2.getY() - e1.getY();

                //Check if user swipe left or right
                if(Math.abs(xDiff) > Math.abs(yDiff)){
                    //Check if user swipe and exceeds threshold value
                    if(Math.abs(xDiff) > X_THRESHOLD && Math.abs(velocityX) > X_VELOCITY_THRESHOLD){
                        //Check if user swipe right
                        if(xDiff > 0){
                            //User swipe right
                            onSwipeRight();
                        }
                        else{
                            //User swipe left
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }
                else if(Math.abs(yDiff) > Y_THRESHOLD && Math.abs(velocityY) > Y_VELOCITY_THRESHOLD){
                    // Screen Y grows downward, so a positive yDiff is a downward swipe.
                    if(yDiff > 0){
                        //User swipe bottom
                        onSwipeDown();
                    }
                    else{
                        //User swipe top
                        onSwipeUp();
                    }
                    result=true;
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            // Becomes onTouch's return value for the up event.
            return result;
        }
    }
}
