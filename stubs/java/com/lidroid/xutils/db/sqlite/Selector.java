// Stand-in for xUtils 2's Selector (not served by any registry here): a query for every row of one entity's table.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	final Class<?> entityType;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}
}
