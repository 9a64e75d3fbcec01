/*
 * Vaadin container of persisted pojos, filled either from the datastore (all entities of a type,
 * or the results of a query string) or from a supplied collection. Each constructor assigns the
 * type, validates it with checkType, then adds the items to a private internal BeanItemContainer.
 * The overridden container, ordering, sorting, filtering and listener methods forward to that
 * internal container, so the loaded items, filters and listeners live there. replaceItem is built
 * on the forwarded indexOfId, removeItem and addItemAt.
 */
package com.vaadin.gae.pojo;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.data.util.ItemSorter;
import com.vaadin.gae.util.DatastoreUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.jdo.spi.PersistenceCapable;

/**
 * BeanItemContainer impl that initializes based on any valid Persistable
 * Pojo...all elements must implement GAEPojo
 * 
 * 
 */
public class GAEPojoContainer<GAEP extends AbstractGAEPojo> extends
        BeanItemContainer<GAEP> {
	
    private static final long serialVersionUID = 1122081558380571209L;

    protected static final Logger LOGGER = Logger
            .getLogger(GAEPojoContainer.class.getName());

    /**
     * Holds the items loaded by the constructors and receives the forwarded calls; created in each
     * constructor after checkType passes.
     */
    private final BeanItemContainer<GAEP> internalBIC;
    /**
     * Bean class given to both the superclass and the internal container; checkType reads it, so
     * it must be assigned before that call.
     */
    private final Class<GAEP> type;

    public GAEPojoContainer(Class<GAEP> type) {
        // An empty query string selects the load-all branch of the two-argument constructor.
        this(type, "");
    }

    /**
     * Loads all items of the type if queryText is empty, otherwise the
     * results of the query
     * 
     * @param type
     *            - class type
     * @param queryText
     *            - a datastore query
     */
    public GAEPojoContainer(Class<GAEP> type, String queryText) {
        super(type);
        this.type = type;// GAEP annotated class
        // Runs before any datastore access, so an unsuitable class fails without querying.
        checkType();

        Collection<GAEP> results = null;
        // delegate all operations to this internal container
        internalBIC = new BeanItemContainer<GAEP>(type);

        // Only the exact empty string loads everything; any other text, including whitespace, is
        // passed on as a query.
        if ("".equals(queryText)) {
            results = DatastoreUtils.retrieveDetachedAllOfType(type);
        } else {
            results = DatastoreUtils.retrieveDetachedByQuery(type, queryText);
        }

        loadResults(results);

    }

    /**
     * Wraps an existing collection without touching the datastore; a null collection leaves the
     * container empty.
     */
    public GAEPojoContainer(Class<GAEP> type, Collection<GAEP> results) {
        super(type);
        this.type = type;// GAEP annotated class
        checkType();

        // delegate all operations to this internal container
        internalBIC = new BeanItemContainer<GAEP>(type);

        loadResults(results);

    }

    @SuppressWarnings("unchecked")
    private void checkType() {
        // The class must implement the JDO PersistenceCapable interface, which JDO enhancement
        // adds to persistent classes; carrying the annotation alone does not pass.
        if (!PersistenceCapable.class.isAssignableFrom(type)) {
            throw new RuntimeException("The class (" + type.getName()
                    + ") passed to GAEPojoContainer is not an instance of "
                    + "javax.jdo.spi.PersistenceCapable (not the annotation class)");
        }

        // The generic bound already requires this at compile time; the runtime check catches a raw
        // or unchecked Class argument.
        if (!AbstractGAEPojo.class.isAssignableFrom(type)) {
            throw new RuntimeException("The class (" + type.getName()
                    + ") passed to GAEPojoContainer is not an instance of "
                    + "GAEPojo");
        }
    }

    /**
     * 
     * @param results
     *            of a Datastore query
     */
    private void loadResults(Collection<GAEP> results) {
        // Items are added in the collection's iteration order.
        if (results != null) {
            Iterator<GAEP> iter = results.iterator();
            while (iter.hasNext()) {
                internalBIC.addItem(iter.next());
            }
        }

    }

    /**
     * Returns false and changes nothing when itemToReplace is absent. Removing first keeps the
     * index pointing at the same slot: in [a, b, c, d] replacing c (index 2) gives [a, b, d], then
     * inserting at 2 gives [a, b, new, d].
     */
    public boolean replaceItem(Object itemToReplace, Object newItem) {
        // puts newItem at the position of itemToReplace

        int index = this.indexOfId(itemToReplace);

        boolean success = false;
        if (index >= 0) {
            removeItem(itemToReplace);
            addItemAt(index, newItem);
            // Reports success once the old item was found, without checking what addItemAt
            // returned.
            success = true;
        }

        return success;

    }

    @Override
    public void valueChange(Property.ValueChangeEvent event) {
        // Forwarded so the internal container, which holds the items, reacts to their property
        // changes.
        internalBIC.valueChange(event);
    }

    @Override
    public Object addItemAt(int index) throws UnsupportedOperationException {
        return internalBIC.addItemAt(index);
    }

    @Override
    public BeanItem<GAEP> addItemAt(int index, Object newItemId)
            throws UnsupportedOperationException {
        return internalBIC.addItemAt(index, newItemId);
    }

    @Override
    public GAEP getIdByIndex(int index) {
        return internalBIC.getIdByIndex(index);
    }

    @Override
    public int indexOfId(Object itemId) {
        return internalBIC.indexOfId(itemId);
    }

    @Override
    public Object addItemAfter(Object previousItemId)
            throws UnsupportedOperationException {
        return internalBIC.addItemAfter(previousItemId);
    }

    @Override
    public BeanItem<GAEP> addItemAfter(Object previousItemId, Object newItemId)
            throws UnsupportedOperationException {
        return internalBIC.addItemAfter(previousItemId, newItemId);
    }

    @Override
    public GAEP firstItemId() {
        return internalBIC.firstItemId();
    }

    @Override
    public boolean isFirstId(Object itemId) {
        return internalBIC.isFirstId(itemId);
    }

    @Override
    public boolean isLastId(Object itemId) {
        return internalBIC.isLastId(itemId);
    }

    @Override
    public GAEP lastItemId() {
        return internalBIC.lastItemId();
    }

    @Override
    public GAEP nextItemId(Object itemId) {
        return internalBIC.nextItemId(itemId);
    }

    @Override
    public GAEP prevItemId(Object itemId) {
        return internalBIC.prevItemId(itemId);
    }

    @Override
    public boolean addContainerProperty(Object propertyId, Class<?> propertyType,
            Object defaultValue) throws UnsupportedOperationException {
        return internalBIC.addContainerProperty(propertyId, propertyType,
                defaultValue);
    }

    @Override
    public Object addItem() throws UnsupportedOperationException {
        return internalBIC.addItem();
    }

    @Override
    public BeanItem<GAEP> addBean(GAEP gaePojo) {
        // Maps onto the internal container's addItem, which uses the bean itself as the item id.
        return internalBIC.addItem(gaePojo);
    }

    @Override
    public BeanItem<GAEP> addItem(Object itemId)
            throws UnsupportedOperationException {
        return internalBIC.addItem(itemId);
    }

    @Override
    public boolean containsId(Object itemId) {
        return internalBIC.containsId(itemId);
    }

    @Override
    public Property getContainerProperty(Object itemId, Object propertyId) {
        return internalBIC.getContainerProperty(itemId, propertyId);
    }

    @Override
    public Collection<String> getContainerPropertyIds() {
        return internalBIC.getContainerPropertyIds();
    }

    @Override
    public BeanItem<GAEP> getItem(Object itemId) {
        return internalBIC.getItem(itemId);
    }

    @Override
    public Collection<GAEP> getItemIds() {
        return internalBIC.getItemIds();
    }

    @Override
    public Class<?> getType(Object propertyId) {
        return internalBIC.getType(propertyId);
    }

    @Override
    public boolean removeAllItems() throws UnsupportedOperationException {
        return internalBIC.removeAllItems();
    }

    @Override
    public boolean removeContainerProperty(Object propertyId)
            throws UnsupportedOperationException {
        return internalBIC.removeContainerProperty(propertyId);
    }

    @Override
    public boolean removeItem(Object itemId)
            throws UnsupportedOperationException {
        // replaceItem relies on this forwarding to empty the slot in the internal container before
        // reinserting there.
        return internalBIC.removeItem(itemId);
    }

    @Override
    public int size() {
        // Size, ordering and lookups all report on the internal container's contents.
        return internalBIC.size();
    }

    @Override
    public Collection<Object> getSortableContainerPropertyIds() {
        return internalBIC.getSortableContainerPropertyIds();
    }

    @Override
    public void sort(Object[] propertyId, boolean[] ascending) {
        // Sorting reorders the internal container, which changes the indexes replaceItem works
        // with.
        internalBIC.sort(propertyId, ascending);
    }

    @Override
    public void addListener(Container.ItemSetChangeListener listener) {
        internalBIC.addListener(listener);
    }

    @Override
    public void removeListener(Container.ItemSetChangeListener listener) {
        internalBIC.removeListener(listener);
    }

    @Override
    public void addContainerFilter(Object propertyId, String filterString,
            boolean ignoreCase, boolean onlyMatchPrefix) {
        // Filters are kept by the internal container and apply to its items.
        internalBIC.addContainerFilter(propertyId, filterString, ignoreCase,
                onlyMatchPrefix);
    }

    @Override
    public void removeAllContainerFilters() {
        internalBIC.removeAllContainerFilters();
    }

    @Override
    public void removeContainerFilters(Object propertyId) {
        internalBIC.removeContainerFilters(propertyId);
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
