/*
 * Collects version-tagged migration lists that fall between a starting version and a target
 * version, and runs them in version order. assembleMigrations rebuilds the collection on each call
 * and keeps only the lists that MigrationList.applicable accepts. apply then sorts the lists and
 * runs each one, and each list filters its own migrations. The four-argument apply performs both
 * steps in that order.
 */
package techne.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.CronosVersion;
import techne.Globals;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.migration.migrations.v300.GridNullTextMigration;
import techne.migration.migrations.v300.InputWidthMigration;
import techne.migration.migrations.v300.ValidatorMigration;

public class MigrationHandler {
	Logger logger = LoggerFactory.getLogger(MigrationHandler.class.getName());
	
	/**
	 * Target version for applicability checks; the no-argument constructor takes
	 * Globals.CRONOS_VERSION.
	 */
	private CronosVersion toCronosVersion;
	
	@Deprecated
	public MigrationHandler(int major, int minor, int revision) {
		toCronosVersion = new CronosVersion(major, minor, revision);
	}
	
	public MigrationHandler(int major, int minor, int patch, int hotfix) {
		toCronosVersion = new CronosVersion(major, minor, patch, hotfix);
	}
	
	public MigrationHandler(CronosVersion toCronosVersion) {
		this.toCronosVersion = toCronosVersion;
	}
	
	public MigrationHandler() {
		toCronosVersion = Globals.CRONOS_VERSION;
	}
	
	
	public void assembleMigrations(CronosVersion fromVersion) {
		// Clearing first keeps repeated calls from stacking duplicate lists.
		migrations.clear();
		
		MigrationList v240 = new MigrationList(2, 4, 0, 0);
		MigrationList v300 = new MigrationList(3, 0, 0, 0);
		
		v300.add(new InputWidthMigration());
		v300.add(new GridNullTextMigration());
		v300.add(new ValidatorMigration());
		
		addMigrations(v240, new CronosVersion(0, 0, 0, 0));
		addMigrations(v300, fromVersion);
	}
	
	public void addMigrations(MigrationList source, CronosVersion fromVersion) {
		if (source.applicable(fromVersion, toCronosVersion)) {
			migrations.add(source);
		}
	}
	
	public void apply(Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle) {
		// Sorts by MigrationList.compareTo so that older versions run before newer ones, whatever
		// the insertion order. Without a prior assemble or addMigrations call, nothing runs.
		Collections.sort(migrations);
		for (MigrationList list : migrations) {
			list.apply(propriedades, classes, classeControle);
		}
	}
	
	public void apply(CronosVersion fromVersion, Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle) {
		assembleMigrations(fromVersion);
		apply(propriedades, classes, classeControle);
	}
	
	
	/**
	 * Shared between assembleMigrations, addMigrations and apply; it holds only the lists accepted
	 * for the current window.
	 */
	private List<MigrationList> migrations = new ArrayList<MigrationList>();
}
