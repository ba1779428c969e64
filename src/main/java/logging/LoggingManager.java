/*
 * Exposes one log-writing call through BaseManager dispatch: buildLookup maps "writeLogMessage" to
 * method id 1 for API versions 1 and 2, and invoke handles that id by reading values from the
 * argument map and, for the MONITORING target, storing a record with the current app id and the
 * current time.
 */
package logging;

import app.config.LogLevel;
import app.config.LogTarget;
import app.config.OperationType;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;

import java.util.HashMap;
import java.util.Map;

import app.codec.LogTags;
import clientapi.BaseManager;

public class LoggingManager extends BaseManager {

	static final short METHOD_WRITE = 1;

	public LoggingManager(AppContext context) {
		super(context);
	}

	@Override
	public Object invoke(int apiVersion, short methodId, Map<String, Object> mapValues) throws ClientException {
		// Any other id is rejected before arguments are read.
		if (methodId != METHOD_WRITE) {
			throw new ClientException(
				ClientExceptionCode.LoggingManagerApiUnknownMethodError,
				"Unsupported methodId: " + methodId,
				LogTags.of("LoggingManagerApi"),
				null);
		}

		String otherKey = (String) valueOr("otherKey", mapValues, null);
		String additional = (String) valueOr("additional", mapValues, null);
		// valueOr receives the DEBUG, EXECUTE and MONITORING codes as defaults; stored values are
		// cast to Integer.
		LogLevel severity = LogLevel.fromCode((Integer) valueOr("errorSeverity", mapValues, LogLevel.DEBUG.code));
		OperationType operation = OperationType.fromCode((Integer) valueOr("monitoringOperation", mapValues, OperationType.EXECUTE.code));
		LogTarget target = LogTarget.fromCode((Integer) valueOr("logTarget", mapValues, LogTarget.MONITORING.code));

		// Other targets are accepted but write nothing; the call returns null in every case.
		switch (target) {
		case MONITORING: {
			Integer appId = context.getCurrentAppId();
			repository.getPlugins().insertBundleVersion(appId, System.currentTimeMillis(), null, otherKey, null, additional, severity, operation);
			break;
		}
		default:
			break;
		}
		return null;
	}

	@Override
	protected Map<String, Short> buildLookup(short apiVersion) {
		Map<String, Short> map = new HashMap<>();
		// Other API versions get an empty lookup.
		if (apiVersion == 1 || apiVersion == 2) {
			map.put("writeLogMessage", METHOD_WRITE);
		}
		return map;
	}
}
