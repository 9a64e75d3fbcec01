/*
 * Drives FrameworkTestApplication through its main window as a browser would. It finds the
 * footer-wrapped table and the selection label by position in the main layout, presses buttons by
 * caption and reads forms out of sub-windows. Most tests end by starting a fresh application over
 * the same local datastore, so changes are checked as stored and not just as shown. open() resets
 * the table fields, so it must run before any helper that reads them.
 */
package com.melnoren.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.gae.LocalServicesTestCase;
import com.vaadin.gae.form.AbstractGAEPojoForm;
import com.vaadin.gae.table.GAEPojoTable;
import com.vaadin.gae.table.GAEPojoTableWithFooter;
import com.vaadin.gae.util.DatastoreUtils;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

public class FrameworkTestApplicationTest extends LocalServicesTestCase {

	private FrameworkTestApplication app;
	private GAEPojoTableWithFooter<SomeBeanableClass> tableWithFooter;
	private GAEPojoTable<SomeBeanableClass> table;

	@Before
	public void openScreen() throws Exception {
		app = open();
	}

	@SuppressWarnings("unchecked")
	private FrameworkTestApplication open() throws Exception {
		FrameworkTestApplication application = start(new FrameworkTestApplication());
		// The table wrapper must be the first component of the main VerticalLayout; a layout
		// change breaks this cast.
		tableWithFooter = (GAEPojoTableWithFooter<SomeBeanableClass>) ((VerticalLayout) application.getMainWindow().getContent()).getComponent(0);
		table = tableWithFooter.getTable();
		return application;
	}

	private Label selectedLabel() {
		// The selection label sits right after the table, at index 1.
		return (Label) ((VerticalLayout) app.getMainWindow().getContent()).getComponent(1);
	}

	private SomeBeanableClass row(String property1) {
		return row(table.getContainerDataSource(), property1);
	}

	private AbstractGAEPojoForm<?> form(Window window) {
		// Add and edit windows hold the form as their first component.
		return (AbstractGAEPojoForm<?>) ((VerticalLayout) window.getContent()).getComponent(0);
	}

	@Test
	public void screenSeedsOnceAndShowsTheSelection() throws Exception {
		assertEquals(new HashSet<String>(Arrays.asList("abc", "def")), new HashSet<String>(property1Values(table.getContainerDataSource())));
		assertArrayEquals(new String[] { "Name (property1)", "Group (property2)", "Member (property3)" }, table.getColumnHeaders());
		// On start the first row is selected, and the label shows "Selected: " followed by that
		// row's text.
		assertEquals(table.getContainerDataSource().getIdByIndex(0), table.getValue());
		assertEquals("Selected: " + table.getValue(), selectedLabel().getValue());

		SomeBeanableClass other = table.getContainerDataSource().getIdByIndex(1);
		table.select(other);
		assertEquals("Selected: " + other, selectedLabel().getValue());
		// Round-trips the application through serialization, as between requests, so the screen
		// must survive it.
		nextRequest(app);

		// Starting over the same datastore must not seed again: still two records, not four.
		open();
		assertEquals(2, DatastoreUtils.numberOfTypeInDatastore(SomeBeanableClass.class));
		assertEquals(2, table.size());
	}

	@Test
	public void addNewStoresAValidRecordAndRefusesAnEmptyName() throws Exception {
		click(findButton(tableWithFooter, "Add New"));
		Window addWindow = childWindow(app, "Add New");
		assertTrue(addWindow.isModal());
		AbstractGAEPojoForm<?> form = form(addWindow);
		assertEquals("Name (property1)", form.getField("property1").getCaption());
		// Serialization must also work while the modal add window is open.
		nextRequest(app);

		// With property1 empty, the add settings' required message is shown and nothing is
		// written.
		click(findButton(form.getFooter(), "Create New"));
		assertTrue(form.getErrorMessage().toString().contains("property1 must have a value"));
		assertEquals(2, DatastoreUtils.numberOfTypeInDatastore(SomeBeanableClass.class));

		form.getField("property2").setValue("typed");
		// Clear Form empties a field that was typed into.
		click(findButton(form.getFooter(), "Clear Form"));
		assertEquals("", form.getField("property2").getValue());

		form.getField("property1").setValue("ghi");
		form.getField("property2").setValue("uvw");
		click(findButton(form.getFooter(), "Create New"));
		// A successful create closes the window, and the row appears in the live table without
		// reopening.
		assertNull(childWindow(app, "Add New"));
		assertNotNull(row("ghi"));

		// Reopening proves property2 was stored, not only shown.
		open();
		assertEquals("uvw", row("ghi").getProperty2());
	}

	@Test
	public void editRowStoresAChangeAndKeepsTheRowSelected() throws Exception {
		table.select(row("abc"));
		click(findButton(tableWithFooter, "Edit Row"));
		AbstractGAEPojoForm<?> form = form(childWindow(app, "Edit Row"));
		// The edit settings lock property3.
		assertFalse(form.getField("property3").isEnabled());

		click(findButton(form.getFooter(), "Submit"));
		// Submitting without a change is refused with a component error instead of a save.
		assertEquals("Value unchanged.", form.getComponentError().toString());

		form.getField("property2").setValue("changed");
		click(findButton(form.getFooter(), "Submit"));
		assertNull(childWindow(app, "Edit Row"));
		assertEquals("changed", row("abc").getProperty2());
		// The edited row stays selected after the window closes.
		assertEquals(row("abc"), table.getValue());

		open();
		assertEquals("changed", row("abc").getProperty2());
		assertEquals(2, table.size());
	}

	@Test
	public void deleteRowAsksAndRemovesOnlyOnDelete() throws Exception {
		table.select(row("abc"));
		click(findButton(tableWithFooter, "Delete Row"));
		// Cancel closes the confirmation and leaves the row in place.
		click(findButton(childWindow(app, "Really delete?"), "Cancel"));
		assertNull(childWindow(app, "Really delete?"));
		assertNotNull(row("abc"));

		click(findButton(tableWithFooter, "Delete Row"));
		click(findButton(childWindow(app, "Really delete?"), "Delete"));
		// Delete removes the row from the live table at once.
		assertNull(row("abc"));

		open();
		assertNull(row("abc"));
		assertNotNull(row("def"));
	}
}
