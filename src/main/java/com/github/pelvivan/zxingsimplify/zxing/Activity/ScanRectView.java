/*
 * Draws a red square outline centred in the view. getCropRect computes the square from the view
 * size and a side ratio, and onDraw strokes its four edges with a ratio of 0.6.
 */
package com.github.pelvivan.zxingsimplify.zxing.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

class ScanRectView extends View {

    /**
     * Reused across draws; its colour is set again on every onDraw.
     */
    private Paint mPaint = new Paint();

    public ScanRectView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = getCropRect(getWidth(),getHeight(),0.6);
        mPaint.setColor(Color.RED);
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, mPaint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, mPaint);
        canvas.drawLine(rect.right, rect.bottom, rect.left, rect.bottom, mPaint);
        canvas.drawLine(rect.left,rect.bottom, rect.left, rect.top, mPaint);
    }

    /**
     * The side is the ratio times the smaller of width and height, truncated to int; e.g.
     * 1080x1920 at 0.6 gives side 648, left 216, top 636, right 864, bottom 1284.
     */
    public Rect getCropRect(int canvasWidth, int canvasHeight, double sideLengthRatio) {
        int sideLength = (int) (canvasWidth*sideLengthRatio);
        if(canvasHeight<canvasWidth) {
            sideLength = (int) (canvasHeight*sideLengthRatio);
        }
        int left = (canvasWidth - sideLength)/2;
        int top = (canvasHeight - sideLength)/2;
        int right = left + sideLength;
        int bottom = top + sideLength;
        Rect rect = new Rect(left,top,right,bottom);

        return rect;
    }
}
