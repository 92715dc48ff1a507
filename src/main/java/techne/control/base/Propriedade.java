/*
 * Pairs a property class with a value decoded on construction, keyed by the class name.
 */
package techne.control.base;

import techne.layout.propriedade.Decoder;

public class Propriedade implements IPropriedade {
	private ClassePropriedade classePropriedade; 
	private String valor;
	@Override
	public String toString() {
		return this.classePropriedade.getNome()+":"+this.valor;
	}
	@Override
	public String getKey() {
		return this.classePropriedade.getNome();
	}

	public Propriedade(ClassePropriedade classePropriedade, String valor) {
		this.classePropriedade = classePropriedade; 
		this.valor = valor;
		// Only the decoded value is kept, while setValor later stores its argument without
		// decoding.
		this.valor = Decoder.decode(valor);
	}
	@Override
	public ClassePropriedade getClassePropriedade() {
		return classePropriedade;
	}
	@Override
	public String getValor() {
		return valor;
	}
	@Override
	public void setValor(String valor) {
		this.valor = valor;
	}
}
