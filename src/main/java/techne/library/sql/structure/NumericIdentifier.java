/*
 * Numeric literal leaf backed by a BigDecimal; a clone shares the same value object.
 */
package techne.library.sql.structure;

import java.math.BigDecimal;

public class NumericIdentifier extends ExpressionTerminal {

	public NumericIdentifier(BigDecimal value) {

		super();

		this.setValue(value);

	}

	public IElement clone() {

		return new NumericIdentifier(this.pvValue);

	}

	private BigDecimal pvValue;

	public BigDecimal getValue() {

		return this.pvValue;

	}

	public void setValue(BigDecimal value) {

		this.pvValue = value;

	}

	public String toString() {

		// The fractional part is computed with doubles. If it is below 1E-15, the value prints as
		// an integer, so 3.00 prints "3" while 2.5 keeps BigDecimal's own text "2.5".
		double d = this.pvValue.doubleValue() - this.pvValue.intValue();

		if(Math.abs(d) < 1E-15)
			return new Integer(this.pvValue.intValue()).toString();

		return this.pvValue.toString();

	}

}
