/*
 * Builds the test application's single window. On init it saves two SomeBeanableClass records when
 * the datastore holds none of that type. It then shows the records in a footer table and adds a
 * label that echoes the id of the selected row. The selection listener is registered before the
 * first row is selected, so that selection already updates the label at startup.
 */
package com.melnoren.example;

import com.melnoren.display.ExampleApplicationDisplaySettingsFactory;
import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.Application;
import com.vaadin.data.Property;
import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.pojo.GAEPojoContainer;
import com.vaadin.gae.table.GAEPojoTableWithFooter;
import com.vaadin.gae.util.DatastoreUtils;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * Test Application for Framework.
 */
public class FrameworkTestApplication extends Application {

	private static final long serialVersionUID = -4644573317987399934L;
	private GAEPojoTableWithFooter<SomeBeanableClass> sbcTable;

	/*
	 * Tests multiple MelnoRen Components.  If test objects are not in the datastore, they are added.
	 */
	@Override
	public void init() {
		
		// Ensure required objects exist in the datastore.
		if (0 == DatastoreUtils.numberOfTypeInDatastore(SomeBeanableClass.class)) {
			
			// Seeding runs only when the count is zero, so restarts never add duplicates. The two
			// records differ in every property, including property3 (false, then true).
			DatastoreUtils.saveToDatastore(new SomeBeanableClass("abc", "xyz", false), AbstractDisplaySettingsFactory.ADD_SETTINGS);
			DatastoreUtils.saveToDatastore(new SomeBeanableClass("def", "qrs", true), AbstractDisplaySettingsFactory.ADD_SETTINGS);
			
		}
		
		Window main = new Window("MelnoRen Test");
		setMainWindow(main);
		main.setImmediate(true);
		
		
		final VerticalLayout mainLayout = new VerticalLayout();
		// In Vaadin, a size of -1px means an undefined size, so the layout shrinks to fit its
		// content.
		mainLayout.setWidth("-1px");
		mainLayout.setHeight("-1px");
		mainLayout.setImmediate(true);
		mainLayout.setMargin(true);
		
		GAEPojoContainer<SomeBeanableClass> gaebic = new GAEPojoContainer<SomeBeanableClass>(SomeBeanableClass.class);
		// Column order, display names, validators and editability come from
		// ExampleApplicationDisplaySettingsFactory. For SomeBeanableClass it builds its own add
		// and edit settings and uses the default factory for view.
		sbcTable = new GAEPojoTableWithFooter<SomeBeanableClass>(SomeBeanableClass.class, gaebic, ExampleApplicationDisplaySettingsFactory.get(), GAEPojoTableWithFooter.FOOTER_BOTTOM);
		sbcTable.setWidth("-1px");
		sbcTable.setHeight("-1px");
		sbcTable.setCaption("GAEPojoContainer Test Table");
		sbcTable.setImmediate(true);
		
		mainLayout.addComponent(sbcTable);
		

        final Label current = new Label();
        current.setWidth("-1px");
        current.setHeight("-1px");
        current.setValue("Selected: ");
        current.setImmediate(true);
        mainLayout.addComponent(current);
        
        
        sbcTable.getTable().addListener(new Property.ValueChangeListener() {
			
            private static final long serialVersionUID = -4393763095934807637L;

            // Reads the table's current value rather than the event. When the selection is cleared
            // to null, the label keeps its last text.
            public void valueChange(Property.ValueChangeEvent event) {
                // get the ID of the current item
                Object id = sbcTable.getTable().getValue();
                if (null != id) {
                    current.setValue("Selected: " + id);
                }
            }

        });
		
        // Fires the listener once, so the label starts with an id. This depends on the container
        // holding at least one item at index 0.
        sbcTable.getTable().select(gaebic.getIdByIndex(0));
        
        main.setContent(mainLayout);
		
	}

}
