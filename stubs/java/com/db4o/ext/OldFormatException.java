// Stand-in for db4o's com.db4o.ext.OldFormatException: the file is of an older format.
// NewsFavoritesDB catches it; the stand-in store never throws it.
package com.db4o.ext;

/**
 * Extends RuntimeException directly, not db4o's Db4oException.
 */
public class OldFormatException extends RuntimeException {
}
