package com.garvitra.sqliteeditorlite2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
	private int	maxHeight;
	
	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomScrollView);
		// When the attribute is unset, the default is a third of the screen height, in pixels:
		// 1920 px gives 640.
		maxHeight = a.getDimensionPixelSize(
				R.styleable.CustomScrollView_maxHeight, G.displayMetrics.heightPixels / 3);
		a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The height spec from the parent is ignored, so the view never measures taller than
		// maxHeight.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
