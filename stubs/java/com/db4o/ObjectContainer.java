// Stand-in for db4o's com.db4o.ObjectContainer: a store of objects kept in a file.
package com.db4o;

import com.db4o.ext.ExtObjectContainer;
import com.db4o.query.Query;

/**
 * Far fewer methods than db4o's interface, which also has rollback and queryByExample.
 */
public interface ObjectContainer {

	/** Adds the object; an object already stored stays where it is. */
	void store(Object obj);

	/** A query over all stored objects. */
	Query query();

	/** The stored instances of the class, in the order they were stored. */
	<T> ObjectSet<T> query(Class<T> clazz);

	void delete(Object obj);

	/** Writes the stored objects to the file. */
	void commit();

	/** Commits, then closes the store. */
	void close();

	ExtObjectContainer ext();
}
