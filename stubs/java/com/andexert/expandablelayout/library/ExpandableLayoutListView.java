/*
 * Stand-in for ExpandableLayout's ExpandableLayoutListView (com.andexert.expandablelayout.library;
 * replaced together with ExpandableLayoutItem, whose served 1.3 lacks hideByUser()): the list that
 * holds rows with an ExpandableLayoutItem. The app opens and closes rows from its own toggle and
 * keeps each row's state, so the list leaves the rows' items alone and works as a ListView.
 */
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandableLayoutListView extends ListView {

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
