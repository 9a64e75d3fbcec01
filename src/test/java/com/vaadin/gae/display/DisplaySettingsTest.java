/*
 * Pins how display settings are built. The example factory returns per-class settings for the add
 * and edit types, settings covering every property for view and from the default factory, and null
 * for an unknown type name. It also checks the single-field factory and how GAEPojoDisplaySettings
 * maps its parallel arrays onto per-field maps, filling defaults past short arrays and rebuilding
 * them when the order changes. No datastore is involved, so the class does not extend the local
 * services base.
 */
package com.vaadin.gae.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnoren.display.ExampleApplicationDisplaySettingsFactory;
import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.data.Validator;
import com.vaadin.gae.pojo.validator.NotNullOrEmptyStringValidator;

import java.util.Arrays;

import org.junit.Test;

public class DisplaySettingsTest {

	private static final AbstractDisplaySettingsFactory EXAMPLE = ExampleApplicationDisplaySettingsFactory.get();

	@Test
	public void factoryFindsItsPerClassSettingsByName() {
		GAEPojoDisplaySettings add = EXAMPLE.getSettings("add", SomeBeanableClass.class);
		assertEquals("add", add.getSettingsType());
		assertEquals(Arrays.asList("property1", "property2", "property3"), add.orderList);
		assertEquals("Group (property2)", add.displayNameMap.get("property2"));
		assertEquals("property1 must have a value", add.requiredErrorMap.get("property1"));
		// A field with no entry maps to null, not to a default message.
		assertNull(add.requiredErrorMap.get("property2"));
		assertTrue(add.validatorMap.get("property1") instanceof NotNullOrEmptyStringValidator);
		assertNull(add.validatorMap.get("property2"));
		// Add leaves property3 editable; the edit settings below lock it.
		assertTrue(add.editableFieldsMap.get("property3"));

		GAEPojoDisplaySettings edit = EXAMPLE.getSettings("edit", SomeBeanableClass.class);
		assertTrue(edit.editableFieldsMap.get("property2"));
		assertFalse(edit.editableFieldsMap.get("property3"));
	}

	@Test
	public void viewAndUnknownClassesGetGenericSettingsAndInvalidTypesNone() {
		GAEPojoDisplaySettings view = EXAMPLE.getSettings("view", SomeBeanableClass.class);
		// The generic order lists every property the pojo reports, so the sizes match.
		assertEquals(new SomeBeanableClass().retrieveProperties().size(), view.orderList.size());
		assertTrue(view.orderList.contains("property1"));
		// Without a display name, a field is captioned by its own name.
		assertEquals("property1", view.displayNameMap.get("property1"));
		assertNull(view.validatorMap.get("property1"));
		assertTrue(view.editableFieldsMap.get("property3"));

		GAEPojoDisplaySettings generic = DefaultDisplaySettingsFactory.get().getSettings("edit", SomeBeanableClass.class);
		assertEquals(view.orderList, generic.orderList);
		// Generic settings still carry the type that was asked for.
		assertEquals("edit", generic.getSettingsType());

		// Type names are case-sensitive, so "ADD" gives no settings.
		assertNull(EXAMPLE.getSettings("ADD", SomeBeanableClass.class));
		assertFalse(AbstractDisplaySettingsFactory.isValidSettingsType("other"));
	}

	@Test
	public void singleFieldSettingsHoldOneFieldWithItsValidator() {
		SingleFieldDisplaySettingsFactory factory = new SingleFieldDisplaySettingsFactory(SomeBeanableClass.class, "property1", "Name",
				"needed", true);
		// The class argument is null here, and the settings still describe the class given to the
		// constructor.
		GAEPojoDisplaySettings add = factory.getSettings("add", null);
		assertEquals("add", add.getSettingsType());
		assertArrayEquals(new String[] { "property1" }, add.getFieldOrder());
		assertEquals("Name", add.displayNameMap.get("property1"));
		assertEquals("needed", add.requiredErrorMap.get("property1"));
		assertTrue(add.validatorMap.get("property1") instanceof NotNullOrEmptyStringValidator);
		// The constructor flag true gives a locked field, while the static helper below with false
		// gives an editable one.
		assertFalse(add.editableFieldsMap.get("property1"));

		GAEPojoDisplaySettings single = AbstractDisplaySettingsFactory.getSingleFieldSettings(SomeBeanableClass.class, "property2", "Group",
				null, false);
		// The static single-field helper always builds edit settings.
		assertEquals("edit", single.getSettingsType());
		assertEquals(Arrays.asList("property2"), single.orderList);
		assertNull(single.validatorMap.get("property2"));
		assertTrue(single.editableFieldsMap.get("property2"));
	}

	@Test
	public void mappingGivesDefaultsPastShortArraysAndRebuildsOnSetters() {
		Validator validator = new NotNullOrEmptyStringValidator();
		GAEPojoDisplaySettings settings = new GAEPojoDisplaySettings("add", new String[] { "a", "b" }, new String[] { "A" },
				new Validator[] { validator }, null, new boolean[] { true });
		// Two fields but one-element arrays: a takes the given name, validator and flag, while b
		// falls back to its own name, no validator and editable.
		assertEquals("A", settings.displayNameMap.get("a"));
		assertEquals("b", settings.displayNameMap.get("b"));
		assertEquals(validator, settings.validatorMap.get("a"));
		assertNull(settings.validatorMap.get("b"));
		assertNull(settings.requiredErrorMap.get("a"));
		// The flag true at index 0 locks a; a null required-error array leaves every message null.
		assertFalse(settings.editableFieldsMap.get("a"));
		assertTrue(settings.editableFieldsMap.get("b"));

		// Reordering rebuilds the maps by position, so b now takes index 0: caption A and locked.
		settings.setFieldOrder(new String[] { "b", "a" });
		assertEquals(Arrays.asList("b", "a"), settings.orderList);
		assertEquals("A", settings.displayNameMap.get("b"));
		assertFalse(settings.editableFieldsMap.get("b"));

		// With only an order, every field is captioned by its name and is editable.
		GAEPojoDisplaySettings orderOnly = new GAEPojoDisplaySettings("view", new String[] { "a" });
		assertEquals("a", orderOnly.displayNameMap.get("a"));
		assertTrue(orderOnly.editableFieldsMap.get("a"));
		// A null order leaves orderList null rather than empty.
		assertNull(new GAEPojoDisplaySettings("view", null).orderList);
	}
}
