/*
 * Runs submitted tasks one at a time in submission order on top of a wrapped executor, even one
 * that uses several threads. The queue, state and sequence fields are shared, and every write to
 * them happens under the queue's lock. execute adds the task and, unless a drain is already queued
 * or running, hands the single shared DrainTask to the wrapped executor; the drain polls and runs
 * tasks until the queue is empty, then sets the idle state.
 */
package util.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import androidx.camera.core.Logger;

public final class SequentialExecutor implements Executor
{
	public final class DrainTask implements Runnable
	{
		DrainTask()
		{
		}

		public final void drainQueue()
		{
			boolean hasSetRunning = false;
			boolean interruptedFromRunnable = false;
			try
			{
				do
				{
					Runnable runnable;
					synchronized (queue)
					{
						// Only the first pass checks state: 4 means another drain is running, so
						// this one leaves; otherwise it claims state 4 and bumps sequence, which
						// tells execute that its pending queued mark is out of date.
						if(!hasSetRunning)
							if(state == 4)
								return;
							else
							{
								sequence++;
								state = 4;
								hasSetRunning = true;
							}
						runnable = (Runnable) queue.poll();
						if(runnable == null)
						{
							state = 1;
							return;
						}
					}
					// A task's interrupt is cleared before the next task and restored when the
					// drain ends, so it never reaches the next task; a RuntimeException is logged
					// and the loop goes on.
					interruptedFromRunnable |= Thread.interrupted();
					try
					{
						runnable.run();
						continue;
					}
					catch(RuntimeException exception)
					{
						Logger.e("SequentialExecutor", (new StringBuilder("Exception while executing runnable ")).append(runnable).toString(), exception);
					}
				}
				while(true);
			}
			finally
			{
				if(interruptedFromRunnable)
					Thread.currentThread().interrupt();
			}
		}

		@Override
		public final void run()
		{
			try
			{
				drainQueue();
				return;
			}
			catch (Error error)
			{
				synchronized (queue)
				{
					state = 1;
				}
				throw error;
			}
		}
	}

	public SequentialExecutor(Executor executor1)
	{
		// getClass() throws NullPointerException for a null executor, so a null argument fails
		// here.
		executor1.getClass();
		executor = executor1;
	}

	@Override
	public final void execute(Runnable runnable)
	{
		runnable.getClass();
		long l;
		ExecutionEntry executionEntry;
		synchronized (queue)
		{
			if(state != 4 && state != 3)
			{
				l = sequence;
				executionEntry = new ExecutionEntry(runnable);
				queue.add(executionEntry);
				state = 2;
			} else
			{
				queue.add(runnable);
				return;
			}
		}
		try
		{
			executor.execute(drainTask);
		}
		catch (RuntimeException | Error exception)
		{
			synchronized (queue)
			{
				// On failure the entry is withdrawn if no drain has taken it yet; the exception is
				// rethrown unless it is a rejection whose task is still queued for a drain to run.
				boolean removed = (state == 1 || state == 2) && queue.removeLastOccurrence(executionEntry);
				if(!(exception instanceof RejectedExecutionException) || removed)
					throw exception;
			}
			return;
		}
		if(state != 2)
			return;
		synchronized (queue)
		{
			// Moves to queued only when no drain has started since this call read sequence.
			if(sequence == l && state == 2)
				state = 3;
		}
	}

	public final Executor executor;
	public final ArrayDeque queue = new ArrayDeque<>();
	public final DrainTask drainTask = new DrainTask();
	// 1 idle, 2 queuing, 3 queued, 4 running
	public int state = 1;
	public long sequence = 0L;
}
