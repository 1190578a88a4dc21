/*
 * Processes a record vector by reading its header and logging to standard error when the second
 * element starts with the inherited flagValue.
 */
package reconnect;

import app.protocol.RecordProcessor;
import app.streaming.tcp.StreamConnection;
import java.util.Vector;

public class ReconnectHandler extends RecordProcessor {
	public StreamConnection tcpConnectController;
	public ReconnectHandler() {}
	@Override
	public void process(Vector<String> vector ){
		readHeader(vector);
		
		// Requires at least two elements and a non-empty second string; otherwise get or substring
		// throws.
		if (vector.get(1).substring(0, 1).equals(flagValue)) {
			System.err.println("EveryDay Reconnect...");
		}	
	}
	public void setTCPConnectController( StreamConnection tcpConnectController ){
		this.tcpConnectController = tcpConnectController;
	}
}
