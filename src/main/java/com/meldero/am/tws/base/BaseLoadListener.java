/*
 * Callbacks for a list load: start, failure with a message, the loaded items, and completion.
 */
package com.meldero.am.tws.base;

import java.util.List;

public interface BaseLoadListener<T> {

	void loadStart();

	void loadFailure(String msg);

	void loadSuccess(List<T> list);

	void loadComplete();
}
