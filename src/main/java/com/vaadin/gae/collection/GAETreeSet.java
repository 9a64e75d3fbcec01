package com.vaadin.gae.collection;

import com.vaadin.gae.pojo.AbstractGAEPojo;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Implementation of GAESortedSet (Sub interfaces), allows the retrieval of the generic type.
 */
public class GAETreeSet<GAEP extends AbstractGAEPojo> extends TreeSet<GAEP> implements GAESortedSet<GAEP>, GAESet<GAEP>, GAECollection<GAEP> {

	

	private static final long serialVersionUID = 4957072026214081595L;
	
	
	Class<GAEP> clazz;
	
	
	/**
	 * Constructs a new, empty tree set, sorted according to the natural ordering of its elements.  All elements inserted into the set must implement the 
	 * Comparable interface. Furthermore, all such elements must be mutually comparable.
	 * 
	 * @param clazz - Class type.
	 */
	public GAETreeSet(Class<GAEP> clazz) {
		this.clazz = clazz;
	}
	
	/**
	 * Constructs a new tree set containing the elements in the specified collection, sorted according to the natural ordering of its elements. 
	 * All elements inserted into the set must implement the Comparable interface. Furthermore, all such elements must be mutually comparable: 
	 * e1.compareTo(e2) must not throw a ClassCastException for any elements e1 and e2 in the set.
	 * 
	 * @param clazz - Class type.
	 * @param c - The collection whose elements are to be placed into this set
	 */
	public GAETreeSet(Class<GAEP> clazz, Collection<GAEP> c) {
		super(c);
		this.clazz = clazz;
	}

	/* (non-Javadoc)
	 * @see com.vaadin.gae.collection.GAECollection#retrieveGenericType()
	 */
	@Override
    public Class<GAEP> retrieveGenericType() {
	    return clazz;
    }
	
	

	/* (non-Javadoc)
	 * @see java.util.TreeSet#toString()
	 */
	public String toString() {
		
		String s = "";
		
		// Entries are joined with ", " in sorted order. A primary display field that is empty adds
		// no separator until a later entry makes s non-empty.
		for (Iterator<GAEP> i = iterator(); i.hasNext();) {
			if (!"".equals(s)) {
				s += ", ";
			}
			s += i.next().getPrimaryDisplayField();
		}
		
		return s;
	}
}
