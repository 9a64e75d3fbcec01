package com.vaadin.gae;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalMemcacheServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.Application;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Window;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;

/**
 * Gives each test the local datastore and memcache, and a few ways to reach the Vaadin UI.
 */
public abstract class LocalServicesTestCase {

	/**
	 * One helper per test instance. setUp before and tearDown after each test keep records saved
	 * in one test out of the next.
	 */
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

	/** Starts an Application the way the servlet does for a new session. */
	protected static <A extends Application> A start(A application) throws IOException {
		// A local URL and empty properties; the third argument, the application context, stays
		// null.
		application.start(new URL("http://127.0.0.1:8080/"), new Properties(), null);
		return application;
	}

	/** The servlet stores the Application after each request and reads it back for the next. */
	@SuppressWarnings("unchecked")
	protected static <T> T nextRequest(T application) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(application);
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** The sub-window of the main window with the caption, or null. */
	protected static Window childWindow(Application application, String caption) {
		// Captions must match exactly, and the first match wins. Windows with a null caption never
		// match.
		for (Window window : application.getMainWindow().getChildWindows()) {
			if (caption.equals(window.getCaption())) {
				return window;
			}
		}
		return null;
	}

	protected static List<String> property1Values(BeanItemContainer<SomeBeanableClass> container) {
		List<String> values = new ArrayList<String>();
		for (SomeBeanableClass sbc : container.getItemIds()) {
			values.add(sbc.getProperty1());
		}
		return values;
	}

	/** The row whose property1 holds the value, or null. */
	protected static SomeBeanableClass row(BeanItemContainer<SomeBeanableClass> container, String property1) {
		for (SomeBeanableClass sbc : container.getItemIds()) {
			// Returns the first match in container order, so a later row with the same property1
			// is never found. A row whose property1 is null never matches.
			if (property1.equals(sbc.getProperty1())) {
				return sbc;
			}
		}
		return null;
	}

	/** Presses a button the way a click from the browser does. */
	protected static void click(Button button) {
		// A true "state" variable makes the button fire its click listeners.
		button.changeVariables(button, Collections.<String, Object> singletonMap("state", true));
	}

	/** Finds the first button with the caption below root. */
	protected static Button findButton(Component root, String caption) {
		// Depth-first search in iterator order; only ComponentContainers are descended into, and
		// null means no match.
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
