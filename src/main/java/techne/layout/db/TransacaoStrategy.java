/*
 * Writes a transaction's description into the layout database through an ILayoutConnection. It
 * writes the root transaction row and its module, then the controls and their properties, the
 * layouts and layout properties, the parameters and a change stamp. Control and layout rows are
 * tied to the transId given at construction. componenteIds maps each control name to the database
 * id returned when that control was inserted. insertComponente fills the map and setDbId reads it,
 * so a control must be inserted before its children and before setDbId is asked for it.
 */
package techne.layout.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;

import techne.DataLib;
import techne.control.Block;
import techne.control.base.ClassePropriedade;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Parametro;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.data.description.IApplication;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.layout.Transacao;

public class TransacaoStrategy implements ComponentesDiffDatabaseWriter.Strategy, DescriptorListDatabaseWriter.Strategy<TransacaoDescription, Transacao>
{
	private ILayoutConnection cn;
	private UUID transId;
	/**
	 * Maps a control name to its generated database id; a later insert under the same name
	 * replaces the earlier id.
	 */
	private HashMap<String, Integer> componenteIds = new HashMap<String, Integer>();

	public TransacaoStrategy(ILayoutConnection cn, UUID transId)
	{
		this.cn = cn;
		this.transId = transId;
	}

	@Override
	public void insertRoot(Transacao transacao) throws SQLException
	{
		// The application is looked up by the name the transaction carries; an unknown name stops
		// the insert before any row is written.
		IApplication application = ApplicationDescription.findApplication(transacao.getAplicacao());

		if (application == null)
			throw new IllegalStateException(String.format("Aplicação não encontrada: %s", transacao.getAplicacao()));

		int aplicacaoId = application.getId();
		String modulo = transacao.getModulo();

		// The module row is created only when missing, so several transactions in one module share
		// it.
		if (!cn.existsModulo(aplicacaoId, modulo))
			cn.insertModulo(aplicacaoId, modulo);

		cn.insertTransacao(transacao.getId(), aplicacaoId, modulo, transacao.getTransacao());
	}

	@Override
	public void insertComponente(Componente componente, ComponenteTree componentes) throws SQLException
	{
		String nome = componente.getNome();

		// Top-level controls keep a null containerId; any other control needs its parent's id
		// already in componenteIds, else IllegalStateException, so parents must be inserted first.
		Integer containerId = null;
		String parent = componentes.getParent(componente);
		if (parent != null)
		{
			if (!componenteIds.containsKey(parent))
				throw new IllegalStateException();
			containerId = componenteIds.get(parent);
		}

		int id = cn.insertControle(
				transId,
				componente.getPadraoDeclara(),
				componente.getClasseControle().getId(),
				nome, // name
				containerId,
				componentes.getOrder(componente));

		// Recorded so that children inserted later, and setDbId, can resolve this control by name.
		componenteIds.put(nome, id);
	}

	@Override
	public void insertPropriedade(Componente componente, IPropriedade propriedade, PadTela padTela) throws SQLException
	{
		ClassePropriedade classePropriedade = propriedade.getClassePropriedade();
		// Values are HTML-escaped before storage; for example a<b is stored as a&lt;b, which
		// Decoder reverses on read.
		String propriedadeValor = StringEscapeUtils.escapeHtml(propriedade.getValor());

		// Under the factory pattern the escaped value is written as both the original and the
		// current value; any other pattern writes a pattern-specific override row instead.
		if (padTela == PadTela.FABRICA)
		{
			cn.insertPropriedade(
					transId,
					componente.getNome(),
					classePropriedade.getDbId(),
					propriedadeValor,
					propriedadeValor);
		}
		else
		{
			cn.insertPropriedadePadrao(
					transId,
					componente.getNome(),
					classePropriedade.getDbId(),
					padTela,
					propriedadeValor);
		}
	}

	@Override
	public void insertPropriedadeBloco(Block block, Componente componente, IPropriedade propriedade, PadTela padTela) throws SQLException
	{
		ClassePropriedade classePropriedade = propriedade.getClassePropriedade();
		String propriedadeValor = StringEscapeUtils.escapeHtml(propriedade.getValor());

		// Same split as insertPropriedade, with the block name added to locate the property inside
		// its block.
		if (padTela == PadTela.FABRICA)
		{
			cn.insertPropriedadeBl(
					transId,
					block.getNome(),
					componente.getNome(),
					classePropriedade.getDbId(),
					propriedadeValor,
					propriedadeValor);
		}
		else
		{
			cn.insertPropriedadeBlPadrao(
					transId,
					block.getNome(),
					componente.getNome(),
					classePropriedade.getDbId(),
					padTela,
					propriedadeValor);
		}
	}

