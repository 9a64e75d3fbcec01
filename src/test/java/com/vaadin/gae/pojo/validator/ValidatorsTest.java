/*
 * Checks each validator's verdict and its error message: plain value checks for strings, numeric
 * bounds and dates, and validators that query the local datastore for a pojo or count how often a
 * property value is stored. The refuses helper reads getErrorMessage after isValid, so it expects
 * the message to reflect the failing value, as the separate null and empty messages show.
 */
package com.vaadin.gae.pojo.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.data.validator.AbstractValidator;
import com.vaadin.gae.LocalServicesTestCase;
import com.vaadin.gae.util.DatastoreUtils;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ValidatorsTest extends LocalServicesTestCase {

	private static void refuses(AbstractValidator validator, Object value, String message) {
		assertFalse(validator.isValid(value));
		assertEquals(message, validator.getErrorMessage());
	}

	private static SomeBeanableClass saved(String p1) {
		SomeBeanableClass sbc = new SomeBeanableClass(p1, "xyz", false);
		assertTrue(sbc.save());
		return sbc;
	}

	@Test
	public void valueValidatorsCheckAndGiveTheirDefaultMessages() {
		// Whitespace counts as non-empty.
		assertTrue(new NotNullOrEmptyStringValidator().isValid(" "));
		refuses(new NotNullOrEmptyStringValidator(), null, "Null value not allowed.");
		refuses(new NotNullOrEmptyStringValidator(), "", "Empty string not allowed.");

		// Numeric strings are parsed, so "4.5" passes; the bound is strict, so 5 fails.
		assertTrue(new LessThanValidator(5).isValid("4.5"));
		assertFalse(new LessThanValidator(5).isValid(5));
		// A non-number fails, and the message prints the bound as a double, 5.0.
		refuses(new LessThanValidator(5), "x", "The value must be a number less than 5.0");
		assertTrue(new GreaterThanValidator(5).isValid(6));
		assertFalse(new GreaterThanValidator(5).isValid(5));
		refuses(new GreaterThanValidator(5), "x", "The value must be a number greater than 5.0");
		// Only the or-equal variant accepts the bound itself.
		assertTrue(new GreaterThanOrEqualValidator(5).isValid(5));
		assertFalse(new GreaterThanOrEqualValidator(5).isValid(4.9));
		refuses(new GreaterThanOrEqualValidator(5), "x", "The value must be a number greater than or equal to 5.0");
		// A message given to the constructor replaces the default.
		assertEquals("mine", new LessThanValidator(5, "mine").getErrorMessage());
	}

	@Test
	public void dateValidators() {
		assertTrue(new LegitimateDateValidator().isValid(new Date()));
		// A String holding a date is not a Date and is refused.
		refuses(new LegitimateDateValidator(), "2020-01-01", "Not a valid date.");

		GregorianCalendar minimum = new GregorianCalendar(2020, 0, 1);
		NotBeforeDateValidator notBefore = new NotBeforeDateValidator(minimum);
		// The minimum itself passes, and the day before fails.
		assertTrue(notBefore.isValid(minimum.getTime()));
		assertFalse(notBefore.isValid(new GregorianCalendar(2019, 11, 31).getTime()));
		// The message starts with "Dates before " and goes on to the limit.
		assertTrue(notBefore.getErrorMessage().startsWith("Dates before "));
		refuses(new NotBeforeDateValidator(minimum), 3, "Not a valid date.");
	}

	@Test
	public void pojoExistsInDatastore() {
		SomeBeanableClass abc = saved("abc");
		assertTrue(new PojoExistsInDatastoreValidator().isValid(abc));
		DatastoreUtils.deleteFromDatastore(abc);
		// Once deleted, the pojo no longer counts as present.
		assertFalse(new PojoExistsInDatastoreValidator().isValid(abc));
		refuses(new PojoExistsInDatastoreValidator(), null, "Pojo is null.");
		// The message shows the value's class and its text.
		refuses(new PojoExistsInDatastoreValidator(), "abc", "The class java.lang.String(abc) is not an AbstractGAEPojo");
	}

	@Test
	public void datastoreValueValidatorsCountTheStoredValues() {
		saved("abc");
		saved("dup");
		// The seeded counts are abc once, dup twice and new none.
		saved("dup");

		assertTrue(new DoesNotExistInDatastoreValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1").isValid("new"));
		refuses(new DoesNotExistInDatastoreValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1"), "abc",
				"abc already exists in Datastore.");

		// Exists-and-unique needs exactly one stored match, so dup and new both fail.
		assertTrue(new ExistsInDatastoreAndIsUniqueValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1").isValid("abc"));
		refuses(new ExistsInDatastoreAndIsUniqueValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1"), "dup",
				"dup is not a unique value.");
		refuses(new ExistsInDatastoreAndIsUniqueValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1"), "new",
				"new does not exist in Datastore.");

		// UniqueValue also accepts a value stored nowhere; only more than one match fails.
		assertTrue(new UniqueValueValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1").isValid("abc"));
		assertTrue(new UniqueValueValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1").isValid("new"));
		refuses(new UniqueValueValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1"), "dup", "dup is not a unique value.");

		// Checking a property that does not exist fails instead of throwing.
		assertFalse(new UniqueValueValidator<SomeBeanableClass>(SomeBeanableClass.class, "missing").isValid("abc"));
		// Quotes in the value must not break the query; with no match the value is valid.
		assertTrue(new DoesNotExistInDatastoreValidator<SomeBeanableClass>(SomeBeanableClass.class, "property1").isValid("it's \"q\""));
	}
}
