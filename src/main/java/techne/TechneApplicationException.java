/*
 * Gathers several user-facing messages, each with an optional field and row, into one unchecked
 * exception. Every constructor and addMessage overload stores a single entry, with null parts
 * replaced by empty strings. The array forms call the single-message form once per element.
 * getMessage joins the stored texts, and hasMessage and hasMessages test for exact text matches.
 */
package techne;

import java.util.ArrayList;

/**
 * Exceção para ser lançada para a camada superior. Serve para acumular várias
 * mensagens detalhadas com campo e linha.
 */
public class TechneApplicationException extends TechneException {

	private static final long serialVersionUID = 1L;

	/**
	 * getMessages hands out this list itself, so entries a caller adds to it also appear in
	 * getMessage and in the has* checks.
	 */
	private java.util.ArrayList<ExceptionMessageTD> messages = new java.util.ArrayList<ExceptionMessageTD>();

	public TechneApplicationException() {}

	public TechneApplicationException(String message) {
		addMessage(message);
	}

	public TechneApplicationException(String[] message) {
		addMessage(message);
	}

	public TechneApplicationException(String message, String field) {
		addMessage(message, field);
	}

	public TechneApplicationException(String message, String field, String row) {
		addMessage(message, field, row);
	}

	public TechneApplicationException(String message, Throwable cause) {
		super(cause);
		addMessage(message);
	}

	public TechneApplicationException(Throwable cause) {
		super(cause);
	}

	@Override
	public String getMessage() {
		// Overrides the inherited text: the messages "A" and "B" give "A\nB". An instance built
		// only from a cause returns "" rather than the cause's text.
		StringBuilder sb = new StringBuilder();
		boolean bFirst = true;
		for (ExceptionMessageTD td : messages) {
			if (bFirst) {
				bFirst = false;
			} else {
				sb.append("\n");
			}
			sb.append(td.getMessage());
		}
		return sb.toString();
	}

	public java.util.ArrayList<ExceptionMessageTD> getMessages() {
		return messages;
	}

	public void addMessage(String message, String field, String row) {
		ExceptionMessageTD td = new ExceptionMessageTD();
		td.setMessage((message == null) ? "" : message);
		td.setField((field == null) ? "" : field);
		td.setRow((row == null) ? "" : row);
		messages.add(td);
	}

	public void addMessage(String message, String field) {
		ExceptionMessageTD td = new ExceptionMessageTD();
		td.setMessage((message == null) ? "" : message);
		td.setField((field == null) ? "" : field);
		td.setRow("");
		messages.add(td);
	}

	public void addMessage(String message) {
		ExceptionMessageTD td = new ExceptionMessageTD();
		td.setMessage((message == null) ? "" : message);
		td.setField("");
		td.setRow("");
		messages.add(td);
	}

	/**
	 * Each element becomes its own entry with an empty field and row, in array order.
	 */
	public void addMessage(String[] message) {
		for (String m : message) {
			addMessage(m);
		}
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	public boolean hasMessage(String message) {
		if (getMessages() == null || getMessages().size() == 0) {
			return false;
		}
		// A null or blank query returns false, even though a stored null message was saved as "".
		if (message == null || message.trim().equals("")) {
			return false;
		}
		for (ExceptionMessageTD item : getMessages()) {
			if (message.equals(item.getMessage())) {
				return true;
			}
		}
		return false;
	}

	public boolean hasMessages(String[] messages) {
		if (getMessages() == null || getMessages().size() == 0) {
			return false;
		}
		if (messages == null || messages.length == 0) {
			return false;
		}
		// Every requested text must equal some stored message, in any order. {"A","B"} against
		// stored "A" alone fails on "B".
		for (String mensagem : messages) {
			boolean encontrou = false;
			for (ExceptionMessageTD item : getMessages()) {
				if (mensagem.equals(item.getMessage())) {
					encontrou = true;
					break;
				}
			}
			if (!encontrou) {
				return false;
			}
		}
		return true;
	}
}
