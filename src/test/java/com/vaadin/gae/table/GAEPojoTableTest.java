/*
 * Drives the table of SomeBeanableClass rows through in-place editing, saving, cancelling and
 * deleting, with a simulated browser request between steps. open starts a fresh
 * FrameworkTestApplication, while newRequest passes the current one through nextRequest. Both then
 * look the table up again, because the table field would otherwise still point into the previous
 * application object. Confirmation dialogs are answered by finding a child window by caption and
 * clicking one of its buttons.
 */
package com.vaadin.gae.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnoren.example.FrameworkTestApplication;
import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.event.Action;
import com.vaadin.gae.LocalServicesTestCase;
import com.vaadin.gae.util.DatastoreUtils;
import com.vaadin.ui.Field;
import com.vaadin.ui.VerticalLayout;

import org.junit.Test;

/**
 * Editing in the table: the context menu's actions reach centralActionHandler, as the table's
 * action handler hands them on.
 */
public class GAEPojoTableTest extends LocalServicesTestCase {

	private FrameworkTestApplication app;
	private GAEPojoTable<SomeBeanableClass> table;

	private void open() throws Exception {
		app = start(new FrameworkTestApplication());
		findTable();
	}

	/** Each click in the browser is a request of its own, after which the servlet stores the Application. */
	private void newRequest() throws Exception {
		app = nextRequest(app);
		findTable();
	}

	@SuppressWarnings("unchecked")
	private void findTable() {
		// Expects the table wrapper to be the first component of the main window's content layout,
		// so this cast fails if that layout changes.
		table = ((GAEPojoTableWithFooter<SomeBeanableClass>) ((VerticalLayout) app.getMainWindow().getContent()).getComponent(0)).getTable();
	}

	private SomeBeanableClass row(String property1) {
		return row(table.getContainerDataSource(), property1);
	}

	/** The field that the table shows in an editable cell, bound as the table binds it. */
	private Field cell(SomeBeanableClass row, String property) {
		// Binding the factory's field to the container property makes setValue write into the row,
		// and isReadOnly reflects whether that row is in edit mode.
		Field field = table.getTableFieldFactory().createField(table.getContainerDataSource(), row, property, table);
		field.setPropertyDataSource(table.getContainerProperty(row, property));
		return field;
	}

	private void answer(String dialogCaption, String buttonCaption) {
		click(findButton(childWindow(app, dialogCaption), buttonCaption));
	}

	@Test
	public void rowEditedInPlaceIsSavedOrRestored() throws Exception {
		open();
		table.editRow(row("abc"));
		newRequest();
		// Edit mode must survive the request boundary, and only for the chosen row.
		assertTrue(table.isRowEditable(row("abc")));
		assertTrue(cell(row("def"), "property2").isReadOnly());
		Field cell = cell(row("abc"), "property2");
		assertFalse(cell.isReadOnly());
		cell.setValue("inplace");
		newRequest();
		table.centralActionHandler(new Action("Save"), row("abc"));
		assertFalse(table.anyRowsEditable());
		// A freshly started application must still read the saved value, so the edit was persisted
		// rather than only held in memory.
		open();
		assertEquals("inplace", row("abc").getProperty2());

		table.editRow(row("def"));
		newRequest();
		cell(row("def"), "property2").setValue("changed");
		newRequest();
		table.editRow(row("abc"));
		// Choosing another row while one is being edited raises a confirmation, and Cancel leaves
		// the first row in edit mode.
		answer("Really edit another row?", "Cancel");
		assertTrue(table.isRowEditable(row("def")));

		table.centralActionHandler(new Action("Cancel"), row("def"));
		answer("Really cancel?", "Lose Changes");
		assertFalse(table.anyRowsEditable());
		// Lose Changes discards the unsaved "changed" value, and the row shows its earlier "qrs"
		// again.
		assertEquals("qrs", row("def").getProperty2());

		table.centralActionHandler(new Action("Delete"), row("def"));
		answer("Really delete?", "Delete");
		assertNull(row("def"));
		// The delete removes only the chosen row, leaving one stored entity.
		assertEquals(1, DatastoreUtils.numberOfTypeInDatastore(SomeBeanableClass.class));
		assertNotNull(row("abc"));
	}
}
