package com.obdator.engine.common;

import com.obdator.engine.log.LogWriter;
import com.obdator.engine.logging.LogSink;

/**
 * Holds the engine's log sink. The application calls getInstance().init(sink, writer) once at
 * start; the logging facades fetch getLogger()/getLogSink() when they load, which may be before
 * init, so both hand out forwarders that reach whatever sink init set last.
 */
public final class EngineManager {

	private static final EngineManager instance = new EngineManager();

	private volatile LogSink sink = new LogSink();

	private static final LogSink forwardingSink = new LogSink() {
		@Override
		public void error(String tag, String msg) {
			instance.sink.error(tag, msg);
		}

		@Override
		public void error(String tag, String msg, Throwable tr) {
			instance.sink.error(tag, msg, tr);
		}

		@Override
		public void error(String msg) {
			instance.sink.error(msg);
		}

		@Override
		public void exception(String msg, Throwable tr) {
			instance.sink.exception(msg, tr);
		}

		@Override
		public void warn(String msg) {
			instance.sink.warn(msg);
		}

		@Override
		public void info(String msg) {
			instance.sink.info(msg);
		}

		@Override
		public void debug(String msg) {
			instance.sink.debug(msg);
		}

		@Override
		public void verbose(String msg) {
			instance.sink.verbose(msg);
		}
	};

	private static final LogWriter forwardingWriter = new LogWriter(forwardingSink);

	private EngineManager() {
	}

	public static EngineManager getInstance() {
		return instance;
	}

	/**
	 * @param sink receives the engine's log output; null keeps the error-only default
	 * @param logWriter unused: common.Logger writes through the sink
	 */
	public void init(LogSink sink, LogWriter logWriter) {
		this.sink = sink != null ? sink : new LogSink();
	}

	public static LogWriter getLogger() {
		return forwardingWriter;
	}

	public static LogSink getLogSink() {
		return forwardingSink;
	}
}
