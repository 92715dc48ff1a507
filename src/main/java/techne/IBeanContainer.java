/*
 * Contract for looking up beans by id, loading entities by class and id, opening and closing a
 * current session, and starting a transaction and then committing or rolling it back; a failed
 * lookup surfaces as BeanNotFoundException.
 */
package techne;

import java.io.Serializable;

import org.springframework.transaction.TransactionStatus;

public interface IBeanContainer {
	static class BeanNotFoundException extends Exception {
		private static final long serialVersionUID = 2595262408851763679L;

		public BeanNotFoundException(Throwable t) {
			super(t);
		}

		public BeanNotFoundException(String message, Throwable t) {
			super(message, t);
		}
	}

	Object getBean(String id) throws BeanNotFoundException;

	void openCurrentSession();

	void closeCurrentSession();

	Object getEntity(Class<?> entityClass, Serializable id);

	TransactionStatus beginTransaction();

	void commitOrRollback(TransactionStatus transaction);
}
