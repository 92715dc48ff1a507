/*
 * Groups migrations tagged with one version, decides whether that version falls in a migration
 * window, and runs each member whose annotations allow it. applicable compares the list's version
 * with the from and to versions. apply walks the members in insertion order and asks shouldApply,
 * which checks the ClasseControleNotNull, IgnoreFor, ApplyFor and RequirePropriedades annotations
 * in turn. Lists sort by version through compareTo.
 */
package techne.migration;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.CronosVersion;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.control.base.Componente;
import techne.migration.annotations.ApplyFor;
import techne.migration.annotations.ClasseControleNotNull;
import techne.migration.annotations.IgnoreFor;
import techne.migration.annotations.RequirePropriedades;

public class MigrationList extends ArrayList<IMigration> implements Comparable<MigrationList> {
	private static Logger logger = LoggerFactory.getLogger(MigrationList.class.getName()); 
	
	private static final Marker MIGRATIONS = MarkerFactory.getMarker("MIGRATIONS");
	
	private CronosVersion cronosVersion;
	

	@Deprecated
	public MigrationList(int major, int minor, int revision) {
		cronosVersion = new CronosVersion(major, minor, revision);
	}

	public MigrationList(int major, int minor, int patch, int hotfix) {
		cronosVersion = new CronosVersion(major, minor, patch, hotfix);
	}
	
	public MigrationList(CronosVersion cronosVersion) {
		this.cronosVersion = cronosVersion;
	}

	
	public boolean applicable(CronosVersion fromVersion, CronosVersion toVersion){
		 if (fromVersion == null || toVersion == null)
			 return false;
		 
		 
		if (fromVersion.getMinor() > 10) {
			fromVersion = CronosVersion.convert(fromVersion);
		}

		if (!cronosVersion.between(fromVersion,  toVersion)
				&& !cronosVersion.equals(toVersion)) {
			if ("0.0.0".equals(toVersion.toString())) {
				if (cronosVersion.between(CronosVersion.fromString("2.9.9.9"), CronosVersion.fromString("9.9.9.9")))
									return false;
				else
					return true;
				
			}
			logger.info(MIGRATIONS,
					"Migração não aplicável: '" + cronosVersion.toString() + "' ao migrar de '" + fromVersion + "' para '" + toVersion + "'");
			return false;
		} else {
			logger.info(MIGRATIONS,
					"Aplicando migração: '" + cronosVersion.toString() + "' de '" + fromVersion + "' para '" + toVersion + "'");
	
			return true;
		}
	
	}
	
	public void apply(Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle) {
		// Each migration is decided separately, so a rejected one does not stop the ones after it.
		for (IMigration migration : this) {
			if (shouldApply(migration, propriedades, classes, classeControle)) {
				logger.info(MIGRATIONS,
						"Applicando migração " + migration.getClass().getName());
				migration.apply(propriedades, classes, classeControle);
			}
		}
	}
	
	/**
	 * Checks run in a fixed order, and the first failing check returns false. A migration with
	 * none of the four annotations always applies.
	 */
	public boolean shouldApply(IMigration migration, Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle) {
		Class<?> classe = migration.getClass();

		if (classe.getAnnotation(ClasseControleNotNull.class) != null) {
			if (classeControle == null) {
				logger.info(MIGRATIONS,
						"Migração não se aplica pois classeControle é null");
				return false;
			} else {
				logger.info(MIGRATIONS,
						"Continuando por ter classeControle not null!");
			}
		}
		
		// IgnoreFor needs a non-null control and a class name that Class.forName can load. The
		// migration is refused when that class is, or extends, any listed class. For example,
		// listing Componente ignores every Componente subclass.
		IgnoreFor ignoreFor = classe.getAnnotation(IgnoreFor.class);
		if (ignoreFor != null) {
			boolean canApply = true;
			if (classeControle == null) {
				return false;
			}
			Class<?> theControle;
			try {
				theControle = Class.forName(classeControle.getClassName());
			} catch (ClassNotFoundException e) {
				logger.warn("Impossível determinar a classe '" + classeControle.getClassName() + "'");
				return false;
			}
	
			for (Class<? extends Componente> controle: ignoreFor.controles()) {
				if (controle.isAssignableFrom(theControle)) {
					logger.info(MIGRATIONS,
							"Não pode aplicar por conta de " + theControle.getName() + " extender " + controle.getName());
					canApply = false;
					break;
				}
			}
			
			if (!canApply) {
				logger.info(MIGRATIONS,
						"Saindo para ignorar classe " + classeControle.getClassName());
				return false;
				
			}
		}

		// ApplyFor works the other way: at least one listed class must be assignable from the
		// control's class, so an empty list refuses every control. When both annotations are
		// present, both checks must pass.
		ApplyFor applyFor = classe.getAnnotation(ApplyFor.class);
		if (applyFor != null) {
			boolean canApply = false;
			if (classeControle == null) {
				return false;
			}
			Class<?> theControle;
			try {
				theControle = Class.forName(classeControle.getClassName());
			} catch (ClassNotFoundException e) {
				logger.warn("Impossível determinar a classe '" + classeControle.getClassName() + "'");
				return false;
			}
			for (Class<? extends Componente> controle: applyFor.controles()) {
				if (controle.isAssignableFrom(theControle)) {
					logger.info(MIGRATIONS,
							"Pode aplicar por conta de " + theControle.getName() + " extender " + controle.getName());
					canApply = true;
					break;
				}
			}
			
			if (!canApply) {
				logger.info(MIGRATIONS,
						"Saindo por conta da classe " + classeControle.getClassName());
				return false;
				
			}
		}
	
		// Every listed key must be present. Only containsKey is tested, so a key mapped to null
		// still counts.
		RequirePropriedades requirePropriedades = classe.getAnnotation(RequirePropriedades.class);
		if (requirePropriedades != null) {
			for (String propriedade : requirePropriedades.propriedades()) {
				if (!propriedades.containsKey(propriedade)) {
					logger.info(MIGRATIONS,
							"Saindo por não conter a propriedade '" + propriedade + "'");
					return false;
				} else {
					logger.info(MIGRATIONS,
							"Contém a propriedade obrigatória '" + propriedade + "'");
				}
			}
		}
		
		return true;
	}
	

	public CronosVersion getCronosVersion() {
		return cronosVersion;
	}

	private static final long serialVersionUID = -2384194019390855949L;


	/**
	 * Collections.sort in MigrationHandler relies on this ordering, which defers entirely to
	 * CronosVersion.compareTo.
	 */
	@Override
	public int compareTo(MigrationList list) {
		return getCronosVersion().compareTo(list.getCronosVersion());
	}
	
	

}
