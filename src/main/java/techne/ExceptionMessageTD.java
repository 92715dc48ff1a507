package techne;

/**
 * One message of a TechneApplicationException, with the field and row it refers to.
 */
public class ExceptionMessageTD {

	private String message;
	private String field;
	private String row;

	public ExceptionMessageTD() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}
}
