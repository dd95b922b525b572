package plugin.omniata;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Lua table of event parameters, with string keys and string, number or boolean values,
 * into a JSONObject.
 */
public class LuaToJson {
	/**
	 * Raises a Lua argument error when the value at index is not a table.
	 */
	public static JSONObject convertTableFromString(LuaState L, int index) {
		L.checkType(index, LuaType.TABLE);
		JSONObject obj = new JSONObject();
		try {
			// next pops the previous key and pushes the next key and value.
			L.pushNil();
			while (L.next(index)) {
				String key = L.toString(-2);
				if (L.type(-1) == LuaType.BOOLEAN) {
					obj.put(key, L.toBoolean(-1));
				} else if (L.type(-1) == LuaType.NUMBER) {
					obj.put(key, L.toNumber(-1));
				} else {
					obj.put(key, L.toString(-1));
				}
				L.pop(1);
			}
		} catch (JSONException e) {
			throw new LuaRuntimeException(e.getMessage());
		}
		return obj;
	}

	/**
	 * Gives null when the argument at index is absent or nil.
	 */
	public static JSONObject convertTableFromStringOptional(LuaState L, int index) {
		if (L.isNoneOrNil(index)) {
			return null;
		}
		return convertTableFromString(L, index);
	}
}
