/*
 * Holds one scheduled routine's system, group, name, file and signature as a JAXB root element.
 * Its fields, plus two computed flags, are written as XML attributes, and a nested comparator
 * orders routines by name.
 */
package techne.cronos;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Rotina {

	@XmlAttribute
	private String sistema;
	@XmlAttribute
	private String grupo;
	@XmlAttribute
	private String nome;
	@XmlAttribute
	private String arquivo;
	@XmlAttribute
	private String assinatura;

	public Rotina() {
	}

	public Rotina(String sistema, String grupo, String nome, String path) {
		this.sistema = sistema;
		this.grupo = grupo;
		this.nome = nome;
		arquivo = path;
	}

	public String getSistema() {
		return sistema;
	}

	public void setSistema(String sistema) {
		this.sistema = sistema;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getArquivo() {
		return arquivo;
	}

	public void setArquivo(String arquivo) {
		this.arquivo = arquivo;
	}

	/**
	 * Computed rather than stored. Appending "" turns a null arquivo into the text "null", so null
	 * yields false. "Java:Foo" yields true because the prefix check ignores case.
	 */
	@XmlAttribute(name = "isJava")
	public boolean isJava() {
		return (arquivo + "").toLowerCase().startsWith("java:");
	}

	/**
	 * True unless grupo starts with "db:" in any letter case; a null grupo becomes "null" and so
	 * counts as true.
	 */
	@XmlAttribute(name = "isFromHadesGroup")
	public boolean isFromHadesGroup() {
		return !(grupo + "").toLowerCase().startsWith("db:");
	}

	public String getAssinatura() {
		return assinatura;
	}

	public void setAssinatura(String assinatura) {
		this.assinatura = assinatura;
	}

	@Override
	public String toString() {
		return String.format("{sistema:%s, grupo:%s, nome:%s, rotina:%s}",
				sistema, grupo, nome, arquivo);
	}

	/**
	 * Sorts by nome with String.compareTo, so the order is case-sensitive and both routines must
	 * have a non-null nome.
	 */
	public static class RotinaComparator implements Comparator<Rotina> {
		@Override
		public int compare(Rotina o1, Rotina o2) {
			return o1.getNome().compareTo(o2.getNome());
		}
	}

}