	@Override
	public void insertLayout(PadTela padTela, Layout layout, LayoutTree layouts, ComponenteTree componentes, List<String> layoutsCtl_c) throws SQLException
	{
		Layout parent = layouts.getParent(layout);

		Componente componente = layout.getComponente(componentes);
		// A layout not bound to a control stores a null control id; getDbId only holds the
		// generated id once setDbId has run for that control.
		Integer componenteDbId = componente != null ? componente.getDbId() : null;

		cn.insertLayout(layout.getId(), // id
				transId,
				layout.getTipo(), // tipo
				parent != null ? parent.getId() : null, // id_layout_parent
				layouts.getOrder(layout), // ordem
				componenteDbId, // id_controle
				padTela);

		// Extra child layouts are generated only for a non-factory pattern, on a control declared
		// under a different pattern.
		if (componente != null &&
				padTela != PadTela.FABRICA &&
				componente.getPadraoDeclara() != padTela)
		{
			// For field-class containers, each child whose class is a field child and whose name
			// is not in layoutsCtl_c gets a new CTL_C layout under this one, with a random id and
			// the child's order in the control tree.
			if (Arrays.asList(DescriptorListDatabaseWriter.classeField).contains(componente.getClasseControle().getFullName()))
			{
				List<Componente> childrens = componentes.getChildren(componente);
				for (Componente child : childrens)
				{
					if (!layoutsCtl_c.contains(child.getNome()) && Arrays.asList(DescriptorListDatabaseWriter.classeFieldChild).contains(child.getClasseControle().getFullName()))
					{
						cn.insertLayout(
								UUID.randomUUID().toString(), // id
								transId,
								"CTL_C", // tipo
								layout != null ? layout.getId() : null, // id_layout_parent
								componentes.getOrder(child), // ordem
								child.getDbId(), // id_control
								padTela);
					}
				}
			}

			// Menu pages build their LINK and LLIST layouts recursively, starting from an empty
			// exclusion list.
			if (Arrays.asList(DescriptorListDatabaseWriter.classeMenuPage).contains(componente.getClasseControle().getFullName()))
				insertMenuLayout(componentes, componente, new ArrayList<String>(), layouts, layout, padTela);
		}
	}

	/**
	 * Walks the whole control subtree depth-first. Menu field children become LINK layouts and
	 * menu fields become LLIST layouts; a class found in both lists gets LINK. Every child is
	 * recursed into, whether or not it produced a layout.
	 */
	private void insertMenuLayout(ComponenteTree componentes, Componente componente, List<String> layoutsCtl_l, LayoutTree layouts, Layout parent, PadTela padTela)
	{
		List<Componente> childrens = componentes.getChildren(componente);
		for (Componente child : childrens)
		{
			Layout childParent = parent;
			try
			{
				if (!layoutsCtl_l.contains(child.getNome()))
				{
					if (Arrays.asList(DescriptorListDatabaseWriter.classeMenuFieldChild).contains(child.getClasseControle().getFullName()) ||
							Arrays.asList(DescriptorListDatabaseWriter.classeMenuField).contains(child.getClasseControle().getFullName()))
					{
						String type = Arrays.asList(DescriptorListDatabaseWriter.classeMenuFieldChild).contains(child.getClasseControle().getFullName()) ? "LINK" : "LLIST";

						String id = UUID.randomUUID().toString();
						cn.insertLayout(
								id, // id
								transId,
								type, // tipo
								parent != null ? parent.getId() : null, // id_layout_parent
								componentes.getOrder(child), // ordem
								child.getDbId(), // id_control
								padTela);

						// Only this child's own descendants are placed under this LLIST; later
						// siblings keep the current parent.
						if ("LLIST".equals(type))
							childParent = new Layout(id, type, new HashMap<String, String>(), child.getNome());
					}
				}
			}
			catch (SQLException e)
			{
				// SQL failures are rethrown unchecked and stop the rest of the walk.
				throw new RuntimeException(e);
			}

			insertMenuLayout(componentes, child, layoutsCtl_l, layouts, childParent, padTela);
		}
	}

	@Override
	public void insertLayoutProp(Layout layout, String propriedade, String valor) throws SQLException
	{
		cn.insertLayoutprop(layout.getId(), propriedade, valor);
	}

	@Override
	public void insertStamp(TransacaoDescription transacaoDescription) throws SQLException
	{
		cn.insertTransacaoAlteracao(transacaoDescription.getId(), // transId
				transacaoDescription.getPadrao(), // padTela
				transacaoDescription.getStamp()); // stamp
	}

	@Override
	public void insertParametro(TransacaoDescription transacaoDescription, Parametro parametro) throws SQLException
	{
		// Factory parameters are stored with a null padtela; any other pattern stores the
		// pattern's string form.
		if (transacaoDescription.getPadrao() == PadTela.FABRICA)
			cn.insertParametro(transacaoDescription.getId(), // transId
					parametro.getNome(), // nome
					DataLib.fromSqlType(parametro.getTipo()), // tipo
					parametro.getOrdem(), // ordem
					null); // padtela
		else
			cn.insertParametro(transacaoDescription.getId(), // transId
					parametro.getNome(), // nome
					DataLib.fromSqlType(parametro.getTipo()), // tipo
					parametro.getOrdem(), // ordem
					transacaoDescription.getPadrao().toString()); // padtela
	}

	@Override
	public void setDbId(Componente componente)
	{
		String componenteNome = componente.getNome();
		// Fails with the control's name as the message if insertComponente never recorded it.
		if (!componenteIds.containsKey(componenteNome))
			throw new RuntimeException(componenteNome);

		int dbId = componenteIds.get(componenteNome);
		componente.setDbId(dbId);
	}
}
