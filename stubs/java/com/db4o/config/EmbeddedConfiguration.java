// Stand-in for db4o's com.db4o.config.EmbeddedConfiguration: the stand-in store has no settings.
package com.db4o.config;

/**
 * db4o's is an interface; here an empty class.
 */
public class EmbeddedConfiguration {
}
