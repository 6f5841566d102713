package com.zoho.deluge.livedata;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The records of one form held in memory, keyed by primary key. The first record added is the
 * current one: the record the form's action works on.
 */
public class EntitySet {

	private Map<Object, Entity> entities = new LinkedHashMap<Object, Entity>();

	/**
	 * Adds the record, replacing one with the same primary key.
	 */
	public void addEntity(Entity entity) {
		entities.put(entity.getPK(), entity);
	}

	public void removeEntity(Object pk) {
		entities.remove(pk);
	}

	public boolean hasEntity() {
		return !entities.isEmpty();
	}

	/**
	 * Null when the set is empty.
	 */
	public Entity getCurrentEntity() {
		Iterator<Entity> entityItr = entities.values().iterator();
		return entityItr.hasNext() ? entityItr.next() : null;
	}

	public Entity getEntity(Long pk) {
		return entities.get(pk);
	}

	/**
	 * A sub-form row, by its primary key.
	 */
	public Entity getSubFormEntity(Long pk) {
		return entities.get(pk);
	}

	public Iterator<Entity> getEntities() {
		return entities.values().iterator();
	}

	/**
	 * Adds the other set's records. Where both hold a record, its columns from the other set are
	 * set on the record held here.
	 */
	public void mergeEntities(EntitySet entitySet) {
		Iterator<Entity> entityItr = entitySet.getEntities();
		while(entityItr.hasNext()) {
			Entity entity = entityItr.next();
			Entity existing = entities.get(entity.getPK());
			if(existing == null) {
				addEntity(entity);
			}
			else {
				Iterator<ColumnValueObj> columns = entity.getColumns();
				while(columns.hasNext()) {
					existing.addColumn(columns.next());
				}
			}
		}
	}
}
