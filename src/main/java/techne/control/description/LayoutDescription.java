/*
 * Serves layout requests for a descriptor. handleRequest rejects callers with no principal or no
 * layout rights, builds LayoutParameters, and handleLayout routes on its op to a query, the class
 * listing, or the save, remove, export and reset steps that subclasses provide. The descriptor
 * given at construction is the shared state: query prints its layout info, and printClasses reads
 * its aplicacao and padrao. printClasses also merges into each block of a custom padrao the
 * properties and component properties it lacks from the ancestor padrao's copy of that block.
 */
package techne.control.description;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.List;

import techne.Globals;
import techne.Tree;
import techne.control.Block;
import techne.control.base.ClasseBloco;
import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.base.ClassesTree;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Pagina;
import techne.control.description.parameter.LayoutParameters;
import techne.cronos.PadTela;
import techne.layout.ClasseBlocoList;
import techne.layout.ComponenteTree;
import techne.layout.ProposedBlocksSave;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.security.TechnePrincipal;

abstract class LayoutDescription implements IAjaxHandler
{
	private Descriptor			descriptor;

	protected LayoutDescription(Descriptor descriptor)
	{
		this.descriptor = descriptor;
	}

	public LayoutParameters createRequestParameters(DescriptionInput input)
	{
		return new LayoutParameters(input);
	}

	@Override
	public void handleRequest(DescriptionInput input, DescriptionOutput output) throws SendErrorException
	{
		// A missing principal gets a Forbidden with a message. A principal that is neither
		// privileged nor allowed to alter layouts gets a Forbidden without one.
		TechnePrincipal principal = Globals.getRequestPrincipal();
		if (principal == null)
			throw new SendErrorException.Forbidden("Usuário não autenticado");
		// TODO: Definir permissões em Layout (verificar a Rotina Grupo ?)
		if (!principal.isPrivilegiado() && !principal.getAlteraLayout())
			throw new SendErrorException.Forbidden();

		LayoutParameters requestParameters = createRequestParameters(input);
		handleLayout(requestParameters, output, Globals.LOG_STREAM);
	}

	protected void handleLayout(LayoutParameters requestParameters, DescriptionOutput descriptionOutput, PrintStream log)
	{
		// Comparing from the literal side lets a null op fall through to
		// UnsupportedOperationException like any unknown op. Remove and reset write nothing to the
		// output.
		String layout = requestParameters.getOp();
		if ("get".equals(layout))
			query(descriptionOutput);
		else if ("save".equals(layout))
			save(requestParameters, descriptionOutput, log);
		else if ("remove".equals(layout))
			remove();
		else if ("classes".equals(layout))
			printClasses(descriptionOutput);
		else if ("export".equals(layout))
			export(descriptionOutput);
		else if("reset".equals(layout))
			reset();
		else
			throw new UnsupportedOperationException();
	}

	private void query(DescriptionOutput descriptionOutput)
	{
		descriptionOutput.setContentType("application/json");
		descriptionOutput.setCharacterEncoding("UTF-8");
		descriptionOutput.printLayoutInfo(descriptor);
	}

	protected abstract void save(LayoutParameters requestParameters, DescriptionOutput descriptionOutput, PrintStream log);

	protected abstract void remove();
	protected abstract void reset();
	
	protected abstract void export(DescriptionOutput descriptionOutput);

	protected void printClasses(DescriptionOutput output)
	{
		ClassesTree classes = Classes.getClasses();
		// Factory blocks are the default listing. They are replaced only when the descriptor's
		// padrao is not FABRICA and has at least one block of its own.
		List<ClasseBloco> blocos = Classes.getBlocos(descriptor.getAplicacao(), PadTela.FABRICA);
		
		PadTela padDescriptor = descriptor.getPadrao();
		if(padDescriptor != PadTela.FABRICA && Classes.getBlocos(descriptor.getAplicacao(), padDescriptor).size() > 0)
		{
			List<ClasseBloco> blocosCust = Classes.getBlocos(descriptor.getAplicacao(), padDescriptor);
			List<PadTela> padroes = Pagina.queryPadraoHierarq(padDescriptor, false);
			Tree<PadTela> padroesTree = PadTela.createTree(padroes);
			
			try
			{
				ILayoutConnection cn = LayoutConnection.get();
				for (ClasseBloco blk : blocosCust)
				{						
					// Recuperar o bloco do padrão do blk e fundir as duas estruturas dos bloco.
					ClasseBlocoList classeBlocoList = new ProposedBlocksSave(cn, padroesTree, Classes.getClassesTrees()).dbBlockLoad(blk.getNome(), blk.getAplicacao(), padDescriptor);
					// The loaded list holds the block per padrao, and taking the ancestor's entry
					// gives the inherited version; with none, the custom block is left unchanged.
					// Example: if block X under padrao P lacks property cor that X under P's
					// ancestor has, cor is appended to P's X, while properties P's X already has
					// keep their own values.
					ClasseBloco classeBlocoAncest = classeBlocoList.get(Pagina.queryPadraoAncest(padDescriptor));
					if(classeBlocoAncest != null)
					{
						for(ClassePropriedade prop : classeBlocoAncest.getPropriedades())
						{
							ClassePropriedade propBl = blk != null ? (ClassePropriedade) blk.getPropriedades().find(prop.getNome()) : null;
							if(propBl == null)
								blk.getPropriedades().add(prop);
						}
						getComponentesBlock(blk.getComponentes(), classeBlocoAncest.getComponentes());
					}
				}
			}
			catch (SQLException e)
			{
				// A SQL failure while loading blocks surfaces unchecked, so nothing is printed.
				throw new RuntimeException(e);
			}
			
			blocos = blocosCust;
		}
		
		output.setContentType("application/json");
		output.setCharacterEncoding("UTF-8");
		output.printClasses(descriptor.getAplicacao(), classes, blocos);
	}
	
	/**
	 * Adds to each matching component of the block the properties it lacks from the ancestor
	 * component of the same name, matching properties by their ClassePropriedade name. Nested
	 * Block components are skipped, and ancestor components with no match in the block are not
	 * copied over.
	 */
	private void getComponentesBlock(ComponenteTree componentes, ComponenteTree componentesAncest)
	{
		for(Componente cmpAnc : componentesAncest)
		{
			if(cmpAnc instanceof Block)
				continue;
			
			Componente cmp = componentes.find(cmpAnc.getNome());
			
			for(IPropriedade pAnc : cmpAnc.getPropriedades())
			{
				IPropriedade prop = cmp != null ? (IPropriedade) cmp.getPropriedades().find(pAnc.getClassePropriedade().getNome()) : null;
				if(cmp != null && prop == null)
					cmp.getPropriedades().add(pAnc);
			}
		}
	}
}
