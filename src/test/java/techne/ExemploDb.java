package techne;

import javax.naming.Context;

import org.w3c.dom.Document;

import techne.context.TechneContextFactory;
import techne.control.base.Classes;
import techne.cronos.PadTela;
import techne.cronos.impexp.TechneUpdate;
import techne.cronos.impexp.entities.Aplicacao;
import techne.cronos.impexp.entities.Bloco;
import techne.data.description.ApplicationDescription;
import techne.db.DbLoader;
import techne.layout.db.LayoutConnection;

/**
 * The tests' layout and example databases, in memory, as the command-line tools load them: the
 * base classes, the example application and its block. Tests share one JVM and the first JNDI
 * binding wins, so every test that needs them comes through here.
 */
public class ExemploDb {

	public static void load() throws Throwable {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TechneContextFactory.class.getName());
		new ConnectionInfo("jdbc:h2:mem:cronos;DB_CLOSE_DELAY=-1;ALIAS_COLUMN_NAME=true", "sa", "").register("jdbc/Cronos");
		new ConnectionInfo("jdbc:h2:mem:exemplo;DB_CLOSE_DELAY=-1;ALIAS_COLUMN_NAME=true", "sa", "").register("jdbc/exemplo");
		DbLoader loader = new DbLoader();
		loader.loadResource(loader.getResource("jdbc/Cronos"), System.out);
		loader.loadResource(loader.getResource("jdbc/exemplo"), System.out);

		new TechneUpdate(null, System.out).updateBaseClasses();

		ApplicationDescription application = ApplicationDescription.createFromXml("exemplo", null, System.out);
		if (application.getId() == null) {
			Aplicacao.loadAplicacao("exemplo");
			Aplicacao.loadApplicationXml(application, null, System.out);
		}
		Classes.cleanTrees();
		Classes.initFromDatabase(null, PadTela.FABRICA);
		Document bloco = XmlLib.parseXml("exemplo/crodata/block/rodape.xml", Globals.classLoader);
		new Bloco(LayoutConnection.get()).load(bloco, "exemplo", PadTela.FABRICA, false, Classes.getClassesTrees(), System.out, null);
		LayoutConnection.get().commit();
	}
}
