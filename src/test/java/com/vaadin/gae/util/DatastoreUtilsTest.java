/*
 * Exercises DatastoreUtils against the local test services: validated saving, counting, retrieval
 * by key and by query, existence checks, deletion, the cache lookup order and wiping. saved
 * asserts that each save succeeds, so later counts start from known data. byKey opens its own
 * persistence manager and closes it in finally, even when retrieval throws.
 */
package com.vaadin.gae.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.Key;
import com.melnoren.pojo.SomeBeanableClass;
import com.melnoren.util.ProjectMelnoRenPMF;
import com.vaadin.gae.LocalServicesTestCase;
import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.util.Collection;

import javax.jdo.PersistenceManager;

import org.junit.Test;

public class DatastoreUtilsTest extends LocalServicesTestCase {

	private static SomeBeanableClass saved(String p1, String p2, boolean p3) {
		SomeBeanableClass sbc = new SomeBeanableClass(p1, p2, p3);
		assertTrue(DatastoreUtils.saveToDatastore(sbc, AbstractDisplaySettingsFactory.ADD_SETTINGS));
		return sbc;
	}

	private static AbstractGAEPojo byKey(Object key) {
		PersistenceManager pm = ProjectMelnoRenPMF.get().getPM();
		try {
			return DatastoreUtils.retrieveDetachedByKey(pm, SomeBeanableClass.class, key);
		} finally {
			pm.close();
		}
	}

	@Test
	public void savesOnlyValidRecordsAndFindsThemAgain() {
		// A record with an empty property1 is refused, and nothing reaches the datastore, so the
		// count stays at 0.
		assertFalse(DatastoreUtils.saveToDatastore(new SomeBeanableClass("", "xyz", false), AbstractDisplaySettingsFactory.ADD_SETTINGS));
		assertEquals(0, DatastoreUtils.numberOfTypeInDatastore(SomeBeanableClass.class));

		SomeBeanableClass abc = saved("abc", "xyz", false);
		saved("def", "qrs", true);
		assertEquals(2, DatastoreUtils.numberOfTypeInDatastore(SomeBeanableClass.class));
		assertEquals(2, DatastoreUtils.retrieveDetachedAllOfType(SomeBeanableClass.class).size());
		// The detached copy fetched by key must compare equal to the object that was saved.
		assertEquals(abc, byKey(abc.getPrimaryKey()));
		assertTrue(DatastoreUtils.existsInDatastore(abc));

		DatastoreUtils.deleteFromDatastore(abc);
		assertNull(byKey(abc.getPrimaryKey()));
		assertFalse(DatastoreUtils.existsInDatastore(abc));
		assertEquals(1, DatastoreUtils.numberOfTypeInDatastore(SomeBeanableClass.class));
	}

	@Test
	public void retrieveByKeyAsksMemcacheBeforeTheDatastore() {
		SomeBeanableClass abc = saved("abc", "xyz", false);
		// Deleting through the low-level datastore service bypasses DatastoreUtils, so any cached
		// copy is left in place.
		DatastoreServiceFactory.getDatastoreService().delete((Key) abc.getPrimaryKey());

		// The entity is gone from the datastore, so finding it here shows the lookup is answered
		// from memcache first.
		assertEquals(abc, byKey(abc.getPrimaryKey()));
		MemCacheUtils.deleteFromMemCache(abc);
		// Once the cache entry is removed, the lookup falls through to the datastore and finds
		// nothing, giving null.
		assertNull(byKey(abc.getPrimaryKey()));
	}

	@Test
	public void queriesByFilterParameterAndSelectString() {
		saved("abc", "xyz", false);
		saved("def", "qrs", true);
		saved("ghi", "qrs", false);

		// With rows def and ghi both holding "qrs", the plain filter string matches 2 of the 3
		// rows.
		Collection<SomeBeanableClass> byFilter = DatastoreUtils.retrieveDetachedByQuery(SomeBeanableClass.class, "property2 == 'qrs'");
		assertEquals(2, byFilter.size());
		// The named parameter :name is bound to the extra argument "ghi", which matches exactly
		// one row.
		Collection<SomeBeanableClass> byParameter = DatastoreUtils.retrieveDetachedByQuery(SomeBeanableClass.class, "property1 == :name", "ghi");
		assertEquals("ghi", byParameter.iterator().next().getProperty1());
		assertEquals(1, byParameter.size());
		// A full select string naming the class is also accepted, and only def has property3 set
		// to true.
		Collection<SomeBeanableClass> bySelect = DatastoreUtils.retrieveDetachedByQuery(SomeBeanableClass.class,
				"select from " + SomeBeanableClass.class.getName() + " where property3 == true");
		assertEquals("def", bySelect.iterator().next().getProperty1());
		assertEquals(1, bySelect.size());
	}

	@Test
	public void wipeDeletesEveryManagedKindAndTheSessionEntities() {
		saved("abc", "xyz", false);
		DatastoreService datastore = DatastoreServiceFactory.getDatastoreService();
		// Raw entities of kinds "_vac" and "Other" are stored beside the managed class, to show
		// which kinds the wipe touches.
		datastore.put(new Entity("_vac"));
		datastore.put(new Entity("Other"));

		DatastoreUtils.wipeDatastore(ProjectMelnoRenPMF.get());

		assertEquals(0, DatastoreUtils.numberOfTypeInDatastore(SomeBeanableClass.class));
		assertEquals(0, datastore.prepare(new com.google.appengine.api.datastore.Query("_vac")).countEntities());
		// The wipe clears the managed kind and "_vac" but leaves the unrelated kind "Other" with
		// its single entity.
		assertEquals(1, datastore.prepare(new com.google.appengine.api.datastore.Query("Other")).countEntities());
	}
}
