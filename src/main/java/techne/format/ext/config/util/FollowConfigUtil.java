/*
 * Builds FollowConfig lists from parallel arrays of keys, references and formats. The references
 * array sets the count, and missing keys get generated _p_N names. createKeys produces the same
 * generated names for a given length.
 */
package techne.format.ext.config.util;

import java.util.ArrayList;
import java.util.List;

import techne.format.ext.config.common.FollowConfig;

public class FollowConfigUtil {

	private static final String DEFAULT_KEY_FORMAT="_p_%d";

	private FollowConfigUtil(){
	}

	public static List<FollowConfig> fromArrays(String[] keys, String[] references, String[] formats){
		List<FollowConfig> followConfigList = new ArrayList<FollowConfig>();
		// Null references yield an empty list; a null keys array is then treated as empty.
		if(references == null){
			return followConfigList;
		}

		keys = (keys != null) ? keys : new String[]{};
		for(int ii = 0; ii < references.length; ii++){
			String reference = references[ii];
			// Keys are matched by position, and any shortfall is generated. For example, keys [a]
			// with three references give a, _p_1 and _p_2; keys beyond the reference count are
			// ignored.
			String key = (ii < keys.length) ? keys[ii] : String.format(DEFAULT_KEY_FORMAT, ii);
			// A null or short formats array leaves the remaining formats null.
			String format = (formats != null && ii < formats.length) ? formats[ii] : null;

			FollowConfig aFollowConfig = new FollowConfig();
			aFollowConfig.setKey(key);
			aFollowConfig.setReference(reference);
			aFollowConfig.setFormat(format);

			followConfigList.add(aFollowConfig);
		}

		return followConfigList;
	}

	public static List<FollowConfig> fromArrays(String[] keys, String[] references){
		return fromArrays(keys, references, null);
	}

	public static List<FollowConfig> fromArrays(String[] references){
		return fromArrays(null, references, null);
	}

	public static String[] createKeys(int length){
		String[] keys = new String[length];
		for(int ii = 0; ii < length; ii++){
			keys[ii] = String.format(DEFAULT_KEY_FORMAT, ii);
		}
		return keys;
	}

}
