/*
 * Checks that ModelWorker's pending check records each answer line, even when the ECU answers
 * every line during sendCommand, before the worker has started to wait. QuickEcu is its own
 * connection: getCom returns the worker itself, so the command sent by sendCheckPending comes back
 * into its own sendCommand, which fires the lines at once through mComListener.
 */
package ldl.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ldl.com.layer.IGenericCom;

import org.junit.jupiter.api.Test;

class ModelWorkerTest {

	@Test
	void pendingCheckReadsEveryLineOfAQuickAnswer() {
		QuickEcu worker = new QuickEcu();
		assertTrue(worker.sendCheckPending("C:GO", "c:BUSY", "c:DONE"));
		// The history must hold both pending lines and the final one, in order of arrival.
		assertEquals("[c:BUSY, c:BUSY, c:DONE]", worker.mHistory.toString());
	}

	/** A worker on an ECU that answers two pending lines and the end before the worker waits */
	private static class QuickEcu extends ModelWorker<String, Object> implements IGenericCom<String> {
		QuickEcu() {
			// No parent is given; the test calls sendCheckPending directly, so the worker is never
			// executed.
			super(null);
		}

		@Override
		protected Boolean doInBackground() {
			return true;
		}

		@Override
		public IGenericCom getCom() {
			return this;
		}

		@Override
		public void sendCommand(String cmd) {
			// The lines are fired synchronously, on the calling thread, before sendCommand
			// returns.
			for (String line : new String[] { "c:BUSY", "c:BUSY", "c:DONE" }) mComListener.fireMessage(line);
		}

		@Override
		public boolean connect(String device) {
			return true;
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean isConnected() {
			return true;
		}

		@Override
		public String getName() {
			return "quick ECU";
		}
	}
}
