/*
 * Pins the value behaviour of the pojo base class through SomeBeanableClass. Equality, hash code
 * and ordering follow property values rather than storage, text output joins the three properties
 * with commas, and validation names a failing property. Copies keep the primary key, and the
 * static MD5 helper gives fixed output for known inputs.
 */
package com.vaadin.gae.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.appengine.api.datastore.Key;
import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.data.Validator;
import com.vaadin.gae.LocalServicesTestCase;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class AbstractGAEPojoTest extends LocalServicesTestCase {

	@Test
	public void valueEqualityHashOrderAndText() {
		SomeBeanableClass abc = new SomeBeanableClass("abc", "xyz", false);
		SomeBeanableClass same = new SomeBeanableClass("abc", "xyz", false);
		SomeBeanableClass def = new SomeBeanableClass("def", "qrs", true);

		assertEquals(abc, same);
		assertEquals(abc.hashCode(), same.hashCode());
		assertFalse(abc.equals(def));
		assertEquals(0, abc.compareTo(same));
		assertTrue(abc.compareTo(def) < 0);
		assertEquals("abc,xyz,false", abc.toString());
		assertTrue(abc.save());
		assertEquals("stored and unstored copies with the same values are equal", same, abc);
		// retrieveProperties includes primaryDisplayField and primaryKey besides the three
		// declared properties.
		assertEquals(new HashSet<Object>(Arrays.asList("primaryDisplayField", "primaryKey", "property1", "property2", "property3")),
				abc.retrieveProperties());
	}

	@Test
	public void validationChecksEachPropertyValue() {
		SomeBeanableClass validator = new SomeBeanableClass();
		// An empty string means valid, and the check runs the same for the add and edit types.
		assertEquals("", validator.isValidString(new SomeBeanableClass("abc", "", false), "add"));
		assertEquals("Validation failed on property property1", validator.isValidString(new SomeBeanableClass("", "xyz", false), "edit"));
		// An anonymous subclass has a different runtime class, so it is refused with a "Not of
		// type" message.
		assertTrue(new SomeBeanableClass() {
			private static final long serialVersionUID = 1L;
		}.isValidString(new SomeBeanableClass("abc", "", false), "add").startsWith("Not of type"));

		assertTrue(validator.isValid(new SomeBeanableClass("abc", "", false)));
		assertFalse(validator.isValid(new SomeBeanableClass("", "", false)));
		// A value that is not a pojo is reported invalid rather than throwing.
		assertFalse(validator.isValid("abc"));
		validator.validate(new SomeBeanableClass("abc", "", false));
		try {
			validator.validate(new SomeBeanableClass("", "", false));
			fail("an empty property1 is invalid");
		} catch (Validator.InvalidValueException expected) {
			assertEquals("Validation failed on property property1", expected.getMessage());
		}
		try {
			validator.validate("abc");
			fail("a String is not a SomeBeanableClass");
		} catch (Validator.InvalidValueException expected) {
			// The message prints the Class object's text, which is why the word class appears
			// twice.
			assertEquals("Validation of abc failed because it is of class class java.lang.String", expected.getMessage());
		}
	}

	@Test
	public void primaryKeyHashAndDetachedCopy() {
		SomeBeanableClass abc = new SomeBeanableClass("abc", "xyz", false);
		// An unsaved pojo has no key; saving assigns a datastore Key.
		assertNull(abc.getPrimaryKey());
		assertEquals("key", abc.getPrimaryKeyPropName());
		assertTrue(abc.save());
		assertTrue(abc.getPrimaryKey() instanceof Key);

		AbstractGAEPojo copy = abc.createCopy();
		assertNotSame(abc, copy);
		assertEquals(abc, copy);
		// The copy is a separate object carrying the same key.
		assertEquals(abc.getPrimaryKey(), copy.getPrimaryKey());

		// Fixed digests for an empty salt pin the hex form, including a leading zero as in the
		// second one.
		assertEquals("5f933566e6a228758725650790720349", AbstractGAEPojo.calcMD5Hash("password", ""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", AbstractGAEPojo.calcMD5Hash("a", ""));
		// The salted hash equals the unsalted hash of the input behind a fixed prefix, so the salt
		// is put in front.
		assertEquals(AbstractGAEPojo.calcMD5Hash("GAEPojoSaLtpassword", ""), AbstractGAEPojo.calcMD5Hash("password", AbstractGAEPojo.SALT));
		// Different non-ASCII characters give different hashes, so they are not collapsed when the
		// text is encoded.
		assertFalse(AbstractGAEPojo.calcMD5Hash("caf\u00e9", "").equals(AbstractGAEPojo.calcMD5Hash("caf\u00e8", "")));
	}
}
