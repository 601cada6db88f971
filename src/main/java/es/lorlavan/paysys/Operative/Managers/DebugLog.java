package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Utils.Log;

/**
 * Trace of the operations: log writes the requests the library prepares, debug the answers it
 * gets back.
 */
class DebugLog {

	static void log(String tag, String message) {
		Log.i(tag, message);
	}

	static void debug(String tag, String message) {
		Log.i(tag, message);
	}
}
