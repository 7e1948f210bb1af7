/*
 * View-side callbacks for load start, failure with a message and completion, with no result list.
 */
package com.meldero.am.tws.base;

public interface IBaseView {

	void loadStart();

	void loadFailure(String msg);

	void loadComplete();
}
