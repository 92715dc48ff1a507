/*
 * Parses a fixed value list written as alternating value and text separated by "|" into rows of
 * {value, text}. Each value is converted by typeInvariantValue according to the given value type.
 * isPairedList validates the shape, and find looks up a row by value.
 */
package techne.control.impl;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import techne.StrLib;

public class PairedList {

	private List<Object[]> list;

	/**
	 * The pattern requires an even number of non-empty tokens with an optional trailing "|".
	 */
	public static boolean isPairedList(String sqlSelect) {
		if (!StrLib.isEmpty(sqlSelect)) {
			return sqlSelect.matches("^[^|]+\\|[^|]+(\\|[^|]+\\|[^|]+)*\\|?$");
			// aceita:
			// aa|bb
			// aa|bb|
			// aa|bb|cc|dd
			// aa|bb|cc|dd|
			// não aceita:
			// aa
			// aa|
			// aa|bb|cc
			// aa|bb|cc|
		}
		// Null or empty input is accepted and yields an empty list.
		return true; // string vazia ou nula
	}

	public PairedList(String sqlSelect, int valueType) {
		try {
			this.list = parse(sqlSelect, valueType);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public List<Object[]> getList() { // cada elemento da lista é um vetor de objetos: vetor[0]=id
		// e vetor[1]=texto
		return list;
	}

	private static List<Object[]> parse(String sqlSelect, int valueType) throws ParseException {
		if (!isPairedList(sqlSelect)) {
			throw new IllegalStateException(
					"N\u00e3o \u00e9 poss\u00edvel fazer parse de lista de valores fixos. Os dados s\u00e3o oriundos de consulta.");
		}
		List<Object[]> result = new ArrayList<Object[]>();
		if (!StrLib.isEmpty(sqlSelect)) {
			if (sqlSelect.endsWith("|"))
				sqlSelect = sqlSelect.substring(0, sqlSelect.length() - 1);
			// The trailing "|" is dropped first, and the validation guarantees an even token
			// count, so tokens[i + 1] always exists. For example, "1|One|2|Two|" becomes rows
			// {v(1), "One"} and {v(2), "Two"}.
			String[] tokens = sqlSelect.split("\\|");
			for (int i = 0; i < tokens.length; i += 2) {
				Object value = StrLib.typeInvariantValue(tokens[i], valueType);
				String display = tokens[i + 1];
				Object[] row = new Object[] { value, display };
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * Linear scan using equals. A null value matches a row whose value is null, and the first
	 * match wins.
	 */
	public Object[] find(Object value) {
		for (Object[] row : list)
			if (row[0] == null) {
				if (value == null)
					return row;
			} else if (row[0].equals(value))
				return row;
		return null;
	}
}
