// Part of the stand-in for the db4o object database: the ObjectContainer that Db4oEmbedded opens.
// The stored objects are written to the file with Java serialization, so they must be
// Serializable.
package com.db4o;

import com.db4o.ext.Db4oIOException;
import com.db4o.ext.ExtObjectContainer;
import com.db4o.ext.IncompatibleFileFormatException;
import com.db4o.query.Query;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

class FileObjectContainer implements ExtObjectContainer {

	private final File file;
	/** The stored objects in the order they were stored; the same instances until closed. */
	private final List<Object> objects;
	private boolean closed;

	/**
	 * Opens without locking the file, unlike db4o, so two containers on one file each overwrite it
	 * at commit.
	 */
	FileObjectContainer(String path) {
		file = new File(path);
		objects = read(file);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> read(File file) {
		if (file.length() == 0) {
			return new ArrayList<Object>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (List<Object>) in.readObject();
		} catch (ObjectStreamException | EOFException | ClassNotFoundException | ClassCastException e) {
			throw new IncompatibleFileFormatException(e);
		} catch (IOException e) {
			throw new Db4oIOException(e);
		}
	}

	@Override
	public void store(Object obj) {
		if (indexOf(obj) < 0) {
			objects.add(obj);
		}
	}

	@Override
	public Query query() {
		return new Query(objects);
	}

	@Override
	public <T> ObjectSet<T> query(Class<T> clazz) {
		Query q = query();
		q.constrain(clazz);
		return q.execute();
	}

	@Override
	public void delete(Object obj) {
		int i = indexOf(obj);
		if (i >= 0) {
			objects.remove(i);
		}
	}

	/** Position of this very instance, -1 when it is not stored. */
	private int indexOf(Object obj) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) == obj) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void commit() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new ArrayList<Object>(objects));
		} catch (IOException e) {
			throw new Db4oIOException(e);
		}
	}

	@Override
	public void close() {
		if (!closed) {
			commit();
			closed = true;
		}
	}

	@Override
	public ExtObjectContainer ext() {
		return this;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
}
