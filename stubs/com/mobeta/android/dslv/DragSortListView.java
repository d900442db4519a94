/* Stand-in for the DragSortListView library: a plain ListView that keeps the drop listener the app
 * hands it. A drag that ends moves the item from its place to the one it was let go at, which the
 * library reports through the listener; here no touch drags, so the listener is only kept. */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {
	private DropListener dropListener;

	public interface DropListener {
		void drop(int from, int to);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}
}
