/*
 * Fills a list select with one entry per element of a collection, using each entry as an item id
 * of a fresh IndexedContainer. POJOs appear by their primary display field and other elements by
 * toString. A null collection leaves the select without a data source, with only the caption set.
 */
package com.vaadin.gae.field;

import com.vaadin.data.util.IndexedContainer;
import com.vaadin.gae.collection.GAECollection;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.ui.ListSelect;

import java.util.Iterator;

public class GAEPojoListSelectField extends ListSelect 
{
	private static final long serialVersionUID = -3402415613319050649L;
	
	public <GAEP extends AbstractGAEPojo> GAEPojoListSelectField(String fieldDisplayText, GAECollection<GAEP> pojoCollection)
	{
		IndexedContainer container = new IndexedContainer();
		if(pojoCollection != null)
		{
			Object obj = null;
			Iterator<?> i = pojoCollection.iterator();
			while (i.hasNext())
			{
				obj = i.next();
				if(AbstractGAEPojo.class.isAssignableFrom(obj.getClass())) {
					container.addItem(((AbstractGAEPojo)obj).getPrimaryDisplayField());
				}
				else {
					container.addItem(obj.toString());
				}
			}
			this.setContainerDataSource(container);
		}
		this.setCaption(fieldDisplayText);
	}
}
