/*
 * Writes objects to an output stream in a JSON-like text form. printObject picks a printer by
 * runtime type, and the array, collection and map printers call back into printObject for each
 * element. Strings are quoted through StrLib.quoteString, and dates are written unquoted as
 * dd/MM/yyyy. toString runs the same process in memory.
 */
package techne;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class ObjectWriter extends OutputStreamWriter {

	public ObjectWriter(final OutputStream stream) {
		super(stream);
	}

	public void printObject(final Object obj) throws IOException {
		// Checks run in order, so null is handled before any instanceof test.
		if (obj == null)
			printNull();
		else if (obj instanceof String)
			printString((String) obj);
		else if (obj instanceof Integer)
			printNumber(((Integer) obj).intValue());
		else if (obj instanceof Double)
			printNumber(((Double) obj).doubleValue());
		else if (obj instanceof BigDecimal)
			printNumber(((BigDecimal) obj).doubleValue());
		else if (obj instanceof Date)
			printDate((Date) obj);
		else if (obj instanceof Object[])
			printArray((Object[]) obj);
		else if (Collection.class.isAssignableFrom(obj.getClass()))
			printCollection((Collection<?>) obj);
		else if (Map.class.isAssignableFrom(obj.getClass()))
			printMap((Map<?, ?>) obj);
		else
			throw new UnsupportedOperationException(obj.getClass().getName());
	}

	public <T> void printArray(final T[] array) throws IOException {
		write("[");
		{
			boolean first = true;
			for (final T t : array) {
				if (first)
					first = false;
				else
					write(",");
				printObject(t);
			}
		}
		write("]");
	}

	public <T> void printCollection(final Collection<T> collection) throws IOException {
		write("[");
		{
			boolean first = true;
			for (final T t : collection) {
				if (first)
					first = false;
				else
					write(",");
				printObject(t);
			}
		}
		write("]");
	}

	public void printMap(final Map<?, ?> map) throws IOException {
		write("{");
		{
			boolean first = true;
			for (final Map.Entry<?, ?> entry : map.entrySet()) {
				if (first)
					first = false;
				else
					write(",");
				printObject(entry.getKey());
				write(":");
				printObject(entry.getValue());
			}
		}
		write("}");
	}

	public void printNull() throws IOException {
		write("null");
	}

	public void printString(final String s) throws IOException {
		if (s == null)
			throw new IllegalArgumentException();
		write(StrLib.quoteString(s));
	}

	public void printNumber(final int i) throws IOException {
		write(Integer.toString(i));
	}

	public void printNumber(final double d) throws IOException {
		write(Double.toString(d));
	}

	public void printDate(final Date d) throws IOException {
		if (d == null)
			throw new IllegalArgumentException();
		// The date is written without quotes, so it is not a JSON string.
		write(new SimpleDateFormat("dd/MM/yyyy").format(d));
	}

	public static String toString(final Object obj) {
		try (final ByteArrayOutputStream stream = new ByteArrayOutputStream();
				final ObjectWriter writer = new ObjectWriter(stream)) {
			writer.printObject(obj);
			// flush is needed because OutputStreamWriter buffers its output; without it the stream
			// could still be empty when it is read on the next line.
			writer.flush();
			// The bytes are decoded with the platform default charset.
			return stream.toString();
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

}
