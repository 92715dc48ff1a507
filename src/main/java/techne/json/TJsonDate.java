package techne.json;

import java.util.Date;

import techne.StrLib;

/**
 * Date written in the invariant text form, MM/dd/yyyy HH:mm:ss, that StrLib reads back.
 */
public class TJsonDate {

	private Date date;

	public TJsonDate(Date date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return StrLib.toInvariantString(date);
	}
}
