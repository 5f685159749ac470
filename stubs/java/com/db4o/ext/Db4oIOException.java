// Stand-in for db4o's com.db4o.ext.Db4oIOException: the store's file could not be read or written.
package com.db4o.ext;

/**
 * Extends RuntimeException directly, not db4o's Db4oException.
 */
public class Db4oIOException extends RuntimeException {

	public Db4oIOException(Throwable cause) {
		super(cause);
	}
}
