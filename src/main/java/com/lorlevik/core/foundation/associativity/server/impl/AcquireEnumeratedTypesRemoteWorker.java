/*
 * Returns a one-element list holding a map from each quantity unit's string form to its display
 * text, for a locale taken from the first element of an Object[] input.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.meta.common.RemoteWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import wt.part.QuantityUnit;

public class AcquireEnumeratedTypesRemoteWorker  extends RemoteWorker {

	@SuppressWarnings("unchecked")
	public Object doWork(Object in) throws Exception{
		Locale locale = null;
		// Any other input leaves the locale null when it is passed to getDisplay.
		if (in instanceof Object[])
			locale = (Locale) ((Object[]) in)[0];

		ArrayList result = new ArrayList();
		QuantityUnit[] units = QuantityUnit.getQuantityUnitSet();
		HashMap h = new HashMap(units.length);
		h = new HashMap(units.length);
		for (QuantityUnit u : units) {
			h.put(u.toString(), u.getDisplay(locale));
		}
		result.add(h);
		return result;
	}
}
