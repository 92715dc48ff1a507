/*
 * A transaction's system, module and name, plus logging and public flags.
 */
package techne.security;

public interface ITransacao {
	String getSistema();
	String getModulo();
	void setModulo(String modulo);
	String getTransacao();
	boolean isLogging();
	boolean isPublica();
}
