/*
 * Tracks the limits and progress of one optimization run: a maximum duration and iteration count,
 * where 0 means no limit, plus running, interrupted, error and timing fields. A run calls start
 * once, increment after each iteration while isInterrupted stays false, and stop at the end;
 * start, stop, increment and interrupt are synchronized. The query methods derive remaining time,
 * averages and end reasons from these fields, and copy takes a snapshot.
 */
package com.brimerel.optimization.base;

import com.rsp.core.helper.ISO8601Duration;
import com.rsp.core.helper.ISO8601FormatFactory;
import com.rsp.core.i18n.RSPMessages;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class OptimizationState implements Serializable {
	private static final Logger logger = Logger.getLogger(OptimizationState.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Default maximum duration for a run: ten minutes.
	 */
	public static final long DEF_MAX_DURATION = 10 * ISO8601Duration.TimeDuration.MINUTE.duration();

	// Configuration
	private final String optimizationKey;
	private final long maxDuration;
	private final int maxIterations;

	// State
	private boolean running;
	private boolean interrupted;
	private int iterations;
	private long startTime;
	private long stopTime;
	private long lastIterationTime;
	private boolean timeout;
	private String errorMsg;

	/**
	 * Instantiates new object and sets the maximum values. Set maxDuration = 0 and maxIterations = 0 to get no
	 * limit.
	 * 
	 * @param optimizationKey
	 * @param maxDuration
	 * @param maxIterations
	 */
	public OptimizationState(String optimizationKey, long maxDuration, int maxIterations) {
		this.optimizationKey = optimizationKey;
		this.maxDuration = maxDuration;
		this.maxIterations = maxIterations;
		interrupted = false;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Updates the state to running mode. Call once for the configuration object.
	 * 
	 * @throws RSPMessageException
	 *           if already started
	 */
	public synchronized void start() {
		// A second start is refused, as is any interrupted state; since interrupt only sets the
		// flag while running, an interrupted state can never be started again.
		if (running) {
			throw RSPMessages.newRspMsgEx("Already started!");
		}
		if (interrupted) {
			throw RSPMessages.newRspMsgEx("Optimization is interrupted and can not be started!");
		}

		iterations = 0;
		startTime = System.currentTimeMillis();
		stopTime = 0;
		running = true;
		if (maxDuration > 0 && maxIterations > 0) {
			logger.info("Optimization has started for a duration of " + ISO8601FormatFactory.getInstance().getDurationFormat().format(maxDuration)
			    + " or a maximum of " + maxIterations + " iterations");
		} else if (maxDuration > 0) {
			logger.info("Optimization has started for a duration of " + ISO8601FormatFactory.getInstance().getDurationFormat().format(maxDuration));
		} else if (maxIterations > 0) {
			logger.info("Optimization has started for a maximum of " + maxIterations + " iterations");
		} else {
			logger.info("Optimization has started with no restrictions");
		}
	}

	/**
	 * Updates the state to stopped status. Call exactly once when done or interrupted while running.
	 */
	public synchronized void stop() {
		if (running) {
			stopTime = System.currentTimeMillis();
			// Must be evaluated before running is cleared, because getRemainingTime returns 0 once
			// not running and every stop would then count as a timeout; with no duration limit it
			// returns Long.MAX_VALUE, so timeout stays false.
			timeout = getRemainingTime() < 1;
			running = false;
			String end = "Optimization has ended because ";
			// The reported reason follows this priority: an error message first, then timeout,
			// then the iteration cap, otherwise normal completion.
			if (wasError()) {
				end = end + "of exception: " + errorMsg;
			} else if (wasTimeOut()) {
				end = end + "time has run out";
			} else if (wasMaxIterations()) {
				end = end + "max iterations have been reached";
			} else {
				end = end + "Optimization completed successfully";
			}
			logger.info(end);
		}
	}

	/**
	 * Increments the iteration count and sets the last iteration time.
	 * 
	 * @throws RSPMessageException
	 *           if not running
	 */
	public synchronized void increment() {
		// Throws unless start has run and stop has not, so the loop has to start the state before
		// counting its first iteration.
		if (!running) {
			throw RSPMessages.newRspMsgEx("Optimization is not yet running. Can't increment!");
		}
		iterations++;
		lastIterationTime = System.currentTimeMillis();
	}

	/**
	 * Sets the interrupted flag while running and so forces the loop to stop.
	 */
	public synchronized void interrupt() {
		if (running) {
			interrupted = true;
			logger.info("Interrupted!");
		}
	}

	public String getOptimizationKey() {
		return optimizationKey;
	}

	public long getMaxDuration() {
		return maxDuration;
	}

	public int getMaxIterations() {
		return maxIterations;
	}

	public boolean isRunning() {
		return running;
	}

	public int getIterations() {
		return iterations;
	}

	public int getMaxRemainingIterations() {
		if (maxIterations == 0) {
			return Integer.MAX_VALUE;
		}
		// Example: a cap of 100 after 30 iterations leaves 70.
		return maxIterations - iterations;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public long getLastIterationTime() {
		return lastIterationTime;
	}

	public long getAverageTimePerIteration() {
		if (startTime == 0 || iterations == 0) {
			return 0;
		}
		if (running) {
			// While running the average uses the time of the last increment rather than the clock:
			// start at 1000, last iteration at 6000 and 10 iterations give 500 ms.
			return (lastIterationTime - startTime) / iterations;
		}

		return (stopTime - startTime) / iterations;
	}

	public long getLatestEndTime() {
		if (maxDuration == 0) {
			return Long.MAX_VALUE;
		}
		if (startTime == 0) {
			return Long.MAX_VALUE;
		}
		return startTime + maxDuration;
	}

	public long getRemainingTime() {
		if (maxDuration == 0) {
			return Long.MAX_VALUE;
		}
		if (!running || startTime == 0) {
			return 0;
		}
		// Turns negative once the deadline passes while still running; stop treats any value below
		// 1 as a timeout.
		return startTime + maxDuration - System.currentTimeMillis();
	}

	public long getDuration() {
		if (running) {
			return System.currentTimeMillis() - startTime;
		}
		// A state never started, or not yet stopped, reports Long.MAX_VALUE instead of a duration.
		if (startTime == 0 || stopTime == 0) {
			return Long.MAX_VALUE;
		}
		return stopTime - startTime;
	}

	public boolean wasTimeOut() {
		if (running) {
			return false;
		}
		return timeout;
	}

	public boolean wasMaxIterations() {
		if (maxIterations != 0 && iterations >= maxIterations) {
			return true;
		}
		return false;
	}

	public boolean wasInterrupted() {
		return interrupted;
	}

	public boolean wasError() {
		if (errorMsg != null) {
			return true;
		}
		return false;
	}

	/**
	 * Serves as the loop's stop test: true on an explicit interrupt, on reaching the iteration
	 * cap, or once the clock passes startTime plus maxDuration, whereas wasInterrupted reflects
	 * only the explicit call.
	 */
	public boolean isInterrupted() {
		if (interrupted) {
			return true;
		}
		if (maxIterations != 0 && iterations >= maxIterations) {
			return true;
		}
		if (maxDuration != 0 && System.currentTimeMillis() > startTime + maxDuration) {
			return true;
		}
		return false;
	}

	public boolean isFinished() {
		if (running) {
			return false;
		}
		if (startTime == 0 || stopTime == 0) {
			return false;
		}
		return true;
	}

	public OptimizationState copy() {
		// The constructor resets interrupted, so every state field is copied afterwards to give a
		// separate snapshot of the current values.
		OptimizationState os = new OptimizationState(optimizationKey, maxDuration, maxIterations);
		os.running = running;
		os.interrupted = interrupted;
		os.iterations = iterations;
		os.startTime = startTime;
		os.stopTime = stopTime;
		os.lastIterationTime = lastIterationTime;
		os.timeout = timeout;
		os.errorMsg = errorMsg;
		return os;
	}

}
