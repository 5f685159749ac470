// Stand-in for db4o's com.db4o.ext.DatabaseReadOnlyException: a write to a read-only store.
// NewsFavoritesDB catches it; the stand-in store never throws it.
package com.db4o.ext;

/**
 * Extends RuntimeException directly, not db4o's Db4oException.
 */
public class DatabaseReadOnlyException extends RuntimeException {
}
