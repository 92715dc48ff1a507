/*
 * Wraps a #control# reference and lazily reports the referenced control's data type and maximum
 * length. wrap resolves the id, preferring the block-qualified form from
 * PropertiesParser.addBlockName when a current component and a tree both exist. It then locates
 * the Componente, which may end up null with only a warning logged. Type and length are computed
 * on first request and cached, with -1 meaning "not yet computed". A missing component or
 * descriptor therefore surfaces as a RuntimeException at that point rather than at wrap time.
 */
package techne.wrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.config.ExtJSConfig;
import techne.control.PropertiesParser;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.impl.IValueControl;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ControlIdentifier;

public class ControlIdentifierWrapper implements IClientReference {
	private static Logger LOGGER =  LoggerFactory.getLogger(ExtJSConfig.class.getName());

	private String id;
	private int dataType = -1;
	private int maxLength = -1;
	private Componente componente;
	private Descriptor descriptor;

	private ControlIdentifierWrapper(String controlId, Componente componente, Descriptor descriptor) {
		this.id = controlId;
		this.componente = componente;
		this.descriptor = descriptor;
	}

	public static ControlIdentifierWrapper wrap(ControlIdentifier c, Componente componenteCorrente, Descriptor descriptor) {
		ComponenteTree componentes = null;
		if (descriptor != null) {
			componentes = descriptor.getComponentes();
		}
		String idIdentifier = getIdCorreto(c, componenteCorrente, componentes);
		Componente umComponente = getComponente(componentes, idIdentifier);
		return new ControlIdentifierWrapper(idIdentifier, umComponente, descriptor);

	}

	private static String getIdCorreto(ControlIdentifier c, Componente componenteCorrente,
			ComponenteTree componentes) {
		if (componenteCorrente != null && componentes != null) {
			String correctReference = PropertiesParser.addBlockName(c, componenteCorrente, componentes);
			if (correctReference != null) {
				return correctReference;
			}
		}
		return c.getId();
	}

	private static Componente getComponente(ComponenteTree componentes, String idIdentifier) {
		if (componentes == null) {
			LOGGER.warn(String.format("Árvore de componentes não informada para buscar controle [%s]!", idIdentifier));
			return null;
		}
		// When the id is not found directly, it is read as a dotted path: "a.b.c" finds "c", then
		// requires its parent's key to be "b" and the grandparent's to be "a". Any mismatch or
		// missing parent clears the candidate.
		Componente candidate = componentes.find(idIdentifier);
		if (candidate == null && idIdentifier != null) {
			//it may be a complete ref, test it
			String[] componentPath = idIdentifier.split("\\.");
			candidate = componentes.find(componentPath[componentPath.length-1]);
			Componente currentNode = candidate;
			for (int pathIndex = componentPath.length-2; pathIndex >= 0; pathIndex--) {
				currentNode = componentes.findParent(currentNode);
				if (currentNode == null || ! componentPath[pathIndex].equals(currentNode.getKey())) {
					candidate = null;
				}
			}
		}
		if (candidate == null) {
			LOGGER.warn(String.format("Componente [%s] não encontrado!", idIdentifier));
		}
		return candidate;
	}	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int getMaxLength() {
		// The first call reads the control's maxLength setting and stores it, so later calls skip
		// the lookup.
		if (maxLength == -1) {
			if (componente == null) {
				throw new RuntimeException(String.format("Existe um erro na referência de controle '%s'", id));
			}

			maxLength = componente.getNonNegative("maxLength", 0);
		}

		return maxLength;
	}

	@Override
	public int getDataType() {
		if (dataType == -1) {
			if (componente == null || descriptor == null) {
				throw new RuntimeException(String.format("Existe um erro na referência de controle '%s'", id));
			}

			try {
				// The cast assumes a value-bearing control; a ClassCastException here is caught
				// with the rest and rethrown naming the control.
				dataType = ((IValueControl) componente).getValueControl().getType(descriptor).getType();
			} catch (Exception e) {
				throw new RuntimeException(String.format("Existe um erro no controle '%s'", componente.getNome()), e);
			}
		}

		return dataType;
	}

	@Override
	public String toString() {
		return String.format("#%s#", id);
	}
}
