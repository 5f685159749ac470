// Stand-in for db4o's com.db4o.ext.IncompatibleFileFormatException: the file is not a store the
// stand-in can read.
package com.db4o.ext;

/**
 * Extends RuntimeException directly, not db4o's Db4oException.
 */
public class IncompatibleFileFormatException extends RuntimeException {

	public IncompatibleFileFormatException(Throwable cause) {
		super(cause);
	}
}
