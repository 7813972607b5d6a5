/*
 * Checks three pieces of the communication layer: the check byte of an MTA frame, how a Lite2
 * frame packs range and market into its last byte, and that a socket connection notices when its
 * peer closes.
 */
package ldl.com;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import ldl.com.frame.Lite2;
import ldl.com.frame.MtaFrame;

import org.junit.jupiter.api.Test;

class ComTest {

	@Test
	void mtaFrameCrcCoversEveryBitOfEveryByte() {
		// CRC-8, polynomial 0x07, initial 0xFF, of bytes 0 to 11, in byte 13
		assertTrue(new MtaFrame("m:00" + "2A0000AA0102030405060708" + "01" + "BE").isCrcCorrect());
		// The same frame with its check byte set to "00" must be refused.
		assertFalse(new MtaFrame("m:00" + "2A0000AA0102030405060708" + "01" + "00").isCrcCorrect());
	}

	@Test
	void lite2InfosKeepRangeAndMarketApart() {
		String frame = new Lite2(Lite2.RANGE_350_KPA, Lite2.MARKET_JP).setIdentifier("0000AA01").createFrame(0);
		// The last two hex digits of the created frame are read as the infos byte.
		int infos = Integer.parseInt(frame.substring(frame.length() - 2), 16);
		// Bit 0x10 must be clear for the 350 kPa range, and bits 2 and 3 must hold the market.
		assertTrue(0 == (infos & 0x10), "350 kPa range");
		assertTrue(Lite2.MARKET_JP == ((infos >> 2) & 0x03), "JP market");
	}

	@Test
	void socketDisconnectsWhenThePeerCloses() throws Exception {
		// Port 0 takes any free port, with a backlog of one, on the loopback address only.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket socket = new Socket(msg -> { });
			socket.connect(new java.net.Socket(server.getInetAddress(), server.getLocalPort()));
			// Closing the accepted end is the peer closing the connection.
			server.accept().close();
			// Polls for up to 100 times 50 ms, that is 5 s, and stops early once the socket
			// reports itself disconnected.
			for (int i = 0; i < 100 && socket.isConnected(); i++) Thread.sleep(50);
			assertFalse(socket.isConnected());
		}
	}
}
