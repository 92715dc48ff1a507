/*
 * Wraps a $control.field$ column reference so that callers can ask for its SQL type from
 * java.sql.Types. The static wrap first lets PropertiesParser.addBlockName rewrite the identifier
 * with a block name. The private constructor then stores the id and, when a Descriptor is given,
 * resolves the type at once through getDataType(Descriptor); without one the type stays VARCHAR.
 * toString rebuilds the $...$ form, which also labels resolution errors.
 */
package techne.wrapper;

import java.sql.Types;

import techne.control.Block;
import techne.control.PropertiesParser;
import techne.control.base.ClasseControle;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.impl.IListInfo;
import techne.control2.QueryControl;
import techne.control2.RecordPanel;
import techne.data.description.ITypeDescription;
import techne.layout.ComponenteTree;
import techne.library.TechneCollections;
import techne.library.sql.structure.ColumnValueIdentifier;

public class ColumnValueIdentifierWrapper implements IClientReference {

	private String columnName;

	/**
	 * Splits the id at its first dot into control and field, finds the control in the descriptor's
	 * tree and asks it for the field's type. A missing control name throws, so "$campo$" alone is
	 * rejected. Any failure is rethrown as a RuntimeException that names the reference.
	 */
	private int getDataType(Descriptor ds) {
		try {
			String s_ = getId();

			int pos_ = s_.indexOf('.');

			String controle = null;

			if (pos_ >= 0) {
				controle = s_.substring(0, pos_);
				s_ = s_.substring(pos_ + 1);
			}

			if (controle == null) {
				throw new UnsupportedOperationException(
						"A sintaxe $campo$ (sem o nome do controle) ainda não foi implementada.");
			}

			ComponenteTree cs = ds.getComponentes();
			Componente cmp = cs.find(controle);

			if (cmp == null) {
				throw new IllegalStateException(String.format("O controle %s não foi encontrado.", controle));
			}

			// For a Block the remainder must hold another dot: "blk.ctl.fld" looks up "blk.ctl" by
			// name and asks it for "fld". Without that dot, substring fails and the catch below
			// wraps the error.
			if (cmp instanceof Block) {
				String blocoNome = controle;

				int p_ = s_.indexOf('.');
				controle = s_.substring(0, p_);
				s_ = s_.substring(p_ + 1);

				String nome = String.format("%s.%s", blocoNome, controle);

				cmp = TechneCollections.find(cs, Componente.Filter.byNome(nome));

				if (cmp == null) {
					throw new IllegalStateException(String.format("O controle %s não foi encontrado.", controle));
				}
			}

			// Only list, query and record-panel controls can answer field types; any other control
			// class ends in the unsupported error below.
			if (cmp instanceof IListInfo) {
				IListInfo listInfo = (IListInfo) cmp;

				ITypeDescription td = listInfo.getListInfo(ds).getType(s_, ds);
				return td.getType();
			} else if (cmp instanceof QueryControl) {
				QueryControl consulta = (QueryControl) cmp;
				return consulta.getFieldType(s_, ds);
			} else if (cmp instanceof RecordPanel) {
				RecordPanel regDados = (RecordPanel) cmp;
				return regDados.getFieldType(s_, ds);
			}

			ClasseControle class_ = cmp.getClasseControle();

			throw new UnsupportedOperationException(
					String.format("O tipo do controle (%s) não suporta referências direta aos seus campos.", class_.getNome()));
		} catch (Exception e) {
			throw new RuntimeException(String.format("Ocorreu um problema na referência %s: %s", toString(), e.getMessage()), e);
		}
	}

	public static ColumnValueIdentifierWrapper wrap(ColumnValueIdentifier c, Componente componenteCorrente,
			Descriptor descriptor) {
		if (componenteCorrente != null) {
			// The rewrite is written back into the caller's identifier with setId, so the change
			// is visible outside this wrapper.
			String correctReference = PropertiesParser.addBlockName(c, componenteCorrente, descriptor.getComponentes());
			if (correctReference != null) {
				c.setId(correctReference);
			}
		}

		return new ColumnValueIdentifierWrapper(c.getId(), descriptor);
	}

	public String getId() {
		return columnName;
	}

	/**
	 * Public and mutable; VARCHAR is the value kept when no descriptor is passed.
	 */
	public int dataType = Types.VARCHAR;

	@Override
	public int getDataType() {
		return dataType;
	}

	@Override
	public int getMaxLength() {
		return 0;
	}

	private ColumnValueIdentifierWrapper(String col, Descriptor ds) {
		// The id must be set before getDataType(ds) runs, because that method reads it through
		// getId().
		columnName = col;

		if (ds != null) {
			dataType = getDataType(ds);
		}
	}

	@Override
	public String toString() {
		return String.format("$%s$", columnName);
	}
}
