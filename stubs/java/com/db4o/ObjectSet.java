// Stand-in for db4o's com.db4o.ObjectSet: a query's result, a list that can also be walked with
// hasNext()/next().
package com.db4o;

import java.util.ArrayList;

/**
 * db4o's ObjectSet is an interface; here it is an ArrayList.
 */
public class ObjectSet<T> extends ArrayList<T> {

	private int next;

	public boolean hasNext() {
		return next < size();
	}

	public T next() {
		return get(next++);
	}
}
