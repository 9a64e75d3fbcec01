package com.vaadin.gae.table;

import com.vaadin.data.Validator;
import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.gae.display.GAEPojoDisplaySettings;
import com.vaadin.gae.field.GAEPojoTableFieldFactory;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.pojo.GAEPojoContainer;
import com.vaadin.gae.util.DatastoreUtils;
import com.vaadin.ui.Field;
import com.vaadin.ui.Table;
import com.vaadin.util.ConfirmationDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.jdo.spi.PersistenceCapable;

/**
 * Main class for creating a Table to display a
 * {@link GAEPojoContainer}
 * <p>
 * A {@link GAEPojoDisplaySettings} object is used to configure the table.
 * <p>
 * 
 * Editing of table rows is integrated into the Table via {@link Action}
 * objects. The central method for handling the Actions is
 * {@link #centralActionHandler(Action, Object)}.
 * <p>
 * 
 * The pattern for changing values in the table is a double-click on the
 * particular row you wish to edit.
 * <p>
 * 
 * 
 * @param <GAEP>
 *            the type of pojo we are dealing with at this table.
 */

@SuppressWarnings("serial")
public class GAEPojoTable<GAEP extends AbstractGAEPojo> extends
		Table {
	private static final long serialVersionUID = 6792479172150069624L;
	private final String[] NATURAL_COL_ORDER;
	private String[] COL_HEADERS_ENGLISH;
	private final Collection<Field> fieldTracker = new LinkedList<Field>();


	private final static Logger LOGGER = Logger
			.getLogger(GAEPojoTable.class.getName());

	private final static Action ACTION_EDIT = new Action("Edit");
	private final static Action ACTION_SAVE = new Action("Save");
	private final static Action ACTION_CANCEL = new Action("Cancel");
	private final static Action ACTION_DELETE = new Action("Delete");

	private final static Action[] ACTIONS_EDIT_OR_DELETE = { ACTION_EDIT,
			ACTION_DELETE };
	private final static Action[] ACTIONS_SAVE_OR_CANCEL = { ACTION_SAVE,
			ACTION_CANCEL };

	/**
	 * Holds all of the ids of rows that are editable. Only items having ids in
	 * this Collection can be edited. The keys of the Map are the actual
	 * editable rows. The values are the originals before editable rows have
	 * received changes. This allows us to compare them later.
	 */
	private final Map<Object, Object> editableRowIds;
	protected final boolean ALLOW_EDITING_MULTIPLE_ROWS = false;
	protected final GAEPojoDisplaySettings settings;

	private Class<GAEP> type;

	/**
	 * Creates the table using the column order, headers and field settings
	 * given in a {@link GAEPojoDisplaySettings} object.
	 * 
	 * @param type
	 *            The class of the pojo shown in the table
	 * @param dataSource
	 *            The container to use as the table's data source
	 * @param settings
	 *            DisplaySetting object.
	 * 
	 */
	public GAEPojoTable(Class<GAEP> type,GAEPojoContainer<GAEP> dataSource,
			GAEPojoDisplaySettings settings) {
		super("", dataSource);
		this.type = type;
		this.settings = settings;
		// Keys are the editable copies now shown in the container; values are the untouched
		// originals they replaced. With ALLOW_EDITING_MULTIPLE_ROWS false the map holds at most
		// one entry in normal use.
		this.editableRowIds = new HashMap<Object, Object>();
		this.NATURAL_COL_ORDER = settings.getFieldOrder();
		this.COL_HEADERS_ENGLISH = settings.getDisplayNames();
		this.setSelectable(true);
		this.setEditable(true);
		this.setImmediate(true);
		// Must run after the settings fields are assigned, because it reads NATURAL_COL_ORDER and
		// COL_HEADERS_ENGLISH.
		configureGAETable();
	}

	/**
	 * Returns the data source as a {@link GAEPojoContainer}.
	 * 
	 * @see com.vaadin.ui.Table#getContainerDataSource()
	 */
	@Override
	public GAEPojoContainer<GAEP> getContainerDataSource() {
		return (GAEPojoContainer) super.getContainerDataSource();
	}

	/**
	 * Put all the configuration into one place, so it is easy to find.
	 */
	private void configureGAETable() {
		this.setTableFieldFactory(new GAEPojoTableFieldFactory<GAEP>(type));
		// A null order keeps the container's default columns; a bad order is only logged, so the
		// table still builds.
		if (this.NATURAL_COL_ORDER != null) {
			try {
				setVisibleColumns(this.NATURAL_COL_ORDER);
			} catch (Exception e) {
				LOGGER.warning("Problem with NATURAL_COL_ORDER field setting "
						+ e);
			}
		}
		// Headers are applied after the column order, so each header lines up with the visible
		// column at the same index.
		if (COL_HEADERS_ENGLISH != null) {
			try {
				setColumnHeaders(COL_HEADERS_ENGLISH);
			} catch (Exception e) {
				LOGGER.warning("Problem with NATURAL_COL_ORDER field setting "
						+ e);
			}
		}
		addActionHandler(new Action.Handler() {
			private static final long serialVersionUID = 4733986863854732354L;

			// prepare the menu items and refer them to our
			// centralActionHandler
			public Action[] getActions(Object target, Object sender) {
				// 'target' is the object this menu will be shown on
				if (GAEPojoTable.this.editableRowIds.containsKey(target)) {
					// Both branches return the same actions, so an editable row always offers Save
					// and Cancel whether or not it has changes.
					if (hasRowChanged(target)) {
						return ACTIONS_SAVE_OR_CANCEL;
					} else {
						return ACTIONS_SAVE_OR_CANCEL;
					}
				} else {
					return ACTIONS_EDIT_OR_DELETE;
				}
			}

			public void handleAction(Action action, Object sender, Object target) {
				centralActionHandler(action, target);
			}
		});

		addListener(new ItemClickEvent.ItemClickListener() {
			private static final long serialVersionUID = -8695976942651003813L;

			public void itemClick(ItemClickEvent event) {
				if (event.isDoubleClick()) {
					// The edit action handles the case where other rows hold changes by asking
					// first; the direct call below only runs when nothing is editable afterwards,
					// which skips making the row editable twice.
					centralActionHandler(ACTION_EDIT, event.getItemId());
					if (GAEPojoTable.this.editableRowIds.isEmpty()) {
						makeARowEditable(event.getItemId());
					}
				}
			}
		});
	}
	
	public void deleteSelectedRow(){
		Object target = getValue();
		if(target != null){
			centralActionHandler(ACTION_DELETE, target);
		}
	}
	
	public void editRow(Object target){
		if(target != null &&
		   !isRowEditable(target)){
		       centralActionHandler(ACTION_EDIT, target);
		}
	}

	/**
	 * Handles the edit, save, cancel and delete actions for a row.
	 * 
	 * @param action
	 *            the action chosen
	 * @param target
	 *            the row the action applies to
	 */
	protected void centralActionHandler(Action action, Object target) {
		// These flags are read before any branch acts, so every branch sees the row's state as it
		// was when the action arrived.
		boolean editable = isRowEditable(target);
		boolean hasChanged = hasRowChanged(target);
		boolean anyChanges = anyRowsWithChanges();
		// Actions are matched by caption, not by identity, so any Action captioned like one of the
		// constants is treated as that action.
		if (action.getCaption().equals(ACTION_EDIT.getCaption())) {
			if (editable) {
				LOGGER
						.warning("We shouldn't be able choose to edit a row we're already editing.");
				return;
			}
			if (anyChanges) {
				// Switching rows while another row has changes needs a confirmation; with no
				// changes the old rows are reset at once.
				makeARowEditableAfterConfirming(target);
			} else {
				resetAllEditableRows();
				makeARowEditable(target);
			}
		} else if (action.getCaption().equals(ACTION_SAVE.getCaption())) {
			if (!editable) {
				LOGGER
						.warning("We shouldn't be able to save a row we're not editing.");
			} else {
				// check to see if anything has really changed. If so save
				// changes.
				if (!hasChanged) {
					// We have nothing to save
					editableRowIds.remove(target);
				} else {
					// The target is a key of editableRowIds, that is, the editable copy; it is
					// cast to PersistenceCapable here and to AbstractGAEPojo in persistChanges.
					persistChanges((PersistenceCapable) target);
				}
			}
		} else if (action.getCaption().equals(ACTION_CANCEL.getCaption())) {
			if (!editable) {
				LOGGER
						.warning("We shouldn't be able to cancel changes without the row being editable.");
				return;
			}
			// check to see if anything has really changed. If so reset changes.
			if (!hasChanged) {
				resetRow(target);
			} else {
				cancelAfterConfirming(target);
			}
		} else if (action.getCaption().equals(ACTION_DELETE.getCaption())) {
			// Delete is acted on only for rows not being edited; for such rows hasChanged is
			// always false, so the dialog always opens.
			if (!editable) {
				if (!hasChanged){
					deleteAfterConfirming(target);
				} else {
					LOGGER
						.warning("We shouldn't be able to delete a row with changes.");
					return;
				}
			}
		} else {
			LOGGER.warning("Unknown action " + action.getCaption());
		}
	}

	public boolean isRowEditable(Object target) {
		return editableRowIds.containsKey(target);
	}

	/**
	 * Checks to see if any rows are editable.
	 * 
	 * @return true if any editable rows exist
	 */
	public boolean anyRowsEditable() {
		if (editableRowIds.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks to see if multiple rows of datastore objects can be edited at the
	 * same time.
	 * 
	 * @return true if multiple rows may be edited at once
	 */
	public boolean isEditingMultipleRowsAllowed() {
		return ALLOW_EDITING_MULTIPLE_ROWS;
	}

	/**
	 * Checks to see if an editable row has changes.
	 * 
	 * @param item
	 * @return true if the row differs from its original
	 */
	private boolean hasRowChanged(Object item) {
		if (editableRowIds.containsKey(item)) {
			final Object originalGAEPojo = editableRowIds.get(item);
			if (originalGAEPojo == null) {
				LOGGER.warning("originalGAEPojo should never be null here.");
				return false;
			}

			// A change means the copy no longer equals its original, so this relies on the pojo's
			// equals comparing field values.
			return !item.equals(originalGAEPojo);
		}
		return false;
	}

	/**
	 * Resets the Object (row) to its original values before the user changed
	 * them.
	 * 
	 * @param editableCopyOfOriginal
	 */
	private void resetRow(Object editableCopyOfOriginal) {
		if (editableCopyOfOriginal == null) {
			LOGGER.warning("We shouldn't try to reset a null row.");
		} else if (editableRowIds.containsKey(editableCopyOfOriginal)) {
			final Object originalGAEPojo = editableRowIds
					.get(editableCopyOfOriginal);
			// Puts the original back in place of the copy, then drops the map entry and clears the
			// page buffer so the table redraws from the restored item.
			getContainerDataSource().replaceItem(editableCopyOfOriginal,
					originalGAEPojo);
			editableRowIds.remove(editableCopyOfOriginal);
			resetPageBuffer();
		} else {
			LOGGER
					.warning("We shouldn't try to reset a row that is not already editable.");
		}
	}

	/**
	 * Make an item editable.
	 * 
	 * @param itemId
	 */
	private void makeARowEditable(Object itemId) {
		if (itemId == null) {
			LOGGER.warning("We shouldn't try to make a null row editable.");
		} else if (editableRowIds.containsKey(itemId)) {
			LOGGER
					.warning("We shouldn't try to make a row editable, that is already editable.");
		} else {
			// The row is edited on a copy, which replaces the original in the container; the
			// original stays in the map so Cancel can restore it. A null or already-editable id is
			// only logged.
			GAEP editableCopyOfOriginal = (GAEP) ((AbstractGAEPojo) itemId)
					.createCopy();
			editableRowIds.put(editableCopyOfOriginal, itemId);
			getContainerDataSource().replaceItem(itemId,
					editableCopyOfOriginal);
		}
	}

	/**
	 * Saves the changes that have been made to a table row.
	 * 
	 * @param editableCopyOfOriginal
	 */
	private void persistChanges(PersistenceCapable editableCopyOfOriginal) {
		// Saves before the entry is removed; the copy then stays in the container as the row's
		// current item.
		DatastoreUtils.saveToDatastore((AbstractGAEPojo) editableCopyOfOriginal, settings.getSettingsType());
		editableRowIds.remove(editableCopyOfOriginal);
		getContainerDataSource().replaceItem(editableCopyOfOriginal,
				editableCopyOfOriginal);
	}

	/**
	 * All editable rows are made uneditable again.
	 */
	private void resetAllEditableRows() {
		// Iterates over a snapshot because resetRow removes entries from editableRowIds during the
		// loop. TreeSet requires the keys to be mutually Comparable.
		Iterator<Object> i = new TreeSet(editableRowIds.keySet()).iterator();
		while (i.hasNext()) {
			Object key = i.next();
			resetRow(key);
		}
		// resetRow empties the map for every key it knows, so an entry left here is cleared
		// without being restored.
		if (editableRowIds.size() > 0) {
			LOGGER.warning("editableRowIds should always be empty here.");
			editableRowIds.clear();
		}
	}

	/**
	 * Checks all editable rows to see if any have changes
	 * 
	 * @return true if any rows in editableRowIds have changes
	 */
	private boolean anyRowsWithChanges() {
		// A TreeSet snapshot is used, so the keys must be Comparable; the loop stops at the first
		// changed row.
		final Iterator<Object> i = new TreeSet(editableRowIds.keySet())
				.iterator();
		while (i.hasNext()) {
			if (hasRowChanged(i.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks for confirmation before discarding changes and making another row
	 * editable.
	 * 
	 * @param target
	 */
	private void makeARowEditableAfterConfirming(final Object target) {
		final class MakeEditableDialogAction implements
				ConfirmationDialog.ConfirmationDialogCallback {
			private static final long serialVersionUID = -5241197003631081009L;

			public void response(boolean ok) {
				if (ok) {
					// Runs only when the user confirms; on refusal the current edit and its
					// changes stay as they are.
					resetAllEditableRows();
					makeARowEditable(target);
				}
			}
		}
		final ConfirmationDialog cd = new ConfirmationDialog(
				"Really edit another row?",
				"Your changes will be lost", "Edit New Row",
				"Cancel", new MakeEditableDialogAction());
		getWindow().addWindow(cd);
		cd.bringToFront();
	}

	/**
	 * Asks for confirmation before discarding the changes of a row.
	 * 
	 * @param target
	 */
	private void cancelAfterConfirming(final Object target) {
		final class CancelDialogAction implements ConfirmationDialog.ConfirmationDialogCallback {
			private static final long serialVersionUID = -7613857455533797019L;

			public void response(boolean ok) {
				if (ok) {
					resetRow(target);
				}
			}
		}
		final ConfirmationDialog cd = new ConfirmationDialog("Really cancel?",
				"Your changes will be lost", "Lose Changes", "Keep Editing",
				new CancelDialogAction());
		getWindow().addWindow(cd);
		cd.bringToFront();
	}

	/**
	 * If you are absolutely certain you want to delete this Object this method
	 * will delete it from the Datastore.
	 * 
	 * @param target
	 */
	private void deleteAfterConfirming(final Object target) {
		final class DeleteDialogAction implements ConfirmationDialog.ConfirmationDialogCallback {
			private static final long serialVersionUID = -1818624011823784398L;

			public void response(boolean ok) {
				if (ok) {
					// Removes the row from the datastore first, then from the container and the
					// editable map.
					DatastoreUtils.deleteFromDatastore((AbstractGAEPojo) target);
					getContainerDataSource().removeItem(target);
					editableRowIds.remove(target);
				}
			}
		}
		final ConfirmationDialog cd = new ConfirmationDialog("Really delete?",
				"Once deleted, the data cannot be retrieved",
				"Delete", "Cancel", new DeleteDialogAction());
		getWindow().addWindow(cd);
		cd.bringToFront();
	}

	/**
	 * Returns the validator for a field.
	 * 
	 * @param field
	 *            The name of the field
	 * @return The validator.
	 */

	public Validator getFieldValidator(Object field) {
		return settings.validatorMap.get(field);
	}

	/**
	 * Error required text
	 */
	public String getRequiredErrorText(Object field) {
		return settings.requiredErrorMap.get(field);
	}

	/**
	 * Is this field editable?
	 */
	public boolean isEditableField(Object field) {
		// Unboxes a Boolean from the map, so a field with no entry throws NullPointerException.
		return settings.editableFieldsMap.get(field);
	}

	public Collection<Field> getFieldTracker() {
		return fieldTracker;
	}
}
