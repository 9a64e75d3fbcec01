/*
 * Exposes every stored instance of a JDO persistence-capable bean type as a Vaadin container. The
 * constructor rejects a type that does not implement PersistenceCapable, creates a second
 * BeanItemContainer held in internalBIC, and fills it from one JDO query over the whole type. Each
 * operation overridden here forwards to internalBIC: item navigation, adding and removing items,
 * properties, sorting, filters and listeners. The loaded items are a snapshot. Later datastore
 * changes are not picked up, and items added or removed through the container are not written
 * back.
 */
package com.vaadin.data.util.gae;

import com.melnoren.util.ProjectMelnoRenPMF;
import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.data.util.ItemSorter;

import java.util.Collection;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.spi.PersistenceCapable;

/**
 * This is a "special" BeanItemContainer implementation specifically for
 * Google App Engine.  The bean type must be PersistenceCapable; all stored
 * instances of it are loaded through JDO into an internal BeanItemContainer,
 * to which all container operations are delegated.
 * 
 * NOTE: The constructor with a Collection parameters is not implemented, meaning
 * that it will throw UnsupportedOperationException.
 * 
 */
public class GAEBeanItemContainer<BT> extends BeanItemContainer<BT> {
	
	private static final long serialVersionUID = 1122081558380571209L;

	/**
	 * Holds all items the overrides read and change; it must exist before GAEAddAll runs, since
	 * that method adds into it.
	 */
	private BeanItemContainer<BT> internalBIC;
		
	/**
	 * Creates a new bean item container for the given type.
	 * 
	 * @param type
	 * @throws IllegalArgumentException
	 *             if the type is null
	 */
	@SuppressWarnings("unchecked")
	public GAEBeanItemContainer(Class<BT> type)
			throws IllegalArgumentException {
		super(type);
		// This check comes after super(type) because a Java constructor must call super first, so
		// a null type reaches the superclass constructor before this check runs. A type that does
		// not implement PersistenceCapable fails here with the unchecked
		// NotPersistenceCapableException.
		if(!PersistenceCapable.class.isAssignableFrom(type)) {
			throw new NotPersistenceCapableException("The class (" + type.getName() + ") passed to GAEBeanItemContainer is not an instance of PersistenceCapable");
		}
		// Built with the raw type, which is why the constructor carries the unchecked suppression.
		internalBIC = new BeanItemContainer(type);
		// Loads once; when nothing of this type is stored, the container starts empty rather than
		// failing.
		GAEAddAll(type);
	}
	
	@SuppressWarnings("unused")
	private GAEBeanItemContainer(Collection<? extends BT> collection) throws UnsupportedOperationException {
		super(collection);
		throw new UnsupportedOperationException("This constructor should never be called");
	}
	
	// Easy access to entire table of objects
	@SuppressWarnings("unchecked")
	private void GAEAddAll(Class<? extends BT> type) {
		// The query has no filter, so it returns every stored instance of type, and each result is
		// added in the order the query yields it.
		List<BT> results = null;
		// The PersistenceManager is taken from the project's PMF and closed with the query results.
		PersistenceManager pm = ProjectMelnoRenPMF.get().getPM();
		Query query = pm.newQuery(type);
		try {
		    // The cast is unchecked because execute returns Object. The results are read inside
		    // the try, before closeAll releases them.
		    results = (List<BT>) query.execute();
		    if(results.iterator().hasNext()) {
		    	for(BT e: results) {
		    		// The bean itself becomes the item id, so beans equal under equals end up as a
		    		// single item.
		    		internalBIC.addItem(e);
		    	}
		    }
		} finally {
		    // closeAll and close run in finally so query and manager are released even if adding an
		    // item throws.
		    query.closeAll();
		    pm.close();
		}
	}

