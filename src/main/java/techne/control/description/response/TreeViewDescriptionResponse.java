/*
 * Turns rows plus a list of field names into JSON objects keyed by those names. count is set from
 * the row list at construction and can later be changed through setCount without touching the
 * rows. toJson uses criarJsonVazio when records is null, giving the current count and an empty
 * array. Otherwise it uses criarJson, which writes one object per row.
 */
package techne.control.description.response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeViewDescriptionResponse extends DescriptionResponseBase{
	private int count;
	private List<Object[]> records;

	private String nomesCampos[];


	public TreeViewDescriptionResponse(List<Object[]> records, String nomesCampos[]) {
		this.records = records;
		// A null list gives a count of 0.
		this.count = records !=null? records.size():0;
		this.nomesCampos = nomesCampos;
	}

	public List<Object[]> getRecords() {
		return this.records;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	private JSONObject criarJson(){
		JSONObject jsonFinal = new JSONObject();
		try {
		
		JSONArray array = new JSONArray();
		
		jsonFinal.put("count", count);
		
		// Rows keep their list order, and each row's value goes under the field name at the same
		// index.
		for(int i=0; i<records.size(); i++){
			JSONObject obj = new JSONObject();
			Object[] rec = records.get(i);
			
				// nomesCampos must be at least as long as each record. Names {"id","nome"} and row
				// {1,"a"} give {"id":"1","nome":"a"}: every value is written as a string, a null as null.
				for(int j = 0; j<rec.length ; j++){
					obj.put(nomesCampos[j].toString(), rec[j] != null ? rec[j].toString() : JSONObject.NULL);
				}
			array.put(obj);
		}
		jsonFinal.put("records", array);
		
		return jsonFinal;
		} catch (JSONException e) {
            throw new RuntimeException(e);
        }
	}

	/**
	 * Public, so callers can get the empty shape even when rows exist. It still writes the current
	 * count.
	 */
	public JSONObject criarJsonVazio(){
		JSONObject jsonFinal = new JSONObject();
		JSONArray array = new JSONArray();
		try{

			jsonFinal.put("count", count);
			jsonFinal.put("records", array);

			return jsonFinal;
		}catch (JSONException e) {
            throw new RuntimeException(e);
        }
	}


	@Override
	public JSONObject toJson() {
		if(records == null)
			return criarJsonVazio();
		else
			return criarJson();
	}
}
