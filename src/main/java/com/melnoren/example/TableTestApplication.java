/*
 * Builds a one-window Vaadin app whose full-size absolute layout holds a fixed-size, selectable
 * table. The table's rows come from a GAEBeanItemContainer over every stored SomeBeanableClass.
 */
package com.melnoren.example;

import com.melnoren.pojo.SomeBeanableClass;
import com.vaadin.Application;
import com.vaadin.data.util.gae.GAEBeanItemContainer;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Table;
import com.vaadin.ui.Window;

/**
 * This is for testing the GAE BeanItem Container for Vaadin Tables
 */
public class TableTestApplication extends Application {
	
	private static final long serialVersionUID = -4644573317987399934L;

	private AbsoluteLayout mainLayout;



	@Override
	public void init() {
		final Window main = new Window("MelnoRen Test");
		setMainWindow(main);

		mainLayout = new AbsoluteLayout();
		mainLayout.setWidth("100%");
		mainLayout.setHeight("100%");
		mainLayout.setImmediate(false);
		mainLayout.setMargin(false);
		main.setContent(mainLayout);

		Table table = new Table();
		table.setWidth("297px");
		table.setHeight("239px");
		table.setCaption("GAEBeanItemContainer Test Table");
		table.setImmediate(false);
		// The position string places the table 29px from the top and 28px from the left of the
		// absolute layout.
		mainLayout.addComponent(table, "top:29.0px;left:28.0px;");
		
		// Both beans are saved before the container is created because the container queries the
		// datastore only in its constructor, so beans saved afterwards would not show in this
		// table.
		SomeBeanableClass sbc1 = new SomeBeanableClass("abc", "xyz", false);
		sbc1.save();
		SomeBeanableClass sbc2 = new SomeBeanableClass("def", "qrs", true);
		sbc2.save();
		table.setContainerDataSource(new GAEBeanItemContainer<SomeBeanableClass>(SomeBeanableClass.class));
		table.setSelectable(true);
		
	}


}
