/*
 * Builds a new commit, enterEdit, enterInsert or deleteRecord command for one stored control id on
 * each call. The id is the only shared state, and nothing here enforces an order of calls.
 */
package techne.control.description.command.recordPanel;

import techne.control.description.command.APICommand;

public class RecordPanelAPI {
	
	private final String id;
	
	public RecordPanelAPI(String id) {
		this.id = id;
	}
	
	public APICommand commit() {
		return new CommitCommand(this.id);
	}
	
	public APICommand enterEdit() {
		return new EnterEditCommand(this.id);
	}
	
	public APICommand enterInsert() {
		return new EnterInsertCommand(this.id);
	}
	
	public APICommand deleteRecord() {
		return new DeleteRecordCommand(this.id);
	}

}
