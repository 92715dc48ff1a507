/*
 * Builds a command that points a link control at a new URL with query parameters and component
 * properties. toJson writes the change twice: as a jsCode call with four arguments, and as an
 * action named changeLinkTarget whose params flatten each map into parallel name and value arrays.
 */
package techne.control.description.command;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import techne.control.util.JavaScriptCommandLineHelper;

public class ChangeLinkTargetCommand extends Command {

	private String controleId;
	private String url;
	private Map<String, Object> urlParamsMap = null;
	private Map<String, Object> cmpParamsMap = null;

	public ChangeLinkTargetCommand(String aControleId, String aUrl,
			Map<String, Object> aUrlParamsMap, Map<String, Object> aCmpParamsMap) {
		this.controleId = aControleId;
		this.url = aUrl;
		this.urlParamsMap = aUrlParamsMap;
		this.cmpParamsMap = aCmpParamsMap;
	}

	public ChangeLinkTargetCommand(String aControleId, String aUrl,
			Map<String, Object> aUrlParamsMap) {
		this.controleId = aControleId;
		this.url = aUrl;
		this.urlParamsMap = aUrlParamsMap;
		// With this constructor the component-property map is empty, so cnames and cvalues are
		// never written.
		this.cmpParamsMap = Collections.<String, Object> emptyMap();
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject changeLinkTarget = new JSONObject();

			// A null map still yields an empty JSON object, so the call always receives four
			// arguments.
			JSONObject urlParams = new JSONObject();
			if (urlParamsMap != null) {
				for (String key : urlParamsMap.keySet()) {
					urlParams.put(key, urlParamsMap.get(key));
				}
			}

			JSONObject newLinkProperties = new JSONObject();
			if (cmpParamsMap != null) {
				for (String key : cmpParamsMap.keySet()) {
					newLinkProperties.put(key, cmpParamsMap.get(key));
				}
			}

			JavaScriptCommandLineHelper helper = new JavaScriptCommandLineHelper(
					"changeLinkTarget");
			helper.addParameter(controleId);
			helper.addParameter(url);
			helper.addParameter(urlParams);
			helper.addParameter(newLinkProperties);

			changeLinkTarget.put("jsCode", helper.getCode());
			changeLinkTarget.put("action", "changeLinkTarget");
			JSONObject params = new JSONObject();
			params.put("id", controleId);
			params.put("url", url);
			// keySet and values are read from the same unchanged map, so index i of pnames pairs
			// with index i of pvalues; for example {a=1, b=2} gives pnames [a, b] and pvalues [1,
			// 2] in the map's iteration order. A null or empty map leaves both keys out.
			if (urlParamsMap != null && !urlParamsMap.isEmpty()) {
				String[] keys = urlParamsMap.keySet().toArray(new String[] {});
				Object[] values = urlParamsMap.values()
						.toArray(new Object[] {});
				params.put("pnames", keys);
				params.put("pvalues", values);
			}
			if (cmpParamsMap != null && !cmpParamsMap.isEmpty()) {
				String[] keys = cmpParamsMap.keySet().toArray(new String[] {});
				Object[] values = cmpParamsMap.values()
						.toArray(new Object[] {});
				params.put("cnames", keys);
				params.put("cvalues", values);
			}

			changeLinkTarget.put("params", params);

			return changeLinkTarget;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
