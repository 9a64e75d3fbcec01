package com.vaadin.gae.collection;

import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.util.SortedSet;

/**
 * 
 * This interface allows the retrieval of the generic type of SortedSet because type erasure removes this reference.
 */
public interface GAESortedSet<GAEP extends AbstractGAEPojo> extends SortedSet<GAEP> {

	/**
	 * Retrieve the generic type of the SortedSet.
	 * 
	 * @return - the Class.
	 */
	public Class<GAEP> retrieveGenericType();
	
}
