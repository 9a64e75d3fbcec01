package com.vaadin.gae.table;

import com.vaadin.gae.display.AbstractDisplaySettingsFactory;
import com.vaadin.gae.display.DefaultDisplaySettingsFactory;
import com.vaadin.gae.form.AbstractGAEPojoForm;
import com.vaadin.gae.form.AddGAEPojoForm;
import com.vaadin.gae.form.EditGAEPojoForm;
import com.vaadin.gae.pojo.AbstractGAEPojo;
import com.vaadin.gae.pojo.GAEPojoContainer;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.SuccessfulFormCommitEvent;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * <p>
 * A {@link GAEPojoTable} provides mechanism to edit values already inside a
 * {@link GAEPojoContainer}.
 * <p>
 * Basic CRUD functionality is enabled for <code>Add New</code>,
 * <code>Edit Row</code>, <code>Delete Row</code>
 * </p>
 * 
 * @see AbstractGAEPojoForm
 * @see AddGAEPojoForm
 * @see EditGAEPojoForm
 */
public class GAEPojoTableWithFooter<GAEP extends AbstractGAEPojo> extends
		CustomComponent {
	private static final long serialVersionUID = 8927407956417461829L;
	private final GAEPojoTable<GAEP> table;
	private final AbstractDisplaySettingsFactory factory;
	private AbstractOrderedLayout mainLayout;
	private AbstractOrderedLayout footer;

	/**
	 * @return the footerLocation
	 */
	public int getFooterLocation() {
		return footerLocation;
	}

	/**
	 * @param footerLocation
	 *            the footerLocation to set
	 */
	public void setFooterLocation(int footerLocation) {
		this.footerLocation = footerLocation;
	}

	/**
	 * Read only while the layout is built in the constructor; changing it later doesn't move the
	 * footer.
	 */
	private int footerLocation = FOOTER_BOTTOM;
	public static final int FOOTER_BOTTOM = 0;
	public static final int FOOTER_TOP = 1;
	public static final int FOOTER_LEFT = 2;
	public static final int FOOTER_RIGHT = 3;

	private final Class<GAEP> type;

	/**
	 * Sets the footer layout location
	 * 
	 * @param gaePojoClass
	 *            The class of the pojo being used for Display and Datamodel
	 * @param factory
	 *            The factory for creating the appropriate DisplaySettings
	 * @param footerLocation
	 *            The current location of the footer
	 */
	public GAEPojoTableWithFooter(Class<GAEP> gaePojoClass,
			AbstractDisplaySettingsFactory factory, int footerLocation) {
		this(gaePojoClass, new GAEPojoContainer<GAEP>(gaePojoClass), factory,
				footerLocation);
	}

	/**
	 * @param factory
	 *            The factory for creating the appropriate DisplaySettings
	 */
	public GAEPojoTableWithFooter(Class<GAEP> gaePojoClass,
			AbstractDisplaySettingsFactory factory) {
		this(gaePojoClass, new GAEPojoContainer<GAEP>(gaePojoClass), factory,
				FOOTER_BOTTOM);
	}

	/**
	 * Constructor
	 * 
	 * @param dataSource
	 *            Table data source
	 * @param footerLocation
	 *            the {@link #FOOTER_TOP}, {@link #FOOTER_BOTTOM},
	 *            {@link #FOOTER_LEFT} or {@link #FOOTER_RIGHT}
	 */
	public GAEPojoTableWithFooter(Class<GAEP> gaePojoClass,
			GAEPojoContainer<GAEP> dataSource, int footerLocation) {
		this(gaePojoClass, dataSource, DefaultDisplaySettingsFactory.get(),
				footerLocation);
	}

	/**
	 * 
	 * @param dataSource
	 *            Table data source
	 */
	public GAEPojoTableWithFooter(Class<GAEP> gaePojoClass,
			GAEPojoContainer<GAEP> dataSource) {
		this(gaePojoClass, dataSource, DefaultDisplaySettingsFactory.get(),
				FOOTER_BOTTOM);
	}

	/**
	 * 
	 * @param dataSource
	 *            Table data source
	 */
	public GAEPojoTableWithFooter(Class<GAEP> gaePojoClass,
			GAEPojoContainer<GAEP> dataSource,
			AbstractDisplaySettingsFactory factory) {
		this(gaePojoClass, dataSource, factory, FOOTER_BOTTOM);
	}

	/**
	 * Master Constructor that is called by all other constructor
	 * 
	 * @param gaePojoClass
	 *            The class of the pojo being used for Display and Datamodel
	 * @param dataSource
	 *            Table data source
	 * @param factory
	 *            The factory for creating the appropriate DisplaySettings
	 * @param footerLocation
	 *            the {@link #FOOTER_TOP}, {@link #FOOTER_BOTTOM},
	 *            {@link #FOOTER_LEFT} or {@link #FOOTER_RIGHT}
	 */
	public GAEPojoTableWithFooter(Class<GAEP> gaePojoClass,
			GAEPojoContainer<GAEP> dataSource, AbstractDisplaySettingsFactory factory,
			int footerLocation) {
		super();
		this.type = gaePojoClass;
		this.factory = factory;
		// The table always uses the "edit" settings; the add and edit dialogs ask the factory for
		// their own settings each time they open.
		table = new GAEPojoTable<GAEP>(type,dataSource,factory.getSettings(AbstractDisplaySettingsFactory.EDIT_SETTINGS, gaePojoClass));
		setFooterLocation(footerLocation);

		// setFooterLocation must come before this, since buildMainLayout and createFooter choose
		// layout types by location.
		mainLayout = buildMainLayout();

		setCompositionRoot(mainLayout);
	}

	/**
	 * Builds the main layout holding the table and the footer.
	 * 
	 * @return the Built up and formated OrderedLayout, with footer and
	 *         table
	 */
	private AbstractOrderedLayout buildMainLayout() {
		Label spacer = new Label("");

		// Side footers place footer and table next to each other in a horizontal layout with a
		// 10px spacer; top and bottom stack them with a 5px spacer.
		if (((getFooterLocation() == FOOTER_LEFT) || (getFooterLocation() == FOOTER_RIGHT))) {
			// An empty caption is hidden through a style only where the table would otherwise
			// leave a gap beside or below the footer.
			if (("").equals(table.getCaption()))
				table.setStyleName("removeCaption");

			mainLayout = new HorizontalLayout();
			spacer.setWidth("10px");
		} else {
			if ((getFooterLocation() == FOOTER_TOP && ("").equals(table
					.getCaption())))
				table.setStyleName("removeCaption");

			mainLayout = new VerticalLayout();
			spacer.setHeight("5px");
		}

		// Add Footer to the Layout
		createFooter();

		// Build the Main Layout
		if ((getFooterLocation() == FOOTER_LEFT)
				|| (getFooterLocation() == FOOTER_TOP)) {
			mainLayout.addComponent(footer);
			mainLayout.addComponent(spacer);
			mainLayout.addComponent(table);
		} else {
			mainLayout.addComponent(table);
			mainLayout.addComponent(spacer);
			mainLayout.addComponent(footer);
		}

		return mainLayout;
	}

	public GAEPojoTable<GAEP> getTable() {
		return table;
	}

	/**
	 * Creates and assembles all of the buttons in the Form. Can be called by
	 * subclasses if the layout is changed.
	 * 
	 * @return an AbstractOrderedLayout as the footer Layout
	 * 
	 * @see #buildMainLayout()
	 */
	protected AbstractOrderedLayout createFooter() {
		// side footers stack the buttons vertically
		if (((getFooterLocation() == FOOTER_LEFT) || (getFooterLocation() == FOOTER_RIGHT)))
			footer = new VerticalLayout();
		else
			footer = new HorizontalLayout();

		final Button addButton;
		final Button editButton;
		final Button deleteButton;

		addButton = new Button("Add New");

		editButton = new Button("Edit Row");

		deleteButton = new Button("Delete Row");

		addButton.addListener(new Button.ClickListener() {
			private static final long serialVersionUID = 6422770544178633180L;

			public void buttonClick(Button.ClickEvent event) {

				final Window addWin = new Window("Add New");
				AbstractGAEPojoForm<GAEP> addForm = new AddGAEPojoForm<GAEP>(type,factory.getSettings(AbstractDisplaySettingsFactory.ADD_SETTINGS,type));
				addForm.setWidth("300px");
				addForm.addListener(new Component.Listener() {
					private static final long serialVersionUID = 4579195645699723167L;

					public void componentEvent(Component.Event compEvent) {
						if (compEvent instanceof SuccessfulFormCommitEvent) {
							// new item successfully added to DB
							AbstractGAEPojoForm<? extends AbstractGAEPojo> form = ((SuccessfulFormCommitEvent) compEvent)
									.getGAEPojoForm();
							GAEP newItem = (GAEP) form
									.getSuccessfullyCommitedItem();

							// addItem returns null when the item isn't added; the sort is skipped
							// then but the dialog still closes.
							if (table.getContainerDataSource().addItem(newItem) != null) {
								table.sort();
							}

							table.getWindow().removeWindow(addWin);
						}
					}
				});
				addWin.addComponent(addForm);

				table.getWindow().addWindow(addWin);
				// Adds 10 to the form's width in the form's own unit, e.g. 300px gives a 310px
				// window.
				addWin.setWidth((addForm.getWidth() + 10), addForm
						.getWidthUnits());

				addWin.setModal(true);
				addWin.setPositionX(75);
				addWin.setPositionY(125);
			}
		});

		editButton.addListener(new Button.ClickListener() {
			private static final long serialVersionUID = -6602979619798335429L;

			public void buttonClick(Button.ClickEvent event) {

				// manually enforce the fact that only one row at a time can be
				// edited
				final GAEP target = (GAEP) table.getValue();
				// make sure a row is selected
				if (target == null) {
					return;
				}
				// check to see if row is already being edited
				if (table.isRowEditable(target)) {
					return;
				}

				// check to see if we allow one or more rows to be editable
				// If not we'll check to see if a row is already being edited.
				if (!table.isEditingMultipleRowsAllowed()
						&& table.anyRowsEditable()) {
					return;
				}

				// The form edits a copy, so cancelling the dialog leaves the row in the table
				// unchanged.
				final GAEP copyOfTarget = (GAEP) target.createCopy();

				final Window editWin = new Window("Edit Row");
				AbstractGAEPojoForm<GAEP> editForm = new EditGAEPojoForm<GAEP>(copyOfTarget,type,factory.getSettings(AbstractDisplaySettingsFactory.EDIT_SETTINGS,type));
				editForm.setWidth("300px");
				editForm.addListener(new Component.Listener() {
					private static final long serialVersionUID = 7730190261086829600L;

					public void componentEvent(Component.Event compEvent) {
						if (compEvent instanceof SuccessfulFormCommitEvent) {

							// After a successful commit the copy replaces the original row and is
							// then selected, keeping the selection on the edited row.
							table.getContainerDataSource().replaceItem(target,
									copyOfTarget);
							table.sort();

							table.getWindow().removeWindow(editWin);
							table.select(copyOfTarget);
						}
					}
				});
				editWin.addComponent(editForm);

				table.getWindow().addWindow(editWin);
				editWin.setWidth((editForm.getWidth() + 10), editForm
						.getWidthUnits());

				editWin.setModal(true);
				editWin.setPositionX(75);
				editWin.setPositionY(125);
			}
		});
		deleteButton.addListener(new Button.ClickListener() {
			private static final long serialVersionUID = 5149791907012580900L;

			public void buttonClick(Button.ClickEvent event) {
				// Deletion goes through the table's action handler, which asks for confirmation
				// and ignores rows being edited inline.
				table.deleteSelectedRow();
			}
		});

		Label spacer1 = new Label("");
		Label spacer2 = new Label("");

		// Side footers get a fixed 100px width with vertical spacers; top and bottom footers get a
		// 30px height with horizontal spacers.
		if (((getFooterLocation() == FOOTER_LEFT) || (getFooterLocation() == FOOTER_RIGHT))) {
			footer.setWidth("100px");
			spacer1.setHeight("10px");
			spacer2.setHeight("10px");
		} else {
			footer.setHeight("30px");
			spacer1.setWidth("5px");
			spacer2.setWidth("5px");
		}

		// Buttons fill the footer's width, so in side footers all three come out 100px wide.
		addButton.setWidth("100%");
		editButton.setWidth("100%");
		deleteButton.setWidth("100%");

		// Build the footer
		footer.addComponent(addButton);
		footer.addComponent(spacer1);
		footer.addComponent(editButton);
		footer.addComponent(spacer2);
		footer.addComponent(deleteButton);

		return footer;
	}

}
