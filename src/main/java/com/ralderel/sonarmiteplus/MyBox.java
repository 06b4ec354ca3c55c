/*
 * Draws a scrolling depth chart on a mutable copy of a graph bitmap, scaled over the whole view.
 * Each MoveIt() call shifts the middle three-quarters of the copy left by one pixel, and
 * TickMark() then draws the latest depth at the right edge of that band. It also draws time ticks
 * every 10 and 100 calls. UpdateDepth() sets the depth drawn on the next call; depth, ylast and
 * maxdepth are static and shared by all instances.
 */
package com.ralderel.sonarmiteplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MyBox  extends View 
{
	public int orgWidth;
	public int orgHeight;
	public int[] pixels;
	public static boolean first = true;
	public static double depth = 0.0;
	public static float ylast = 0;
	/**
	 * Depth that maps to the bottom of the bitmap; deeper readings are clamped to it.
	 */
	public static float maxdepth = 10.0f;
	
	 public Bitmap bmp2, bmp = BitmapFactory.decodeResource(getResources(), R.drawable.graph10); 
	 public int viewWidth = 200;
	 public int viewHeight = 200;
	 
	 public int count = 0;
	 
	 public int lhs = 100;
	 public int rhs = 500;
	 
	  public MyBox(Context context ) 
	  { 
        super(context); 
        Reload();
      } 
	
	  public MyBox(Context context, AttributeSet attrs) 
	  {
		  super(context, attrs);  
	      Reload();
	  }
	  
	  public MyBox(Context context, AttributeSet attrs, int defStyle) 
	  {
		    super(context, attrs, defStyle); 
		    Reload();
	  } 
	
	        
	protected void onDraw(Canvas canvas) 
	 {
		 Paint circlePaint = new Paint();
		 
		 Rect src = new Rect(0, 0, bmp2.getWidth()-1, bmp2.getHeight()-1); 
		 Rect dst = new Rect(0, 0, canvas.getWidth()-1, canvas.getHeight()-1);
		    
		 canvas.drawBitmap(bmp2, src, dst, circlePaint); 
    }

	public void MoveIt()
	{
		  // Example: width 800 gives lhs 100, rhs 700 and k 601 columns.
		  rhs = orgWidth*7/8;
		  lhs = orgWidth/8;
		  
          int k = rhs - lhs + 1;
		  
		  // Copies columns lhs+1 to rhs+1 for every row; pixels is sized in Reload() to hold the
		  // lhs offset plus k columns per row.
		  bmp2.getPixels(pixels,lhs,k,lhs+1,0,k,orgHeight);//source
		  
		  // Writing them back one column further left scrolls the band by one pixel before the new
		  // point is drawn.
		  bmp2.setPixels(pixels,lhs,k,lhs,0,k,orgHeight);//destination
		  
		  TickMark();
		  
		  count++;
	}
	
	public void Reload()
	{
		// setPixels and the Canvas in TickMark() need a mutable bitmap, so a mutable copy is drawn
		// on instead of the decoded one.
		bmp2 = bmp.copy(bmp.getConfig(), true); 
		orgWidth = bmp2.getWidth();
		orgHeight = bmp2.getHeight();
		pixels = new int[(orgWidth+1)*orgHeight];
		count = 0;
		invalidate();
	}

	public void UpdateDepth(double d)
	{
		if(d > maxdepth)
			depth = maxdepth;
		else
			depth = d;
	}
	
	public void TickMark() 
	{
		 Canvas canvas = new Canvas(bmp2);
	     
	     int right = canvas.getWidth()*7/8;
	     
	     if(depth > maxdepth)
	    	 depth = maxdepth;
	     
	     //draw the tick mark
         float y = (float) (orgHeight*depth/maxdepth);
	     	     
	     Paint circlePaint = new Paint();
	     
         circlePaint.setStrokeWidth(1.0f);
         circlePaint.setColor(Color.BLACK);

         circlePaint.setStrokeWidth(2.0f);
	     
	     // Skipped when count is 0, so the first point after Reload() is not joined to a stale
	     // ylast.
	     if(count > 0)
	     {
         canvas.drawLine(right-2, ylast, right ,y, circlePaint);
	     }
	         
	     ylast = y;
	     
         circlePaint.setStrokeWidth(4.0f);
	        
	     // When count is a multiple of 100, both ticks draw, the taller one over the shorter.
	     if((count % 10) == 0)
	     {
	        canvas.drawLine(right-10, orgHeight-15, right-10, orgHeight - 1, circlePaint);
	     }
	     
	     if((count % 100) == 0)
	     {
	        canvas.drawLine(right-10, orgHeight-25, right-10, orgHeight - 1, circlePaint);
	     }
	}
	protected void onMeasure(int wSpec, int hSpec) 
	{
        setMeasuredDimension(wSpec, hSpec);
    }

    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) 
    {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        viewWidth = xNew;
        viewHeight = yNew;
    }
}
