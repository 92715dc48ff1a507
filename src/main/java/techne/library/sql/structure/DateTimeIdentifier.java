/*
 * Expression leaf holding a Timestamp, printed through StrLib.toInvariantString.
 */
package techne.library.sql.structure;

import java.sql.Timestamp;
import java.util.Date;

import techne.StrLib;

public class DateTimeIdentifier extends ExpressionTerminal {

    private Timestamp value;

    public DateTimeIdentifier(Date value) {
        super();
        // The Date is turned into a Timestamp with the same millisecond time, so the rest of the
        // class only deals with Timestamp.
        this.setValue(new Timestamp(value.getTime()));
    }

    public DateTimeIdentifier(Timestamp value) {
        super();
        this.setValue(value);
    }

    public Timestamp getValue() {
        return this.value;
    }

    public void setValue(Timestamp value) {
        this.value = value;
    }

    @Override
    public IElement clone() {
        // The copy shares the same Timestamp instance, since setValue stores it as given.
        return new DateTimeIdentifier(this.value);
    }

    @Override
    public String toString() {
        return StrLib.toInvariantString(this.value);
    }
}
