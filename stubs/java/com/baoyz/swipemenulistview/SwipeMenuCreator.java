// Small replacement for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this
// project from what its callers need. It is not the original library.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a new list row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
