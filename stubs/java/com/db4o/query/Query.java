// Stand-in for db4o's com.db4o.query.Query: selects stored objects by class and by field values.
package com.db4o.query;

import com.db4o.ObjectSet;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supports only class extents and field equality, with none of db4o's ordering or comparison
 * constraints. A value set under a second descend lands on the intermediate query, which execute
 * never reads.
 */
public class Query {

	private final List<?> candidates;
	/** Set on a query made by descend: the query it belongs to and the field it stands for. */
	private final Query parent;
	private final String fieldName;
	private Class<?> extent;
	private final Map<String, Object> fieldValues = new HashMap<String, Object>();

	public Query(List<?> candidates) {
		this(candidates, null, null);
	}

	private Query(List<?> candidates, Query parent, String fieldName) {
		this.candidates = candidates;
		this.parent = parent;
		this.fieldName = fieldName;
	}

	/** The query for the named field, e.g. descend("id").constrain(5). */
	public Query descend(String fieldName) {
		return new Query(candidates, this, fieldName);
	}

	/**
	 * On a query itself the constraint is a class: only its instances are selected. On a
	 * descended field it is a value: only objects whose field equals it are selected.
	 */
	public void constrain(Object constraint) {
		// Returns nothing, where db4o returns a Constraint to chain further conditions on.
		if (parent == null) {
			extent = (Class<?>) constraint;
		} else {
			parent.fieldValues.put(fieldName, constraint);
		}
	}

	/** The selected objects, in the order they were stored. */
	@SuppressWarnings("unchecked")
	public <T> ObjectSet<T> execute() {
		ObjectSet<T> result = new ObjectSet<T>();
		for (Object candidate : candidates) {
			if ((extent == null || extent.isInstance(candidate)) && fieldsMatch(candidate)) {
				result.add((T) candidate);
			}
		}
		return result;
	}

	private boolean fieldsMatch(Object candidate) {
		for (Map.Entry<String, Object> e : fieldValues.entrySet()) {
			Object value = fieldValue(candidate, e.getKey());
			if (value == null ? e.getValue() != null : !value.equals(e.getValue())) {
				return false;
			}
		}
		return true;
	}

	/** The named field of the object or of a superclass; null when there is none. */
	private static Object fieldValue(Object obj, String name) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
