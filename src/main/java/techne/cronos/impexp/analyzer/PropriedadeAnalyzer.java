package techne.cronos.impexp.analyzer;

import java.util.HashSet;
import java.util.Set;

import techne.IndexedList;
import techne.StrLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.cronos.impexp.analyzer.classepropriedade.AddPropriedadeClasseCommand;
import techne.cronos.impexp.analyzer.classepropriedade.IPropriedadeClasseCommand;
import techne.cronos.impexp.analyzer.classepropriedade.RemovePropriedadeClasseCommand;
import techne.cronos.impexp.analyzer.classepropriedade.UpdatePropriedadeClasseCommand;
import techne.library.Predicate;
import techne.library.TechneCollections;

/**
 * Esta classe trará as propriedades que foram adicionadas, removidas ou alteradas
 *
 */
public class PropriedadeAnalyzer
{
	/**
	 * retorna em um conjunto com as propriedades que devem ser adicionadas, removidas ou
	 * alteradas de uma ClasseControle.
	 * @param currentClasse a ClasseControle atual (no servidor)
	 * @param proposedClasse a ClasseControle que se está propondo alterar
	 */
	public Set<IPropriedadeClasseCommand> getChanges(ClasseControle currentClasse, ClasseControle proposedClasse)
	{
		// A HashSet gives no iteration order, so the removals, additions and updates of one class
		// may be executed in any order.
		Set<IPropriedadeClasseCommand> changes = new HashSet<IPropriedadeClasseCommand>();
		IndexedList<String, ClassePropriedade> currentProperties = currentClasse.getPropriedadesDecl();
		IndexedList<String, ClassePropriedade> proposedProperties = proposedClasse.getPropriedadesDecl();
		buscaPropriedadesRemovidas(currentProperties, proposedProperties, changes);
		buscaPropriedadesNovasOuAlteradas(currentProperties, proposedProperties, changes);
		return changes;
	}

	/**
	 * Verifica as propriedades que foram removidas e as adiciona à lista passada
	 * @param currentProperties
	 * @param proposedProperties
	 * @param changes
	 */
	private static void buscaPropriedadesRemovidas(
		IndexedList<String, ClassePropriedade> currentProperties,
		IndexedList<String, ClassePropriedade> proposedProperties,
		Set<IPropriedadeClasseCommand> changes)
	{
		for (final ClassePropriedade currentProperty : currentProperties) {
			final String currentPropertyName = currentProperty.getNome();
			// Properties are matched by name only; a renamed property becomes a removal plus an
			// addition.
			ClassePropriedade proposedProperty = TechneCollections.find(proposedProperties, new Predicate<ClassePropriedade>(){
				@Override
				public boolean apply(ClassePropriedade p) {
					return StrLib.equalsString(p.getNome(), currentPropertyName);
				}
			});
			if (proposedProperty == null)
				changes.add(new RemovePropriedadeClasseCommand(currentProperty));
		}
	}

	/**
	 * Verifica as Propriedades que foram adicionadas ou alteradas e as adiciona à lista passada
	 * @param currentProperties
	 * @param proposedProperties
	 * @param changes
	 */
	private static void buscaPropriedadesNovasOuAlteradas(
		IndexedList<String, ClassePropriedade> currentProperties,
		IndexedList<String, ClassePropriedade> proposedProperties,
		Set<IPropriedadeClasseCommand> changes)
	{
		for (final ClassePropriedade proposedProperty : proposedProperties) {
			final String proposedPropertyName = proposedProperty.getNome();
			ClassePropriedade currentProperty = TechneCollections.find(currentProperties, new Predicate<ClassePropriedade>(){
				@Override
				public boolean apply(ClassePropriedade p) {
					return StrLib.equalsString(p.getNome(), proposedPropertyName);
				}
			});
			if (currentProperty == null) {
				changes.add(new AddPropriedadeClasseCommand(proposedProperty));
			} else {
				// Only a property that differs according to compara gets an update. The update
				// pairs the stored property's id with the proposed values.
				if (!proposedProperty.compara(currentProperty)){
					changes.add(new UpdatePropriedadeClasseCommand(currentProperty.getId(), proposedProperty));
				}
			}
		}		
	}
	
}
