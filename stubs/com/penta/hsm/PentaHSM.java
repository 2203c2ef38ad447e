/*
 * Stand-in for the HSM's SDK, written from the library's calls alone: it holds no device.
 * What is imported is kept in memory, shared by every instance in this process, so that a key
 * imported through one service signs through another. Every PIN opens it.
 */
package com.penta.hsm;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PentaHSM {

	private static final Map<String, PrivateKey> privateKeys = new ConcurrentHashMap<>();
	private static final Map<String, X509Certificate> certificates = new ConcurrentHashMap<>();

	public void login(String pin) {
	}

	public void LoadKeyStore() {
	}

	public PrivateKey getPrivateKey(String alias) {
		return privateKeys.get(alias);
	}

	public PublicKey getPublicKey(String alias) {
		X509Certificate certificate = certificates.get(alias);
		return certificate == null ? null : certificate.getPublicKey();
	}

	public boolean ImportCertandKey(String alias, X509Certificate certificate, PrivateKey key) {
		certificates.put(alias, certificate);
		privateKeys.put(alias, key);
		return true;
	}
}
