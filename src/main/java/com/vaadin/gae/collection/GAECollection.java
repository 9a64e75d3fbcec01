package com.vaadin.gae.collection;

import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.util.Collection;

/**
 * 
 * This interface allows the retrieval of the generic type of Collection because type erasure removes this reference.
 */
public interface GAECollection<GAEP extends AbstractGAEPojo> extends Collection<GAEP> {

	/**
	 * Retrieve the generic type of the Collection.
	 * 
	 * @return - the Class.
	 */
	public Class<GAEP> retrieveGenericType();
	
}
