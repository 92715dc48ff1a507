/*
 * Splits a string at its first dot into two mutable parts, which toString joins back with a dot; a
 * null input gives two null parts, and toString then returns null.
 */
package techne;

/** Quebra uma string no seguinte formato: xxx.yyyy em duas strings 
 */
public class Binomial {

	private String first;
	private String second;
	
	public static Binomial split(String str) {
		if(str == null) return new Binomial(null, null);
		
		// Only the first dot splits, so "a.b.c" gives "a" and "b.c"; no dot throws.
		int i = str.indexOf('.');
		if (i < 0) throw new IllegalArgumentException("A string deve ser informada no formato [first].[second].");
		
		return new Binomial(str.substring(0, i), str.substring(i+1));
	}
	
	@Override
	public String toString() {
		if(first == null && second == null) return null;
		return first + "." +second;
	}

	public Binomial(String first, String second) {
		super();
		this.first = first;
		this.second = second;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}
	
}
