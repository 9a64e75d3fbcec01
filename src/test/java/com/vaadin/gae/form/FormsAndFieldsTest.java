/*
 * Exercises the form layer without a browser. It covers a view form whose only footer component
 * closes the window holding it, and the form field factory choosing a component by property type
 * or name and applying the form's display settings. It also covers the sorted pojo set that feeds
 * a list select.
 */
package com.vaadin.gae.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnoren.display.ExampleApplicationDisplaySettingsFactory;
import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.data.util.ObjectProperty;
import com.vaadin.data.util.PropertysetItem;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.gae.LocalServicesTestCase;
import com.vaadin.gae.collection.GAETreeSet;
import com.vaadin.gae.display.GAEPojoDisplaySettings;
import com.vaadin.gae.field.GAEPojoFormFieldFactory;
import com.vaadin.gae.field.GAEPojoListSelectField;
import com.vaadin.data.Validator;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Field;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.vaadin.passwordfield.PasswordField;

public class FormsAndFieldsTest extends LocalServicesTestCase {

	@Test
	public void viewFormShowsOnlyACancelButtonThatClosesItsWindow() {
		SomeBeanableClass abc = new SomeBeanableClass("abc", "xyz", false);
		ViewGAEPojoForm<SomeBeanableClass> form = new ViewGAEPojoForm<SomeBeanableClass>(abc, SomeBeanableClass.class,
				ExampleApplicationDisplaySettingsFactory.get().getSettings("view", SomeBeanableClass.class));
		HorizontalLayout footer = (HorizontalLayout) form.getFooter();
		// A view form gets a single footer component.
		assertEquals(1, footer.getComponentCount());
		assertEquals("abc", form.getField("property1").getValue());

		Window main = new Window("main");
		Window viewWindow = new Window("View");
		viewWindow.addComponent(form);
		main.addWindow(viewWindow);
		click(form.getCancelButton());
		// Cancel removed the window containing the form from the main window.
		assertTrue(main.getChildWindows().isEmpty());
	}

	@Test
	public void formFieldFactoryPicksTheFieldAndAppliesTheSettings() {
		PropertysetItem item = new PropertysetItem();
		item.addItemProperty("flag", new ObjectProperty<Boolean>(true));
		item.addItemProperty("members", new ObjectProperty<Set<?>>(new HashSet<String>(Arrays.asList("a", "b"))));
		item.addItemProperty("userPassword", new ObjectProperty<String>("secret"));
		item.addItemProperty("name", new ObjectProperty<String>("abc"));
		item.addItemProperty("nickName", new ObjectProperty<String>("ab"));
		Validator nameValidator = new StringLengthValidator("too long", 0, 3, false);
		// The flag array has only two entries, false for flag and true for members; later fields
		// fall back to editable.
		GAEPojoDisplaySettings settings = new GAEPojoDisplaySettings("add", new String[] { "flag", "members", "userPassword", "name" },
				new String[] { "Flag", "Members", "Password", "Name" }, new Validator[] { null, null, null, nameValidator },
				new String[] { null, null, null, "name needed" }, new boolean[] { false, true });
		AddGAEPojoForm<SomeBeanableClass> form = new AddGAEPojoForm<SomeBeanableClass>(SomeBeanableClass.class, settings);
		GAEPojoFormFieldFactory<SomeBeanableClass> factory = new GAEPojoFormFieldFactory<SomeBeanableClass>(SomeBeanableClass.class);

		// The factory reads captions, validators and flags from the form's settings, passed as the
		// third argument.
		Field flag = factory.createField(item, "flag", form);
		// A Boolean property gets a CheckBox.
		assertTrue(flag instanceof CheckBox);
		assertEquals("Flag", flag.getCaption());
		Field members = factory.createField(item, "members", form);
		// A Set property gets a ListSelect with one item per element, disabled because its flag at
		// index 1 is true.
		assertTrue(members instanceof ListSelect);
		assertFalse(members.isEnabled());
		assertEquals(2, ((ListSelect) members).size());
		// userPassword holds a String just as name does, yet gets a PasswordField, so the choice
		// follows the property name.
		assertTrue(factory.createField(item, "userPassword", form) instanceof PasswordField);

		Field name = factory.createField(item, "name", form);
		assertTrue(name instanceof TextField);
		assertEquals("Name", name.getCaption());
		// Giving a required message in the settings makes the field required.
		assertTrue(name.isRequired());
		assertEquals("name needed", name.getRequiredError());
		assertTrue(name.getValidators().contains(nameValidator));
		// name lies past the end of the flag array, so it stays enabled.
		assertTrue(name.isEnabled());

		Field unlisted = factory.createField(item, "nickName", form);
		// A property missing from the settings is captioned from its camel-case name: nickName
		// becomes Nick Name.
		assertEquals("Nick Name", unlisted.getCaption());
		assertTrue(unlisted.isEnabled());
	}

	@Test
	public void treeSetSortsAndJoinsPrimaryDisplayFieldsForTheListSelect() {
		GAETreeSet<SomeBeanableClass> set = new GAETreeSet<SomeBeanableClass>(SomeBeanableClass.class, Arrays.asList(
				new SomeBeanableClass("def", "qrs", true), new SomeBeanableClass("abc", "xyz", false)));
		// The set orders its pojos by their comparison, abc before def whatever the insertion
		// order, and toString joins their display values with ", ".
		assertEquals("abc, def", set.toString());
		assertEquals(SomeBeanableClass.class, set.retrieveGenericType());

		GAEPojoListSelectField field = new GAEPojoListSelectField("Members", set);
		assertEquals("Members", field.getCaption());
		// The list select's item ids are the display strings, not the pojos.
		assertEquals(Arrays.asList("abc", "def"), new ArrayList<Object>(field.getItemIds()));
		// A null set gives a field whose value is null.
		assertNull(new GAEPojoListSelectField("None", null).getValue());
	}
}
