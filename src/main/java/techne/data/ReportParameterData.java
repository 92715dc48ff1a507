/*
 * Holds a report parameter's name, kind and array flag, and turns a raw value into the form
 * printed for that kind. getPrintValue does the work: text and numbers come back as strings. Dates
 * are first parsed from text if needed. They are then formatted with a pattern read from the
 * server properties for the given server type. The single SimpleDateFormat field is re-patterned
 * before every parse and format, so each step sets the pattern it needs instead of inheriting one
 * from an earlier call.
 */
package techne.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import techne.report.ReportHandlerFactory;

public class ReportParameterData {

	private String nomeParametro;

	private Types tipo;

	/**
	 * Shared by every getPrintValue call on this instance; its pattern is always set just before
	 * it is used.
	 */
	private SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance();

	private Boolean isArray;

	/***********************************************************************************************
	 * CONSTRUTORES
	 **********************************************************************************************/
	public ReportParameterData(String nomeParametro, Types tipo, Boolean isArray) {
		this.nomeParametro = nomeParametro;
		this.tipo = tipo;
		this.isArray = isArray;
	}

	/**
	 * Same as the full constructor with isArray set to false.
	 */
	public ReportParameterData(String nomeParametro, Types tipo) {
		this(nomeParametro, tipo, false);
	}

	/***********************************************************************************************
	 * MÉTODOS PÚBLICOS
	 **********************************************************************************************/

	public Object getPrintValue(Object value, String serverType) {

		// Null stays null, and the NOT_INFORMED sentinel is returned as the same object, so
		// callers can still recognise an omitted argument by identity.
		if (value == null) {
			return null;
		}

		if (value == StoredProcedureExecuter.NOT_INFORMED) {
			return value;
		}

		if (tipo == Types.STRING) {
			return value.toString();
		}

		if (tipo == Types.NUMBER) {

			// For NUMBER, a Date becomes its epoch milliseconds as a decimal string; any other
			// value uses its own toString.
			if (value instanceof Date) {
				return String.valueOf(((Date) value).getTime());
			}

			return value.toString();
		}

		if (tipo == Types.DATE || tipo == Types.MONTH_YEAR) {

			Map<String, String> properties = ReportHandlerFactory
					.getServerProperties(serverType);

			String datePrintPattern = null;

			if (tipo == Types.DATE) {
				// A missing key falls back to the default pattern. A configured value of
				// milliseconds, in any case, is not used as a pattern and is handled further down.
				datePrintPattern = properties.get("date.format") != null ? properties
						.get("date.format") : "dd/MM/yyyy";
			} else if (tipo == Types.MONTH_YEAR) {
				datePrintPattern = properties.get("month_year.format") != null ? properties
						.get("month_year.format") : "MM/yyyy";
			}

			// Text is tried first as month/day/year with a time, then as day/month/year. If
			// neither parses, the text is returned unchanged instead of raising an error.
			if ((value instanceof Date) == false) {

				//
				// Recebe do cliente a data em texto
				// e a converte em um Java Date

				df.applyPattern("MM/dd/yyyy HH:mm:ss");

				try {
					value = df.parse(value.toString());
				} catch (ParseException e) {

					df.applyPattern("dd/MM/yyyy");

					try {
						value = df.parse(value.toString());
					} catch (ParseException ex) {
						return value.toString();
					}
				}
			}

			// The milliseconds setting returns the epoch time as a decimal string; any other
			// setting is applied as a SimpleDateFormat pattern.
			if ("milliseconds".equalsIgnoreCase(datePrintPattern) == false) {

				//
				// Recebe um java Date e dependendo
				// de transforma-lo em texto ou em milisegundos

				df.applyPattern(datePrintPattern);
				return df.format(value);

			} else {
				return String.valueOf(((Date) value).getTime());
			}
		}

		// Reached only when tipo is null, since each enum constant is handled above.
		throw new UnsupportedOperationException(
				"Tipo de argumento do relatório não suportado pelo Cronos.");
	}

	/***********************************************************************************************
	 * MÉTODOS SOBRESCRITOS
	 **********************************************************************************************/
	@Override
	public String toString() {
		return "ReportParameterData [nomeParametro=" + nomeParametro + ", tipo=" + tipo + "]";
	}

	/***********************************************************************************************
	 * ACESSADORES
	 **********************************************************************************************/
	public String getNomeParametro() {
		return nomeParametro;
	}

	public Types getTipo() {
		return tipo;
	}

	public Boolean isArray() {
		return isArray;
	}

	/***********************************************************************************************
	 * CLASSES INTERNAS
	 **********************************************************************************************/

	public enum Types {
		STRING, NUMBER, DATE, MONTH_YEAR
	}
}
