// Stand-in written for this project, not QuickBlox's code: a plain single-device chat service whose users,
// session, dialogs and messages live in memory on the device (see core/LocalStore). Nothing is sent anywhere.
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Values to add to (pushAll) or remove from (pullAll) a list field of a record; collections are flattened. */
public class QBRequestUpdateBuilder {
	private final Map<String, List<Object>> pushed = new HashMap<>();
	private final Map<String, List<Object>> pulled = new HashMap<>();

	public void pushAll(String field, Object... values) {
		add(pushed, field, values);
	}

	public void pullAll(String field, Object... values) {
		add(pulled, field, values);
	}

	public List<Object> getPushed(String field) {
		return pushed.containsKey(field) ? pushed.get(field) : new ArrayList<>();
	}

	public List<Object> getPulled(String field) {
		return pulled.containsKey(field) ? pulled.get(field) : new ArrayList<>();
	}

	private static void add(Map<String, List<Object>> map, String field, Object[] values) {
		List<Object> list = map.computeIfAbsent(field, key -> new ArrayList<>());
		for (Object value : values) {
			if (value instanceof Collection) list.addAll((Collection<?>) value);
			else list.add(value);
		}
	}
}
