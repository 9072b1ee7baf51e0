/*
 * Resolves a hostname through OkHttp's system DNS and reorders the result so IPv4 addresses come
 * before all other addresses. The comparator scores only the address family, and Collections.sort
 * is stable, so addresses within each family keep the order the resolver returned.
 */
package in.mivanix.shortvideo.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import in.mivanix.shortvideo.util.CollectionUtils;
import okhttp3.Dns;

/**
 * Resolves hosts with the system resolver and puts IPv4 addresses before the others.
 */
public class Ipv4FirstDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> inetAddresses = Dns.SYSTEM.lookup(hostname);
        if (!CollectionUtils.isEmpty(inetAddresses)) {
            Collections.sort(inetAddresses, new AddressComparator());
        }

        return inetAddresses;
    }

    class AddressComparator implements Comparator<InetAddress> {
        @Override
        public int compare(InetAddress a, InetAddress b) {
            return compareAddresses(a, b);
        }

        public int compareAddresses(InetAddress a, InetAddress b) {
            int scoreA = (a instanceof Inet4Address) ? -1 : 1;
            int scoreB = (b instanceof Inet4Address) ? -1 : 1;
            // IPv4 scores -1 and anything else scores 1, so the result is -2, 0 or 2; for example,
            // IPv4 against IPv6 gives -1 - 1 = -2, which places the IPv4 address first.
            return scoreA - scoreB;
        }
    }
}
