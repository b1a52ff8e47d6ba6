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
		// When the attribute is unset, the default is a third of the screen height times density.
		// Integer division comes first: 1920 px at density 3.0 gives 640 * 3.0 = 1920.
		maxHeight = a.getDimensionPixelSize(
				0, (int)(((G.displayMetrics.heightPixels / 3) * (G.displayMetrics.density))));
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
