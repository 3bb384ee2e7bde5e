/*
 * Turns an optimization state into a multi-line, readable status report, or a single fixed
 * sentence when no state is given. The report always lists the configuration key and limits, then
 * one status section. Timing details follow only once the run has a nonzero start time, and live
 * progress figures only while it is still running. Dates and durations go through the shared ISO
 * 8601 formatters from the factory, fetched once per call.
 */
package com.brimerel.optimization;

import com.brimerel.optimization.base.OptimizationState;
import com.rsp.core.helper.ISO8601FormatFactory;
import com.rsp.core.helper.RSPDateFormat;
import com.rsp.core.helper.RSPDurationFormat;

// ###########################################################################
public class OptimizationStateHelper {

	// ###########################################################################
	public static String buildOptimizationStateMsg(OptimizationState optState) {
		StringBuilder msg = new StringBuilder();
		if (optState == null) {
			msg.append("No optimization is currently running");
		}

		else {

			RSPDurationFormat durationFormat = ISO8601FormatFactory
					.getInstance().getDurationFormat();
			RSPDateFormat dateFormat = ISO8601FormatFactory.getInstance()
					.getDateFormat();

			msg.append("Optimization Configuration: ");
			msg.append(optState.getOptimizationKey());
			msg.append("\n");
			msg.append("\n");
			msg.append("Max duration: "
					+ durationFormat.format(optState.getMaxDuration()));
			msg.append("\n");
			msg.append("Max iterations: " + optState.getMaxIterations());
			msg.append("\n");
			msg.append("\n");
			// A start time of zero marks a run that was configured but never started; a stopped
			// run with any other start time counts as finished.
			if (!optState.isRunning() && optState.getStartTime() == 0) {
				msg.append("Optimization is configured but has not yet started.");
				msg.append("\n");
			} else if (!optState.isRunning()) {
				msg.append("Optimization run has completed.");
				msg.append("\n");

				msg.append("Stop reason: ");

				// The stop reasons are tested in a fixed order, so the first flag that is set
				// wins: an error is reported even if the interrupted or timeout flag is also set,
				// and the plain completion text appears only when none of the four flags holds.
				if (optState.wasError()) {
					msg.append("Error: " + optState.getErrorMsg());
				} else if (optState.wasInterrupted()) {
					msg.append("Interrupted");
				} else if (optState.wasTimeOut()) {
					msg.append("Timeout reached");
				} else if (optState.wasMaxIterations()) {
					msg.append("Max iterations reached");
				} else {
					msg.append("Optimization completed");
				}
			}

			else {
				msg.append("Optimization is running...");
			}
			msg.append("\n");
			msg.append("\n");
			// Shown for both running and finished runs; while a run is in progress, the stop time
			// and run time are whatever the state currently reports.
			if (optState.getStartTime() != 0) {
				msg.append("Start time: ");
				msg.append(dateFormat.format(optState.getStartTime()));
				msg.append("\n");

				msg.append("Stop time: ");
				msg.append(dateFormat.format(optState.getStopTime()));
				msg.append("\n");

				msg.append("Run time: ");
				msg.append(durationFormat.format(optState.getDuration()));
				msg.append("\n");

				msg.append("Iterations: ");
				msg.append(Integer.toString(optState.getIterations()));
				msg.append("\n");

				msg.append("Average time per iteration: ");
				msg.append(durationFormat.format(optState
						.getAverageTimePerIteration()));
				msg.append("\n");
			}

			// Only a running state gets the remaining-budget figures, and they come after the
			// timing block.
			if (optState.isRunning()) {

				msg.append("Time of last iteration: ");
				msg.append(dateFormat.format(optState.getLastIterationTime()));
				msg.append("\n");

				msg.append("Latest end time: ");
				msg.append(dateFormat.format(optState.getLatestEndTime()));
				msg.append("\n");

				msg.append("Remaining iterations: ");
				msg.append(Integer.toString(optState.getMaxRemainingIterations()));
				msg.append("\n");

				msg.append("Remaining time: ");
				msg.append(durationFormat.format(optState.getRemainingTime()));
				msg.append("\n");

			}

		}

		return msg.toString();
	}

	// ###########################################################################
}
