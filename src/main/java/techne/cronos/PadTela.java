/*
 * Interns screen-pattern names: get returns one shared instance per name, so instances can be
 * compared with ==. FABRICA is the factory pattern, reported with a null name, and the converters
 * map empty input to it; createTree places the patterns as children of FABRICA.
 */
package techne.cronos;

import java.util.HashMap;

import techne.IDataMap;
import techne.StrLib;
import techne.StrLib.ItemConverter;
import techne.Tree;

public class PadTela
{
	private String nome;
	
	/**
	 * Declared before FABRICA because static fields initialize in textual order; otherwise get
	 * would find this map null while creating FABRICA.
	 */
	private static final HashMap<String, PadTela> innerMap = new HashMap<String, PadTela>();
	private static final String FABRICA_KEY = "!@#$%^&*()";
	public static final PadTela FABRICA = PadTela.get(FABRICA_KEY);
	
	/**
	 * Synchronized so concurrent callers cannot create two instances for one name; an empty name
	 * throws.
	 */
	public static synchronized PadTela get( String nome )
	{
		if( StrLib.isEmpty( nome ) )
			throw new RuntimeException();
		PadTela p;
		if( innerMap.containsKey(nome) )
			p = innerMap.get(nome);
		else
		{
			p = new PadTela( nome );
			innerMap.put( nome, p );
		}
		return p;
	}
	
	public String getNome()
	{
		if(this == FABRICA)
			return null;
		return nome;
	}
	
	private PadTela( String nome )
	{
		this.nome = nome;
	}
	
	public String toString()
	{
		if (this==FABRICA)
			return "[FÁBRICA]";
		return nome;
	}
	
	/**
	 * Compares raw names, so FABRICA is ordered by its reserved key.
	 */
	public int compareTo(PadTela padTela)
	{
		return nome.compareTo(padTela.nome);
	}
	
	public static class Converter
	{
		public static final ItemConverter<IDataMap, PadTela> FROM_DATAMAP = new ItemConverter<IDataMap, PadTela>()
		{
			@Override
			public PadTela convert( IDataMap rec )
			{
				String padrao = (String)rec.get("padrao");
				if (StrLib.isEmpty(padrao))
					return PadTela.FABRICA;
				return PadTela.get(padrao);
			}
		};
		
		public static final ItemConverter<String, PadTela> FROM_STRING = new ItemConverter<String, PadTela>()
		{
			@Override
			public PadTela convert( String p )
			{
				if (StrLib.isEmpty(p))
					return PadTela.FABRICA;
				return PadTela.get(p);
			}
		};
		
		public static final ItemConverter<PadTela, String> TO_NOME = new ItemConverter<PadTela, String>()
		{
			@Override
			public String convert( PadTela p )
			{ return p.getNome(); }
		};
	}
	
	/**
	 * Builds a two-level tree with FABRICA as root and each distinct pattern from the list and
	 * from extras directly beneath it.
	 */
	public static Tree<PadTela> createTree(Iterable<PadTela> listPadTela, PadTela ... extras)
	{
		Tree<PadTela> padroes = new Tree<>();
		padroes.add(PadTela.FABRICA, null);
		for (PadTela padTela:listPadTela)
			if (!padroes.contains(padTela))
				padroes.add(padTela, PadTela.FABRICA);
		for (PadTela padTela:extras)
			if (!padroes.contains(padTela))
				padroes.add(padTela, PadTela.FABRICA);
		return padroes;
	} 
}
