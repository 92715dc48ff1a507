/*
 * Descriptor list of ClasseBloco entries that reads the application and the block name from the
 * values its entries have in common. createDescription uses both to build an empty ClasseBloco.
 */
package techne.layout;

import java.util.UUID;

import techne.control.base.ClasseBloco;
import techne.control.base.ClassesTree;
import techne.control.base.ClassesTrees;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;

public class ClasseBlocoList extends DescriptorList<ClasseBloco>
{
	private static final long serialVersionUID = 8227775022310138175L;

	public ClasseBlocoList(ClassesTrees classest)
	{
		super(classest);
	}

	public ClasseBlocoList(UUID id, ClassesTrees classest)
	{
		super(classest,id);
	}

	@Override
	public String getAplicacao()
	{
		return getCommonValue(Descriptor.Converter.toAplicacao());
	}

	public String getBloco() 
	{
		return getCommonValue(Descriptor.Converter.toNome()); 
	}

	@Override
	public ClasseBloco createDescription(PadTela padrao,ClassesTree classes)
	{
		// The classes tree argument is not used: the new block takes its name from getBloco and
		// its application from getAplicacao, both read from the list's common values.
		ClasseBloco classeBloco = ClasseBloco.createEmpty(getBloco(), padrao);
		classeBloco.setAplicacao(this.getAplicacao());
		return classeBloco;
	}
}
