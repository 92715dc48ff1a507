package techne.control.description.command.editorGrid;

import techne.control.description.command.APICommand;

/**
 * Classe utiliza para implementação da comunicação e funcionalidades especificas
 * existentes em componentes do Techne do tipo EditorGrid.
 *  
 * 
 * Example javascript code: 
 * 
 * To save all rows in the store who has been modified.
 * Check <code>save</code> method of Ext.JS API.
 * <code>linkedControl.save();</code>
 * 
 * To reject the changes made to the data in the store object.
 * If the current editor is active, cancel this edit. This does not discard any
 * inserted or deleted records, or modifications to other records in the store.
 * <code>linkedControl.undo();</code>
 * 
 */

public class EditorGridAPI {

	/**
	 * The id is not validated here. Each method builds a new command for this grid id.
	 */
	private final String id;

	/**
	 * @param id String representation of editor grid Techne object in front-end.
	 */
	public EditorGridAPI(String id) {
		super();
		this.id = id;
	}

	/**
	 * To save all rows in the store who has been modified.
	 */
	public APICommand save() {
		// The command classes are package-private, so this class is how code outside the package
		// gets them.
		return new SaveCommand(this.id);
	}

	/**
	 * To reject the changes made to the data in the store object.
	 * If the current editor is active, cancel this edit. This does not discard any
	 * inserted or deleted records, or modifications to other records in the store.
	 */
	public APICommand undo() {
		// With no row index, the command sends no argument and acts on the selected record.
		return new UndoCommand(this.id);
	}

	/**
	 * To reject the changes made to the data in the store object.
	 * If the current editor is active, cancel this edit. This does not discard any
	 * inserted or deleted records, or modifications to other records in the store.
	 * 
	 * @param rowIndex The 0 based index to clear from.
	 */
	public APICommand undo(int rowIndex) {
		// Passing -1 behaves the same as undo(), because UndoCommand treats -1 as "selected".
		return new UndoCommand(this.id, rowIndex);
	}

	/**
	 * To reject any changes made to the data in the store object objects.
	 * This method may be used to cancel
	 * and reverse all changes made to the store locally since the last commit.
	 */
	public APICommand undoAll() {
		return new UndoAllCommand(this.id);
	}

	/**
	 * Remove the selected record from the data store.
	 */
	public APICommand remove() {
		// Sends no argument, so the selected record is removed.
		return new RemoveCommand(this.id);
	}

	/**
	 * Remove the selected record from the data store.
	 * 
	 * @param rowIndex The 0 based row index of record to be removed.
	 */
	public APICommand remove(int rowIndex) {
		// Passing -1 behaves the same as remove(), because RemoveCommand treats -1 as "selected".
		return new RemoveCommand(this.id, rowIndex);
	}

	/**
	 * Remove all records from the data store.
	 */
	public APICommand removeAll() {
		return new RemoveAllCommand(this.id);
	}

	/**
	 * Add a record at client data store.
	 */
	public APICommand addLine() {
		return new AddLineCommand(this.id);
	}

}
