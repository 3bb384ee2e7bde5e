package com.brimerel.optimization.base;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.configuration.ConfigurationResult;
import com.brimerel.optimization.configuration.OptimizationConfiguration;
import com.brimerel.optimization.strategy.OptimizationStrategy;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.base.transaction.TransactionThreadLocal;
import com.rsp.core.helper.ISO8601FormatFactory;

import java.util.List;

/**
 * Runs the optimization loop as a timer task. Conditions forcing the run to stop are tested in the
 * {@link OptimizationState} object which this run has a reference to. User may stop this run at any point by calling
 * the interrupt() method in {@link OptimizationState}.
 * 
 */
public class AsynchronousOptimizationRun extends OptimizationTask {

  public AsynchronousOptimizationRun(OptimizationStrategy strategy, OptimizationConfiguration configuration,
      OptimizationAssessment assessment) {
    super(strategy, configuration, assessment);
  }

  @Override
  public void run() {
    // Measure Time for optimization run
    long start = System.currentTimeMillis();

    try {
      logger.info("Starting optimization with setup (" + strategy.getClass().getSimpleName() + ","
          + configuration.getClass().getSimpleName() + "," + assessment.getClass().getSimpleName() + ")");
      // The handler is told before the state starts; if start throws (already started or
      // interrupted), the catch records the message and finally still calls finishOptimization.
      handler.runOptimization();
      logger.info("Run optimization from handler");
      // Start the OptimizationState to enable and measure time
      optimizationState.start();
      logger.info("Start opt state");
      // Start transaction
      BrimerelAgent.getTransaction(this);

      // Main loop. Stops when the strategy has no further proposal or the optimization state reports an interruption

      int iter = 0;
      // Each pass counts as one iteration whether accepted or rejected; isInterrupted also covers
      // the iteration and duration limits.
      while (strategy.hasNext() && !optimizationState.isInterrupted()) {
        iter++;
        if (logger.isInfoEnabled() && iter % 100 == 0) {
          logger.info("Iteration " + Long.toString(iter));
        }
        List proposal = strategy.next();
        ConfigurationResult result = this.configuration.computeConfiguration(proposal);
        // A rejected configuration is rolled back; an accepted one stays applied.
        if (!assessment.assessConfiguration(result)) {
          logger.info("rollback variant!!");
          this.configuration.rollback(result);
        }
        // increase tracked iterations
        optimizationState.increment();
      }
    } catch (Exception e) {
      logger.error(e, e);
      optimizationState.setErrorMsg(e.getLocalizedMessage());
    } finally {
      // Commit transaction after main loop
      RSPTransaction transaction = TransactionThreadLocal.getTransaction();
      // The inner finally stops the state and finishes the handler even when commit throws. One
      // commit covers every accepted iteration of the loop.
      try {
        if (transaction != null) {
          transaction.commit();
        }
      } finally {
        optimizationState.stop();
        handler.finishOptimization();
      }
    }
    long end = System.currentTimeMillis();
    logger.info("Optimization ran for " + ISO8601FormatFactory.getInstance().getDurationFormat().format(end - start));
  }

}
