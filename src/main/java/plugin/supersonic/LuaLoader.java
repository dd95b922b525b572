package plugin.supersonic;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.supersonic"
public class LuaLoader implements JavaFunction {
	/**
	 * Called when this plugin is being loaded via the Lua require() function. It registers a new
	 * TPNSupersonic network, whose table require() returns.
	 */
	@Override
	public int invoke(LuaState L) {
		return new TPNSupersonic().invoke(L);
	}
}
