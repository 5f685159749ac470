// Stand-in for the db4o object database (com.db4o.Db4oEmbedded): opens a file-backed
// FileObjectContainer.
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

public class Db4oEmbedded {

	public static EmbeddedConfiguration newConfiguration() {
		return new EmbeddedConfiguration();
	}

	/**
	 * Opens the store in the file, with what was last committed to it; a missing file gives an
	 * empty store. Throws IncompatibleFileFormatException for a file that is not such a store and
	 * Db4oIOException when it cannot be read.
	 */
	public static ObjectContainer openFile(EmbeddedConfiguration config, String databaseFileName) {
		// config is ignored here, whereas db4o applies its settings.
		return new FileObjectContainer(databaseFileName);
	}
}
