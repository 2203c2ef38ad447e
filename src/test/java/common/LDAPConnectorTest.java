/*
 * Runs LDAPConnector against an in-memory directory server rooted at c=kr, listening on a free
 * local port. Setup creates the organization and unit entries down to BASE, and every test adds
 * its entries under BASE. The tests publish, update and remove a CA entry. They also store two
 * user certificates in one attribute and read a CRL back through an LDAP URL. All tests share one
 * connector and server, which are shut down after the class.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import common.LDAPConnector.EntryType;
import ptca.CACertificateServiceTest;

public class LDAPConnectorTest {

	private static final String BASE = "ou=pkiteam,ou=crypto,o=examplecorp,c=kr";
	private static InMemoryDirectoryServer server;
	private static String url;
	private static LDAPConnector connector;

	@BeforeClass
	public static void startDirectory() throws Exception {
		// The base DN c=kr must cover every entry the tests create.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=kr");
		// As with the README's command: no schema checking, since the in-memory server keeps the
		// ";binary" option in the attribute name and then misses the required attributes.
		config.setSchema(null);
		// These bind credentials are the ones the connector logs in with below.
		config.addAdditionalBindCredentials("cn=admin,o=examplecorp,c=kr", "secret");
		// Port 0 asks the system for a free port; the real port is read back to build the URL.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		server = new InMemoryDirectoryServer(config);
		// The c=kr entry is added on the server directly, because the connector creates entries
		// only beneath it.
		server.add("dn: c=kr", "objectClass: top", "objectClass: country", "c: kr");
		server.startListening();
		url = "ldap://127.0.0.1:" + server.getListenPort() + "/";

		connector = LDAPConnector.of(url, "cn=admin,o=examplecorp,c=kr", "secret");
		// Parents are created before children, since each add needs its parent entry to exist.
		connector.createEntry("o=examplecorp,c=kr", "examplecorp", EntryType.Organization);
		connector.createEntry("ou=crypto,o=examplecorp,c=kr", "crypto", EntryType.OrganizationalUnit);
		connector.createEntry(BASE, "pkiteam", EntryType.OrganizationalUnit);
	}

	@AfterClass
	public static void stopDirectory() {
		// Passing true to shutDown also closes any open client connections.
		server.shutDown(true);
	}

	private static byte[] certificate(String cn) throws Exception {
		// Each call makes a fresh self-signed certificate, so different names give different bytes
		// to compare.
		return CACertificateServiceTest.makeRoot(1, "CN=" + cn + ", C=kr", "ECDSA", "prime192v1", "SHA256withECDSA").getCACertificate();
	}

	@Test
	public void caCertificatePublishedUpdatedAndRemoved() throws Exception {
		String dn = "cn=Root CA," + BASE;
		byte[] first = certificate("Root CA");
		byte[] arl = "arl".getBytes("UTF-8");
		// Publishing stores the certificate and the ARL. The entry must then match the
		// certificationAuthority filter, and both values must read back unchanged.
		connector.publishCaCertificate(dn, Collections.singletonList(first), arl);
		assertTrue(connector.search(dn, "(objectClass=certificationAuthority)"));
		assertArrayEquals(first, LDAPConnector.getCaCertificate(url, dn));
		assertArrayEquals(arl, connector.getARL(dn));

		byte[] second = certificate("Root CA 2");
		// The update is given a null ARL. Only the certificate is checked afterwards: it must now
		// be the second one.
		connector.updateCaCertificate(dn, Collections.singletonList(second), null);
		assertArrayEquals(second, LDAPConnector.getCaCertificate(url, dn));

		connector.removeEntry(dn);
		// After removal the same search must find nothing.
		assertFalse(connector.search(dn, "(objectClass=certificationAuthority)"));
	}

	@Test
	public void everyUserCertificateOfAListIsStored() throws Exception {
		String dn = "cn=user1," + BASE;
		byte[] first = certificate("user1");
		byte[] second = certificate("user1 renewed");
		connector.publishUserCertificate(dn, Arrays.asList(first, second));
		// The values are read from the server under the "userCertificate;binary" name. Both
		// certificates must be present, in the order they were given.
		byte[][] stored = server.getEntry(dn).getAttribute("userCertificate;binary").getValueByteArrays();
		assertEquals(2, stored.length);
		assertArrayEquals(first, stored[0]);
		assertArrayEquals(second, stored[1]);
	}

	@Test
	public void crlReadBackThroughItsDistributionPoint() throws Exception {
		String dn = "cn=dp1," + BASE;
		byte[] crl = "crl bytes".getBytes("UTF-8");
		connector.publishCRL(dn, crl);
		// The CRL is fetched from the server URL with the entry DN appended, in the same form as
		// the crldp strings elsewhere.
		assertArrayEquals(crl, LDAPConnector.getCrlFromCrldp(url + dn));
	}
}
