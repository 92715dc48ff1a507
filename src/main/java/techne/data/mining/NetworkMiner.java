package techne.data.mining;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkMiner {

	/**
	 * One line per network interface of the machine: name, display name, whether it is up, and
	 * its addresses with their prefix lengths.
	 */
	public static String getInterfaces() throws SocketException {
		StringBuilder sb = new StringBuilder();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			sb.append(String.format("%s (%s) %s:", ni.getName(), ni.getDisplayName(), ni.isUp() ? "UP" : "DOWN"));
			for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
				sb.append(String.format(" %s/%d", ia.getAddress().getHostAddress(), ia.getNetworkPrefixLength()));
			}
			sb.append(String.format("%n"));
		}
		return sb.toString();
	}
}