	/**
	 * Like the other index and neighbour methods, the result reflects internalBIC's current order,
	 * which starts as the query order and changes when sort is called.
	 */
	@Override
	public Object addItemAt(int index) throws UnsupportedOperationException {
		return internalBIC.addItemAt(index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public BeanItem<BT> addItemAt(int index, Object newItemId)
			throws UnsupportedOperationException {
		return internalBIC.addItemAt(index, newItemId);
	}

	/**
	 * Indexes count from zero over the items internalBIC currently shows, so filters added through
	 * addContainerFilter change which bean an index returns.
	 */
	@Override
	public BT getIdByIndex(int index) {
		return internalBIC.getIdByIndex(index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public int indexOfId(Object itemId) {
		return internalBIC.indexOfId(itemId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object addItemAfter(Object previousItemId)
			throws UnsupportedOperationException {
		return internalBIC.addItemAfter(previousItemId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public BeanItem<BT> addItemAfter(Object previousItemId, Object newItemId)
			throws UnsupportedOperationException {
		return internalBIC.addItemAfter(previousItemId, newItemId);
	}

	@Override
	public BT firstItemId() {
		return internalBIC.firstItemId();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isFirstId(Object itemId) {
		return internalBIC.isFirstId(itemId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isLastId(Object itemId) {
		return internalBIC.isLastId(itemId);
	}

	@Override
	public BT lastItemId() {
		return internalBIC.lastItemId();
	}

	@SuppressWarnings("unchecked")
	@Override
	public BT nextItemId(Object itemId) {
		return internalBIC.nextItemId(itemId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public BT prevItemId(Object itemId) {
		return internalBIC.prevItemId(itemId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean addContainerProperty(Object propertyId, Class<?> type,
			Object defaultValue) throws UnsupportedOperationException {
		return internalBIC.addContainerProperty(propertyId, type, defaultValue);
	}

	@Override
	public Object addItem() throws UnsupportedOperationException {
		return internalBIC.addItem();
	}

	// Adds a bean to the wrapped container
	public BeanItem<BT> addBean(BT bean) {
		// The bean is kept only in memory; it is not persisted, so a container built later will
		// not contain it unless it was saved.
		return internalBIC.addItem(bean);
	}

	@Override
	public BeanItem<BT> addItem(Object itemId)
			throws UnsupportedOperationException {
		return internalBIC.addItem(itemId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean containsId(Object itemId) {
		return internalBIC.containsId(itemId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Property getContainerProperty(Object itemId, Object propertyId) {
		return internalBIC.getContainerProperty(itemId, propertyId);
	}

	@Override
	public Collection<String> getContainerPropertyIds() {
		return internalBIC.getContainerPropertyIds();
	}

	@SuppressWarnings("unchecked")
	@Override
	public BeanItem<BT> getItem(Object itemId) {
		return internalBIC.getItem(itemId);
	}

	@Override
	public Collection<BT> getItemIds() {
		return internalBIC.getItemIds();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<?> getType(Object propertyId) {
		return internalBIC.getType(propertyId);
	}

	/**
	 * Clears only the in-memory items; the stored instances remain and would be loaded again by a
	 * new container.
	 */
	@Override
	public boolean removeAllItems() throws UnsupportedOperationException {
		return internalBIC.removeAllItems();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean removeContainerProperty(Object propertyId)
			throws UnsupportedOperationException {
		return internalBIC.removeContainerProperty(propertyId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean removeItem(Object itemId)
			throws UnsupportedOperationException {
		// Removal affects only internalBIC; the bean stays in the datastore.
		return internalBIC.removeItem(itemId);
	}

	@Override
	public int size() {
		return internalBIC.size();
	}

	@Override
	public Collection<Object> getSortableContainerPropertyIds() {
		return internalBIC.getSortableContainerPropertyIds();
	}

	@Override
	public void sort(Object[] propertyId, boolean[] ascending) {
		// The reorder is done by internalBIC's item sorter, which setItemSorter below replaces.
		internalBIC.sort(propertyId, ascending);
	}

	@Override
	public void addListener(Container.ItemSetChangeListener listener) {
		// Listeners are registered on internalBIC, so they hear item-set changes made through any
		// of these forwarding methods.
		internalBIC.addListener(listener);
	}

	@Override
	public void removeListener(Container.ItemSetChangeListener listener) {
		internalBIC.removeListener(listener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addContainerFilter(Object propertyId, String filterString,
			boolean ignoreCase, boolean onlyMatchPrefix) {
		internalBIC.addContainerFilter(propertyId, filterString, ignoreCase, onlyMatchPrefix);
	}

	@Override
	public void removeAllContainerFilters() {
		internalBIC.removeAllContainerFilters();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeContainerFilters(Object propertyId) {
		internalBIC.removeContainerFilters(propertyId);
	}

	@Override
	public void valueChange(Property.ValueChangeEvent event) {
		// Forwarded so that internalBIC, which holds the items, handles value changes of its
		// beans' properties.
		internalBIC.valueChange(event);
	}

	@Override
	public ItemSorter getItemSorter() {
		return internalBIC.getItemSorter();
	}

	@Override
	public void setItemSorter(ItemSorter itemSorter) {
		internalBIC.setItemSorter(itemSorter);
	}

}
