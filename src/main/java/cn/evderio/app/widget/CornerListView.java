/*
 * A ListView that only forwards the inflation constructor; its rounded corners come from the
 * layout.
 */
package cn.evderio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 用户中心的圆角列表（圆角背景由布局给出）
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
