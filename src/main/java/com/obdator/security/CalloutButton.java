package com.obdator.security;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.Button;

public class CalloutButton extends Button {
	
	private int calloutBodyHeight;
	private int calloutWidth;
	private int calloutHeight;
	private String calloutText;
	private CalloutColor calloutColor;
	
	private Drawable redBackground;
	private Drawable yellowBackground;
	
	protected CalloutButton() {
		super(null);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Scales down by 100. onDraw() scales back up by 100, so the net scale is 1.
		canvas.scale(0.01f, 0.01f);
		super.draw(canvas);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The button body starts half a callout height below the top.
		int bodyTop = (calloutHeight / 2) + 0;
		
		// Undo the scale applied in draw().
		canvas.scale(100.0f, 100.0f);
		
        Drawable bg = this.getBackground();
        if (bg != null) {	       
	        bg.setBounds(0, bodyTop, getWidth(), getHeight());
	        bg.draw(canvas);
        }
        
        // Measure the button as its body only while it is drawn.
        super.setMeasuredDimension(super.getMeasuredWidth(), this.calloutBodyHeight + 0 - (this.calloutHeight / 2));
        
        // Draw the button into a bitmap, which is then painted below the callout.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight() - bodyTop, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        super.onDraw(bitmapCanvas);
        
        // Restore the full measured height.
        super.setMeasuredDimension(super.getMeasuredWidth(), this.calloutBodyHeight);
        
        // Paints the button contents starting at bodyTop, below the callout strip.
        canvas.drawBitmap(bitmap, 0, bodyTop, null);
        
        // calloutText is null until setCalloutText() is called, so that call must come before the
        // first draw.
        if (this.calloutText.length() > 0) {
        	// Centers the bubble. Width 200 and callout width 80 put the left edge at 60.
        	int bubbleLeftX = (getWidth() - this.calloutWidth) / 2;
        	
    		// Any color other than Red, including null, uses the yellow background.
    		if (this.calloutColor == CalloutColor.Red) {
    			this.redBackground.setBounds(bubbleLeftX, 0, bubbleLeftX + calloutWidth, calloutHeight);
    			this.redBackground.draw(canvas);
    		} else {
    			this.yellowBackground.setBounds(bubbleLeftX, 0, bubbleLeftX + calloutWidth, calloutHeight);
    			this.yellowBackground.draw(canvas);
    		}
    		
    		TextPaint calloutTextPaint = new TextPaint();
    		calloutTextPaint.setTextAlign(Paint.Align.CENTER);
    		calloutTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		calloutTextPaint.setStyle(Paint.Style.FILL);
    		calloutTextPaint.setAntiAlias(true);
    		// Half the callout height, so a 40-pixel callout gets text size 20 and a baseline at
    		// 28.
    		calloutTextPaint.setTextSize(calloutHeight / 2);
    		calloutTextPaint.setColor(Color.WHITE);
    		
    		// Horizontally centered, baseline three quarters down the callout.
    		canvas.drawText(this.calloutText, getWidth() / 2, (calloutHeight * 3) / 4 - 2, calloutTextPaint);
        }
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (this.calloutBodyHeight == 0) {
			// If we haven't been given a height, make room for half of the callout.
			this.calloutBodyHeight = super.getMeasuredHeight() + (this.calloutHeight / 2) + 0;
		} else if (this.calloutBodyHeight < super.getMeasuredHeight()) {
			// Otherwise, grow by the difference between the new and the previous body height.
			this.calloutBodyHeight += super.getMeasuredHeight() + 0 - (this.calloutHeight / 2) - (calloutBodyHeight - (this.calloutHeight / 2) - 0);
		}
		
		super.setMeasuredDimension(super.getMeasuredWidth(), this.calloutBodyHeight);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
	    super.onSizeChanged(w, h, oldw, oldh);
	}	

	public void setCalloutText(String s) {
		// Null becomes empty, and empty text skips the callout in onDraw().
		if (s == null) {
			s = "";
		}
		
		this.calloutText = s;
	}
	
	public void setCalloutColor(CalloutColor color) {
		this.calloutColor = color;
	}
}
