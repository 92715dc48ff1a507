package techne.cronos.impexp.analyzer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.Globals;
import techne.StrLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

/**
 * Classe encarregada de gerar os comandos para inserir ou remover as dependências das classes de controle. A
 * análise será sobre as classes a qual uma determinada classe de controle pode ser hospedada. Estes dados 
 * serão gravados na tabela "controlecontainer".
 *
 */
public class ControleContainerAnalyzer
{
	/**
	 * This tree is both the set of classes compared and the source used to resolve proposed names
	 * back to ClasseControle objects.
	 */
	private ClassesTree classes;

	public ControleContainerAnalyzer(ClassesTree classes) {
		this.classes = classes;
	}
	
	/**
	 * Commands only record the pair; nothing reaches the database until execute is called with a
	 * Dao.
	 */
	private static class AddCommand implements ICommand {

		private ClasseControle podeConter;
		private ClasseControle contido;

		public AddCommand(ClasseControle podeConter, ClasseControle contido) {
			this.podeConter = podeConter;
			this.contido = contido;
		}
		@Override
		public void execute(ControleContainerAnalyzer.Dao dao) throws SQLException {
			dao.insert(podeConter, contido);
		}
		
	}
	
	private static class RemoveCommand implements ICommand {

		private ClasseControle podeConter;
		private ClasseControle contido;

		public RemoveCommand(ClasseControle podeConter, ClasseControle contido) {
			this.podeConter = podeConter;
			this.contido = contido;
		}

		@Override
		public void execute(ControleContainerAnalyzer.Dao dao) throws SQLException {
			dao.delete(podeConter, contido);
		}
		
	}
	
	public interface ICommand {
		public void execute(ControleContainerAnalyzer.Dao dao) throws SQLException;
	}
	
	public static class Dao
	{
		/**
		 * Insere uma dependência de um objeto de classe de controle
		 * @param podeConter a classe de controle que pode conter o objeto
		 * @param contido a classe de controle contida no objeto
		 * @throws SQLException
		 */
		public void insert(ClasseControle podeConter, ClasseControle contido) throws SQLException
		{
			// If either class is null, nothing is written. AddCommand passes on whatever
			// classes.find returned, without checking it.
			ILayoutConnection cn = LayoutConnection.get();
			if ((contido != null) && (podeConter != null))
				cn.insertControleContainer(podeConter.getId(), contido.getId());
		}
		
		public void delete(ClasseControle podeConter, ClasseControle contido) throws SQLException
		{
			ILayoutConnection cn = LayoutConnection.get();
			cn.deleteControleContem(podeConter.getId(), contido.getId());
		}
	}
	
	/**
	 * Traz uma lista de ICommand
	 * @param mapContidoEm {@link Map} de {@link String} para {@link List} de {@link String},
	 * que indica o que está contido em cada uma das classes.
	 * @return {@link List} de {@link ICommand}
	 */
	public List<ICommand> getChanges(Map<String, List<String>> mapContidoEm)
	{
		// The input maps a class to what it contains. After inversion, each contained class maps
		// to the classes that may contain it, which is what PodeConter holds.
		Map<String, List<String>> mapContem = inverte(mapContidoEm);
		ArrayList<ICommand> changes = new ArrayList<ControleContainerAnalyzer.ICommand>();
		for (ClasseControle c : classes) {
			String fullName = c.getFullName();
			List<String> list;
			// A class with no entry gets an empty list, so every current PodeConter link of it
			// becomes a RemoveCommand.
			if (mapContem.containsKey(fullName)) {
				list = mapContem.get(fullName); 
			} else {
				list = new ArrayList<String>();
			}
			changes.addAll(getPodeConterChanges(c, list));
		}
		return changes;
	}
	
	/**
	 * Retorna uma lista com as devidas alterações da propriedade "PodeConter" do objeto 
	 * passado, comparando-a com a "PodeConter" do objeto passado em "proposedPodeConter".
	 * Apenas classes com o mesmo dbaccess do contexto terão a comparação realizada.
	 * @param currentClasse a classe de controle que está no servidor
	 * @param proposedPodeConter uma lista de nomes de classe, onde cada nome indica uma 
	 * classe de controle que pode estar contida no servidor
	 * @return {@link List} de {@link ControleContainerAnalyzer.ICommand}
	 */
	private List<ICommand> getPodeConterChanges(ClasseControle currentClasse, List<String> proposedPodeConter) {
		ArrayList<ICommand> changes = new ArrayList<ICommand>();
		// The filter is skipped when either dbaccess is null; only a non-null mismatch excludes
		// the class.
		String dbaccessGlobals = Globals.getContextParameter("dbaccess");
		if ((dbaccessGlobals != null) && (currentClasse.getDbaccess() != null) &&
			!StrLib.equalsString(dbaccessGlobals, currentClasse.getDbaccess())
		) 
			return changes;
		List<ClasseControle> currentPodeConter = currentClasse.getPodeConter();
		// Removals compare by full name, while additions look up the resolved object with indexOf,
		// that is, by ClasseControle.equals.
		for (ClasseControle c : currentPodeConter) {
			String fullName = c.getFullName();
			if (proposedPodeConter.indexOf(fullName) < 0) {
				changes.add(new RemoveCommand(currentClasse, c));
			}
		}
		// A name repeated in the list yields one AddCommand per occurrence.
		for (String fullName : proposedPodeConter) {
			ClasseControle c = classes.find(fullName);
			if (currentPodeConter.indexOf(c) < 0) {
				changes.add(new AddCommand(currentClasse, c));
			}
		}
		return changes;
	}
	
	
	/**
	 * Este método pega um {@link Map} de {@link String} para {@link List} de {@link String},
	 * onde cada {@link String} é o nome de uma classe, e a {@link List} o que aquela classe
	 * contém, e inverte esta relação (por exemplo, rótulos podem estar em diversas telas, ou
	 * então caixas text também podem estar em diversas telas). 
	 * @param mapContidoEm {@link Map} de {@link String} para {@link List} de {@link String}
	 * @return {@link Map} de {@link String} para {@link List} de {@link String}
	 */
	private static Map<String, List<String>> inverte(Map<String, List<String>> mapContidoEm)
	{
		// Example: {Tela=[Rotulo, Texto], Dialogo=[Rotulo]} becomes {Rotulo=[Tela, Dialogo],
		// Texto=[Tela]}. Each list follows the input map's iteration order.
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		for (Map.Entry<String, List<String>> en : mapContidoEm.entrySet()) {
			for (String s : en.getValue()) {
				List<String> list;
				if (map.containsKey(s)) {
					list = map.get(s);
				} else {
					list = new ArrayList<String>();
					map.put(s, list);
				}
				list.add(en.getKey());
			}
		}
		return map;
	}

}
