/*
 * Reference identifier marked by '%'. ReferenceIdentifier.createInstance calls its no-argument
 * constructor through reflection.
 */
package techne.library.sql.structure;

public class UserInfoIdentifier extends ReferenceIdentifier {
	public final static char DELIMITER = '%';

	public UserInfoIdentifier() {
		super(DELIMITER);
	}

	public UserInfoIdentifier(String userInfo) {
		this();
		this.setId(userInfo);
	}
}
