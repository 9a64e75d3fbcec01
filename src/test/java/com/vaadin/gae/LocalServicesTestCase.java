package com.vaadin.gae;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalMemcacheServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * Gives each test the local datastore and memcache, and a few ways to reach the Vaadin UI.
 */
public abstract class LocalServicesTestCase {

	private final LocalServiceTestHelper helper = new LocalServiceTestHelper(
			new LocalDatastoreServiceTestConfig(), new LocalMemcacheServiceTestConfig());

	@Before
	public void setUpServices() {
		helper.setUp();
	}

	@After
	public void tearDownServices() {
		helper.tearDown();
	}

	protected static List<String> property1Values(BeanItemContainer<SomeBeanableClass> container) {
		List<String> values = new ArrayList<String>();
		for (SomeBeanableClass sbc : container.getItemIds()) {
			values.add(sbc.getProperty1());
		}
		return values;
	}

	/** Presses a button the way a click from the browser does. */
	protected static void click(Button button) {
		button.changeVariables(button, Collections.<String, Object> singletonMap("state", true));
	}

	/** Finds the first button with the caption below root. */
	protected static Button findButton(Component root, String caption) {
		if (root instanceof Button && caption.equals(root.getCaption())) {
			return (Button) root;
		}
		if (root instanceof ComponentContainer) {
			for (Iterator<Component> i = ((ComponentContainer) root).getComponentIterator(); i.hasNext();) {
				Button found = findButton(i.next(), caption);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
