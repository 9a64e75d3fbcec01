/*
 * Checks the containers that load pojos from the local datastore. It covers GAEPojoContainer
 * filled from every stored record, from a query filter or from a given collection, and
 * GAEBeanItemContainer, which also rejects classes that are not persistence capable. Records are
 * seeded through DatastoreUtils with the add settings.
 */
package com.vaadin.gae.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.data.util.gae.GAEBeanItemContainer;
import com.vaadin.data.util.gae.NotPersistenceCapableException;
import com.vaadin.gae.LocalServicesTestCase;
import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.util.DatastoreUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ContainersTest extends LocalServicesTestCase {

	private static void save(String p1, String p2, boolean p3) {
		assertTrue(DatastoreUtils.saveToDatastore(new SomeBeanableClass(p1, p2, p3), AbstractDisplaySettingsFactory.ADD_SETTINGS));
	}

	@Test
	public void savedRecordsComeBackThroughGAEPojoContainer() {
		save("abc", "xyz", false);
		save("def", "qrs", true);

		GAEPojoContainer<SomeBeanableClass> container = new GAEPojoContainer<SomeBeanableClass>(SomeBeanableClass.class);

		assertEquals(new HashSet<String>(Arrays.asList("abc", "def")), new HashSet<String>(property1Values(container)));
		// The lookup uses an equal but unsaved pojo, so items are found by value equality and not
		// by stored instance.
		assertEquals("qrs", container.getContainerProperty(new SomeBeanableClass("def", "qrs", true), "property2").getValue());
	}

	@Test
	public void containerFromAQueryOrACollectionAndReplaceKeepsThePosition() {
		save("abc", "xyz", false);
		save("def", "qrs", true);
		// The string filters on property3, and only def has it true.
		GAEPojoContainer<SomeBeanableClass> fromQuery = new GAEPojoContainer<SomeBeanableClass>(SomeBeanableClass.class, "property3 == true");
		assertEquals(Arrays.asList("def"), property1Values(fromQuery));

		SomeBeanableClass a = new SomeBeanableClass("a", "", false);
		SomeBeanableClass b = new SomeBeanableClass("b", "", false);
		SomeBeanableClass c = new SomeBeanableClass("c", "", false);
		GAEPojoContainer<SomeBeanableClass> fromCollection = new GAEPojoContainer<SomeBeanableClass>(SomeBeanableClass.class, Arrays.asList(a, b, c));
		// The replacement keeps b's position: index 1 now holds x.
		assertTrue(fromCollection.replaceItem(b, new SomeBeanableClass("x", "", false)));
		assertEquals(Arrays.asList("a", "x", "c"), property1Values(fromCollection));
		// b is gone after the first replace, so a second one returns false and adds nothing.
		assertFalse(fromCollection.replaceItem(b, new SomeBeanableClass("y", "", false)));
		assertEquals(3, fromCollection.size());
	}

	@Test
	public void gaeBeanItemContainerLoadsEveryStoredRecordAndRefusesPlainClasses() {
		save("abc", "xyz", false);
		save("def", "qrs", true);

		GAEBeanItemContainer<SomeBeanableClass> container = new GAEBeanItemContainer<SomeBeanableClass>(SomeBeanableClass.class);
		assertEquals(new HashSet<String>(Arrays.asList("abc", "def")), new HashSet<String>(property1Values(container)));

		try {
			new GAEBeanItemContainer<String>(String.class);
			fail("String is not PersistenceCapable");
		} catch (NotPersistenceCapableException expected) {
			// The exception message names the rejected class.
			assertTrue(expected.getMessage().contains("java.lang.String"));
		}
	}
}
