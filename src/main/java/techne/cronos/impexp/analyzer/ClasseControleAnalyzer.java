package techne.cronos.impexp.analyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import techne.StrLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.cronos.impexp.analyzer.classecontrole.AddClasseControleCommand;
import techne.cronos.impexp.analyzer.classecontrole.IClasseControleCommand;
import techne.cronos.impexp.analyzer.classecontrole.RemoveClasseControleCommand;
import techne.cronos.impexp.analyzer.classecontrole.UpdateClasseControleCommand;
import techne.cronos.impexp.analyzer.classepropriedade.IPropriedadeClasseCommand;
import techne.library.Predicate;
import techne.library.TechneCollections;

/**
 * Esta classe deve trazer as alterações a serem feitas na representação das ClasseControle
 *
 */
public class ClasseControleAnalyzer
{
	public ClasseControleAnalyzer() {}
	
	/**
	 * retorna em uma lista, as alterações que devem ser feitas nas ClasseControle e  
	 * suas Propriedades
	 * @param currentClasses a árvore de classes do servidor
	 * @param proposedClasses a árvore de classes esperada(localmente)
	 * @param aplicacao a aplicação para qual a análise deve ser feita
	 * @return lista de comandos de alteração
	 */
	public List<IClasseControleCommand> getChanges(ClassesTree currentClasses, ClassesTree proposedClasses, String aplicacao)
	{
		// A null proposed tree yields an empty list, so nothing is removed either. Otherwise
		// additions and updates are appended before removals.
		List<IClasseControleCommand> changes = new ArrayList<IClasseControleCommand>();
		if (proposedClasses != null) {
			buscaClassesNovasOuAlteradas(currentClasses, proposedClasses, aplicacao, changes);
			buscaClassesRemovidas(currentClasses, proposedClasses, aplicacao, changes);
		}
		return changes;
	}
	
	/**
	 * Verifica as classes que foram removidas e as adiciona à lista passada
	 * @param currentClasses
	 * @param proposedClasses
	 * @param aplicacao
	 * @param changes
	 */
	private static void buscaClassesRemovidas(ClassesTree currentClasses, ClassesTree proposedClasses, String aplicacao, List<IClasseControleCommand> changes)
	{
		// Only classes of the given application can be removed. Matching is by full name, so a
		// class whose full name changed shows up as one removal plus one addition.
		for (final ClasseControle currentClasse : currentClasses) {
			if (!StrLib.equalsString(currentClasse.getAplicacao(), aplicacao)) continue;
			final String fullName = currentClasse.getFullName();
			ClasseControle proposedClass = TechneCollections.find(proposedClasses, new Predicate<ClasseControle>(){
				@Override
				public boolean apply(ClasseControle c) {
					return StrLib.equalsString(c.getFullName(), fullName);
				}});
			if (proposedClass == null) {
				// The depth comes from the current tree, since the class does not exist in the
				// proposed one.
				changes.add(new RemoveClasseControleCommand(currentClasse, currentClasses.rootDistance(currentClasse), fullName));
			}
		}
		
	}
	
	/**
	 * Verifica as classes que foram adicionadas ou alteradas e as adiciona à lista passada
	 * Faz esta análise também nas propriedades, procurando por adições, remoções e alterações
	 * @param currentClasses
	 * @param proposedClasses
	 * @param aplicacao
	 * @param changes
	 */
	private static void buscaClassesNovasOuAlteradas(ClassesTree currentClasses, ClassesTree proposedClasses, String aplicacao, List<IClasseControleCommand> changes)
	{
		PropriedadeAnalyzer propAnalyzer = new PropriedadeAnalyzer();
		// The lookup by full name spans every application, so a proposed class that already exists
		// under another application is neither added nor updated.
		for (ClasseControle proposedClasse : proposedClasses) {			
			final String fullName = proposedClasse.getFullName();
			ClasseControle currentClasse = TechneCollections.find(currentClasses, new Predicate<ClasseControle>(){
				@Override
				public boolean apply(ClasseControle c) {
					return StrLib.equalsString(c.getFullName(), fullName);
				}});
			if (currentClasse == null) {
				changes.add(new AddClasseControleCommand(proposedClasse, proposedClasses.rootDistance(proposedClasse), fullName));
			} else {
				// The stored id is copied for any match, even when the class belongs to another
				// application, so the proposed tree carries server ids from here on.
				proposedClasse.copyIdFrom(currentClasse);
				//A classe só poderá ser alterada se ela pertencer à aplicação atual. 
				if (StrLib.equalsString(currentClasse.getAplicacao(), aplicacao)) {
					// A true result from compara means the class itself is unchanged and only its
					// properties may need writing.
					boolean updateOnlyProperties = currentClasse.compara(proposedClasse);
					Set<IPropriedadeClasseCommand> propertiesChanges = propAnalyzer.getChanges(currentClasse, proposedClasse);
					//Só gera a atualização se a ClasseControle mudou ou se há mudanças nas propriedades
					if (!updateOnlyProperties || propertiesChanges.size() > 0) {
						// The command holds the proposed class, which now has the server id from
						// copyIdFrom.
						UpdateClasseControleCommand classeControleCommand = new UpdateClasseControleCommand(proposedClasse, proposedClasse.getFullName(), updateOnlyProperties);
						changes.add(classeControleCommand);
						classeControleCommand.setPropertyChanges(propertiesChanges);
					}
				}
			}
		}		
	}
	
}
