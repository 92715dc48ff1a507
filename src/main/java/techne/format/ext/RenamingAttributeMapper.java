/*
 * Copies one component property into an attribute map under a different key: map reads the
 * property named nome and commits its value under toNome.
 */
package techne.format.ext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.control.base.Componente;

public class RenamingAttributeMapper extends DirectAttributeMapper {
	
	private static Logger logger = LoggerFactory.getLogger(RenamingAttributeMapper.class.getName());
	
	protected String toNome;
	
	public RenamingAttributeMapper(IAttributeMapper.FieldType type, String nome, String toNome) {
		super(type, nome);
		logger.info(nome + " => " + toNome);
		this.toNome = toNome;
	}
	
	public RenamingAttributeMapper(IAttributeMapper.FieldType type, String nome, String toNome, boolean invertIfBool) {
		super(type, nome, invertIfBool);
		logger.info(nome + " => " + toNome);
		this.toNome = toNome;
	}
	
	@Override
	public void map(Componente from, Map<String, String> to) {
		String value = from.getPropriedade(nome);
		// A null property is skipped, so commit is never called and the map gets no entry for it.
		if(value != null) commit(to, toNome, value);
	}
	
}
