/*
 * Holds one parameter definition keyed by its name, built from a query row or from explicit
 * values, with the type text turned into a SQL type code once.
 */
package techne.control.base;

import java.math.BigDecimal;

import techne.DataLib;
import techne.library.IKeyed;

public class Parametro implements IKeyed<String> {
	private String nome; 
	private int tipo;
	private int ordem;
	private String padrao;
	@Override
	public String getKey() {
		return nome;
	}
	/**
	 * Row order is name, type name, order and default; the order may arrive as BigDecimal or
	 * Integer, and any other type fails the cast.
	 */
	public Parametro(Object[] rec) {
		this(
			(String)rec[0], 
			(String)rec[1], 
			(rec[2] instanceof BigDecimal) ? ((BigDecimal)rec[2]).intValue() : ((Integer)rec[2]).intValue(), 
			(String)rec[3]);
	}
	public Parametro(String nome, String tipo, int ordem, String padrao) {
		this.nome = nome;
		this.tipo = DataLib.toSqlType(tipo); 
		this.ordem = ordem;
		this.padrao = padrao;
	}
	public String getNome() {
		return this.nome;
	}
	public int getTipo() {
		return tipo;
	}
	public int getOrdem() {
		return this.ordem;
	}
	public String getPadrao() {
		return this.padrao;
	}
}
