package com.vaadin.gae.collection;

import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.util.Set;

/**
 * 
 * This interface allows the retrieval of the generic type of Set because type erasure removes this reference.
 */
public interface GAESet<GAEP extends AbstractGAEPojo> extends Set<GAEP> {

	/**
	 * Retrieve the generic type of the Set.
	 * 
	 * @return - the Class.
	 */
	public Class<GAEP> retrieveGenericType();
	
}
