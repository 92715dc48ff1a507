/*
 * Insert, update and delete flags for a transaction, as returned by getPermissions; the values are
 * fixed at construction and toString spells out all three.
 */
package techne.security;

public class ModifyPermissions {

	private boolean canInsert;
	private boolean canUpdate;
	private boolean canDelete;
	
	public ModifyPermissions(boolean canInsert, boolean canUpdate, boolean canDelete) {
		this.canInsert = canInsert;
		this.canUpdate = canUpdate;
		this.canDelete = canDelete;
	}
	
	public boolean canInsert() {
		return canInsert;
	}
	public boolean canUpdate() {
		return canUpdate;
	}
	public boolean canDelete() {
		return canDelete;
	}
	
	@Override
	public String toString() {
		return "ModifyPermissions [canInsert=" + canInsert + ", canUpdate=" + canUpdate + ", canDelete=" + canDelete + "]";
	}
	
}
