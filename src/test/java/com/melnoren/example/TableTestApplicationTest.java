/*
 * Checks that TableTestApplication shows a selectable table backed by a GAEBeanItemContainer
 * listing every stored record. One record is saved before start, and the app's own abc and def
 * bring the count to three.
 */
package com.melnoren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.data.util.gae.GAEBeanItemContainer;
import com.vaadin.gae.LocalServicesTestCase;
import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.util.DatastoreUtils;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Table;

import java.util.Arrays;

import org.junit.Test;

public class TableTestApplicationTest extends LocalServicesTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void tableListsEveryStoredRecord() throws Exception {
		DatastoreUtils.saveToDatastore(new SomeBeanableClass("old", "one", false), AbstractDisplaySettingsFactory.ADD_SETTINGS);

		TableTestApplication app = start(new TableTestApplication());
		// The table is the first component of the main window's AbsoluteLayout.
		Table table = (Table) ((AbsoluteLayout) app.getMainWindow().getContent()).getComponentIterator().next();

		assertTrue(table.isSelectable());
		assertTrue(table.getContainerDataSource() instanceof GAEBeanItemContainer);
		assertEquals(3, table.size());
		assertTrue(property1Values((GAEBeanItemContainer<SomeBeanableClass>) table.getContainerDataSource()).containsAll(Arrays.asList("old", "abc", "def")));
		// The started application must also serialize as it does between requests.
		nextRequest(app);
	}
}
