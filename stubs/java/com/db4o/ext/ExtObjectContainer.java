// Stand-in for db4o's com.db4o.ext.ExtObjectContainer: the extended view of an ObjectContainer.
package com.db4o.ext;

import com.db4o.ObjectContainer;

/**
 * db4o's ExtObjectContainer has many more methods.
 */
public interface ExtObjectContainer extends ObjectContainer {

	boolean isClosed();
}
